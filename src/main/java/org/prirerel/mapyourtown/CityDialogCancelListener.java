/*
 * Back or an outside tap on the city picker: the picker may be opened again.
 */
package org.prirerel.mapyourtown;

import android.content.DialogInterface;

class CityDialogCancelListener implements DialogInterface.OnCancelListener {
    final CityButtonClickListener cityButtonClickListener;

    CityDialogCancelListener(CityButtonClickListener cityButtonClickListener) {
        this.cityButtonClickListener = cityButtonClickListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cityButtonClickListener.searchOption.mainActivity.cityPickerOpen = false;
    }
}
