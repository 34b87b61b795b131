/*
 * The Cancel button of the address dialog: closes the dialog.
 */
package org.prirerel.mapyourtown;

import android.app.Dialog;
import android.view.View;

class CancelSearchClickListener implements View.OnClickListener {
    final SearchOptionClickListener searchOptionClickListener;
    final Dialog dialog;

    CancelSearchClickListener(SearchOptionClickListener searchOptionClickListener, Dialog dialog) {
        this.searchOptionClickListener = searchOptionClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // This only closes the dialog. No search state in MainActivity, such as addressDialogOpen
        // or the chosen city, street or building, is changed here.
        dialog.dismiss();
    }
}
