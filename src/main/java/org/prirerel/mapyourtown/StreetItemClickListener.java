/*
 * Handles a tap in the street results. It clears the open flag, closes the dialog and stores the
 * street in selectedStreet. It then enables or disables the building button depending on whether that
 * street has buildings, and reveals confirm.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import data.AppSettings;
import x2.ResourceIds;

class StreetItemClickListener implements AdapterView.OnItemClickListener {
    final StreetPickerClickListener streetPickerClickListener;
    final ArrayList results;
    StreetItemClickListener(StreetPickerClickListener streetPickerClickListener, ArrayList results) {
        this.streetPickerClickListener = streetPickerClickListener;
        this.results = results;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        streetPickerClickListener.searchOptionClickListener.mainActivity.streetPickerOpen = false;
        streetPickerClickListener.searchOptionClickListener.mainActivity.streetDialog.dismiss();
        // position indexes the shared results list, which StreetSearchWatcher keeps in step with
        // the list's adapter.
        AppSettings selected = (AppSettings)results.get(position);
        streetPickerClickListener.searchOptionClickListener.mainActivity.selectedStreet = selected;
        streetPickerClickListener.streetButton.setText(selected.name);

        // The check uses the id of the street just chosen, so the building button always matches
        // the current street rather than an earlier one.
        if (PlaceSearch.hasBuildings(streetPickerClickListener.searchOptionClickListener.mainActivity.getMapDirectory(),
                streetPickerClickListener.searchOptionClickListener.mainActivity.searchMap.extra,
                streetPickerClickListener.searchOptionClickListener.mainActivity.selectedStreet.id)) {
            streetPickerClickListener.buildingButton.setEnabled(true);
            try {
                streetPickerClickListener.buildingButton.setTextColor(streetPickerClickListener.searchOptionClickListener.mainActivity.getResources().getColor(ResourceIds.colorId("white")));
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // With no buildings, any building choice is dropped and the button goes back to a
            // disabled, greyed prompt, so a confirm centres on the street.
            streetPickerClickListener.searchOptionClickListener.mainActivity.selectedBuilding = null;
            streetPickerClickListener.buildingButton.setEnabled(false);
            try {
                streetPickerClickListener.buildingButton.setTextColor(streetPickerClickListener.searchOptionClickListener.mainActivity.getResources().getColor(ResourceIds.colorId("button_pressed_dark")));
                streetPickerClickListener.buildingButton.setText(ResourceIds.stringId("choose_building"));
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Confirm is shown in both branches because a street alone is enough for
        // ConfirmClickListener to act on.
        streetPickerClickListener.confirmButton.setVisibility(View.VISIBLE);
        // The shared list is emptied after the choice; the next picker click builds a new one.
        results.clear();
    }
}
