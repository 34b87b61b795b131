/*
 * Runs on its own thread: moves the map files (.map and .smdb) from the current storage folder to
 * the chosen one, keeps the new folder in FavoritesStore, then on the UI thread closes the
 * progress dialog and ends the storage screen.
 */
package org.prirerel.mapyourtown;

import java.io.File;

class MoveMapsRunnable implements Runnable {
    final MoveMapsClickListener moveMapsClickListener;

    MoveMapsRunnable(MoveMapsClickListener moveMapsClickListener) {
        this.moveMapsClickListener = moveMapsClickListener;
    }

    @Override
    public void run() {
        final StorageActivity activity = moveMapsClickListener.activity;
        String source = moveMapsClickListener.itemListener.storagePath;
        String dest = moveMapsClickListener.entry.path;
        File[] files = new File(source).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (file.getName().endsWith(".map") || file.getName().endsWith(".smdb"))) {
                    activity.MoveFile(source, file.getName(), dest);
                }
            }
        }
        activity.favoritesStore.setStoragePath(activity, dest);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.progressDialog.dismiss();
                activity.finish();
            }
        });
    }
}
