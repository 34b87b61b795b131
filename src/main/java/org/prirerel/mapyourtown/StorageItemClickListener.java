/*
 * Handles a tap on a storage entry by choosing one of three outcomes: the entry is already the
 * current location, there is room to move, or there is not enough room. Only the move case asks
 * for confirmation, and its OK button hands the entry to MoveMapsClickListener.
 */
package org.prirerel.mapyourtown;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import x2.ResourceIds;
import x2.StorageEntry;

class StorageItemClickListener implements AdapterView.OnItemClickListener {
    final StorageActivity storageActivity;
    final String storagePath;
    final File storageDir;

    StorageItemClickListener(StorageActivity storageActivity, String storagePath, File storageDir) {
        this.storageActivity = storageActivity;
        this.storagePath = storagePath;
        this.storageDir = storageDir;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        StorageActivity activity = storageActivity;
        StorageEntry entry = (StorageEntry) activity.listView.getItemAtPosition(position);
        // This is a substring test: the entry counts as current when its path appears anywhere
        // inside the stored path. For example, an entry path /storage/a matches a stored path of
        // /storage/a/maps/.
        if (storagePath.contains(entry.path)) {
            try {
                StorageActivity.showMessage(activity, activity.getResources().getString(ResourceIds.stringId("storage_already_set")));
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }
            return;
        }
        // Free space must be strictly greater than usedBytes. With 500 bytes used and exactly 500
        // free, the else branch reports that there is not enough memory.
        if (entry.freeBytes > storageActivity.usedBytes) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String storage_move_file = null;
            String warning = null;
            String ok_text = null;
            String cancel = null;
            try {
                storage_move_file = activity.getResources().getString(ResourceIds.stringId("storage_move_file"));
                warning = activity.getResources().getString(ResourceIds.stringId("warning"));
                ok_text = activity.getResources().getString(ResourceIds.stringId("ok"));
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }
            builder.setMessage(storage_move_file);
            builder.setTitle(warning);
            // OK is placed on the neutral button and starts the move; Cancel is placed on the
            // positive button below.
            builder.setNeutralButton(ok_text, new MoveMapsClickListener(this, activity, entry));
            try {
                cancel = activity.getResources().getString(ResourceIds.stringId("cancel"));
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }
            builder.setPositiveButton(cancel, new CancelMoveClickListener(this, activity));
            builder.create().show();
        } else {
            String storage_enough_memory = null;
            try {
                storage_enough_memory = activity.getResources().getString(ResourceIds.stringId("storage_enough_memory"));
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }
            // showMessage finishes StorageActivity once OK is tapped, so this outcome also closes
            // the screen.
            StorageActivity.showMessage(activity, storage_enough_memory);
        }
    }
}
