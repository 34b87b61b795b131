/*
 * Handles a tap in the city results. It clears cityPickerOpen, dismisses mainActivity's cityDialog and
 * stores the city in selectedCity. It then shows the city name, enables the street button in
 * white and reveals confirm.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import data.AppSettings;
import x2.ResourceIds;

class CityItemClickListener implements
        AdapterView.OnItemClickListener {
    final CityButtonClickListener cityButtonClickListener;
    final ArrayList results;

    CityItemClickListener(CityButtonClickListener cityButtonClickListener, ArrayList results) {
        this.cityButtonClickListener = cityButtonClickListener;
        this.results = results;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // cityPickerOpen is set false before the dialog closes, the same step the street and building
        // listeners take with their own flags.
        cityButtonClickListener.searchOption.mainActivity.cityPickerOpen = false;
        cityButtonClickListener.searchOption.mainActivity.cityDialog.dismiss();

        AppSettings selected = (AppSettings)results.get(position);
        cityButtonClickListener.searchOption.mainActivity.selectedCity = selected;
        cityButtonClickListener.cityButton.setText(selected.name);
        // Only the street button is enabled here; the building button is left as it is until a
        // street is picked.
        cityButtonClickListener.streetButton.setEnabled(true);
        try {
            cityButtonClickListener.streetButton.setTextColor(cityButtonClickListener.searchOption.mainActivity.getResources().getColor(ResourceIds.colorId("white")));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // Confirm appears as soon as a city is chosen, because ConfirmClickListener can centre on
        // a city alone at zoom 12.
        cityButtonClickListener.toMapButton.setVisibility(View.VISIBLE);

        // The shared list is emptied after the choice.
        results.clear();
    }
}
