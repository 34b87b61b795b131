/*
 * Handles a tap in the building results. It clears the open flag, closes the dialog, stores the
 * tapped entry in selectedBuilding, shows its name on the building button and reveals the confirm
 * button.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import data.AppSettings;

class BuildingItemClickListener implements AdapterView.OnItemClickListener {
    final BuildingPickerClickListener buildingPickerClickListener;
    final ArrayList results;
    BuildingItemClickListener(BuildingPickerClickListener buildingPickerClickListener, ArrayList results) {
        this.buildingPickerClickListener = buildingPickerClickListener;
        this.results = results;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        buildingPickerClickListener.searchOptionClickListener.mainActivity.buildingPickerOpen = false;
        buildingPickerClickListener.searchOptionClickListener.mainActivity.buildingDialog.dismiss();

        // position indexes the shared results list, which BuildingSearchWatcher keeps in step with
        // the list's adapter.
        AppSettings selected = (AppSettings)results.get(position);
        buildingPickerClickListener.searchOptionClickListener.mainActivity.selectedBuilding = selected;
        buildingPickerClickListener.buildingButton.setText(selected.name);
        buildingPickerClickListener.confirmButton.setVisibility(View.VISIBLE);
        // The shared list is emptied once a choice is made; the next picker click builds a new
        // list.
        results.clear();
    }
}
