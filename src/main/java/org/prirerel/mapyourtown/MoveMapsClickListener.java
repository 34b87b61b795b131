/*
 * Confirms a map move: it shows a non-cancelable progress dialog stored on the storage activity,
 * then runs MoveMapsRunnable on a new thread so the copy does not block the UI thread.
 */
package org.prirerel.mapyourtown;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import x2.ResourceIds;
import x2.StorageEntry;

class MoveMapsClickListener implements DialogInterface.OnClickListener {
    final StorageItemClickListener itemListener;
    final StorageActivity activity;
    final StorageEntry entry;

    MoveMapsClickListener(StorageItemClickListener itemListener, StorageActivity activity, StorageEntry entry) {
        this.itemListener = itemListener;
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        itemListener.storageActivity.progressDialog = new ProgressDialog(activity);
        // Non-cancelable, so the back key and outside taps cannot dismiss it while the background
        // thread runs.
        itemListener.storageActivity.progressDialog.setCancelable(false);
        try {
            itemListener.storageActivity.progressDialog.setMessage(itemListener.storageActivity.getResources().getString(ResourceIds.stringId("moving_maps")));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        itemListener.storageActivity.progressDialog.show();
        // The runnable receives this listener, through which it can reach itemListener, activity
        // and the chosen entry.
        Thread background = new Thread(new MoveMapsRunnable(this));
        background.start();
    }
}
