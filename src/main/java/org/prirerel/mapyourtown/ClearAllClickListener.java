/*
 * Resets the whole city, street and building search in one tap. The three selections held on
 * mainActivity are set to null: selectedCity for the city, selectedStreet for the street and
 * selectedBuilding for the building. Each picker button goes back to its prompt text. The street and
 * building buttons are also disabled and greyed, because they only become usable again after a
 * city and then a street are picked. The confirm button is hidden because nothing is left to
 * confirm.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.Button;

import x2.ResourceIds;

class ClearAllClickListener implements
        android.view.View.OnClickListener {
    final SearchOptionClickListener searchOptionClickListener;
    final Button cityButton;
    final Button streetButton;
    final Button buildingButton;
    final Button confirmButton;


    ClearAllClickListener(SearchOptionClickListener searchOptionClickListener, Button cityButton, Button streetButton, Button buildingButton, Button confirmButton) {
        this.searchOptionClickListener = searchOptionClickListener;
        this.cityButton = cityButton;
        this.streetButton = streetButton;
        this.buildingButton = buildingButton;
        this.confirmButton = confirmButton;
    }

    @Override
    public void onClick(final View v) {
        // With all three selections null, none of the branches in ConfirmClickListener match, so a
        // later confirm moves nothing and records no visit.
        searchOptionClickListener.mainActivity.selectedCity = null;
        try {
            // Each resource lookup has its own try block, so a missing resource name only skips
            // that one button's update; the field resets on the other lines still run.
            cityButton.setText(ResourceIds.stringId("choose_city"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        searchOptionClickListener.mainActivity.selectedStreet = null;
        streetButton.setEnabled(false);
        try {
            streetButton.setTextColor(searchOptionClickListener.mainActivity.getResources().getColor(ResourceIds.colorId("button_pressed_dark")));
            streetButton.setText(ResourceIds.stringId("choose_street"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        searchOptionClickListener.mainActivity.selectedBuilding = null;
        buildingButton.setEnabled(false);
        try {
            buildingButton.setTextColor(searchOptionClickListener.mainActivity.getResources().getColor(ResourceIds.colorId("button_pressed_dark")));
            buildingButton.setText(ResourceIds.stringId("choose_building"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // INVISIBLE rather than GONE keeps the confirm button's space in the layout, so the other
        // buttons do not shift.
        confirmButton.setVisibility(View.INVISIBLE);
    }
}
