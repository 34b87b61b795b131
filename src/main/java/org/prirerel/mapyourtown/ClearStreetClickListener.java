/*
 * Clears only the street and building levels of the search. The chosen city in selectedCity and
 * the visible confirm button are left alone, so a confirm after this falls back to centring on the
 * city.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.Button;

import x2.ResourceIds;

class ClearStreetClickListener implements
        android.view.View.OnClickListener {
    final SearchOptionClickListener searchOptionClickListener;
    final Button streetButton;
    final Button buildingButton;

    ClearStreetClickListener(SearchOptionClickListener searchOptionClickListener, Button streetButton, Button buildingButton) {
        this.searchOptionClickListener = searchOptionClickListener;
        this.streetButton = streetButton;
        this.buildingButton = buildingButton;
    }

    @Override
    public void onClick(final View v) {
        searchOptionClickListener.mainActivity.selectedStreet = null;
        try {
            // The street button stays enabled because the city it depends on is still set.
            streetButton.setText(ResourceIds.stringId("choose_street"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        searchOptionClickListener.mainActivity.selectedBuilding = null;
        // Building search needs a street id from selectedStreet, so the building button is disabled
        // and greyed; only StreetItemClickListener turns it back on, and only when the new street
        // has buildings.
        buildingButton.setEnabled(false);
        try {
            buildingButton.setTextColor(searchOptionClickListener.mainActivity.getResources().getColor(ResourceIds.colorId("button_pressed_dark")));
            buildingButton.setText(ResourceIds.stringId("choose_building"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
    }
}
