/*
 * Cancel of the move question: the question closes and the storage screen stays.
 */
package org.prirerel.mapyourtown;

import android.content.DialogInterface;

class CancelMoveClickListener implements DialogInterface.OnClickListener {
    final StorageItemClickListener itemListener;
    final StorageActivity activity;

    CancelMoveClickListener(StorageItemClickListener itemListener, StorageActivity activity) {
        this.itemListener = itemListener;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
