/*
 * The Cancel button of the city picker: the picker may be opened again.
 */
package org.prirerel.mapyourtown;

import android.content.DialogInterface;

class CityCancelClickListener implements DialogInterface.OnClickListener {
    final CityButtonClickListener cityButtonClickListener;

    CityCancelClickListener(CityButtonClickListener cityButtonClickListener) {
        this.cityButtonClickListener = cityButtonClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        cityButtonClickListener.searchOption.mainActivity.cityPickerOpen = false;
    }
}
