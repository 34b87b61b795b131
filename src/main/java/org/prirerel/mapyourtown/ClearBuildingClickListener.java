/*
 * Clears only the building choice: selectedBuilding is set to null and the button shows its prompt
 * again. The button stays enabled because the chosen street is kept, so another building can be
 * picked at once, and a confirm now centres on the street.
 */
package org.prirerel.mapyourtown;

import android.view.View;
import android.widget.Button;

import x2.ResourceIds;

class ClearBuildingClickListener implements
        android.view.View.OnClickListener {
    final SearchOptionClickListener searchOptionClickListener;
    final Button buildingButton;

    ClearBuildingClickListener(SearchOptionClickListener searchOptionClickListener, Button buildingButton) {
        this.searchOptionClickListener = searchOptionClickListener;
        this.buildingButton = buildingButton;
    }
    @Override
    public void onClick(final View v) {
        searchOptionClickListener.mainActivity.selectedBuilding = null;
        try {
            buildingButton.setText(ResourceIds.stringId("choose_building"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
    }
}
