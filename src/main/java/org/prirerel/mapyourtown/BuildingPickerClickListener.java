/*
 * Opens the building search dialog for the chosen street: a search field above a list preloaded
 * with that street's first 50 houses. One results list is shared by three objects. This listener
 * fills it, BuildingSearchWatcher refills it as the user types, and BuildingItemClickListener
 * reads the tapped entry into selectedBuilding. The buildingPickerOpen flag on mainActivity marks the dialog
 * as open, and buildingDialog keeps a reference to it so the item listener can close it.
 */
package org.prirerel.mapyourtown;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import data.AppSettings;
import data.PlaceListAdapter;
import x2.ResourceIds;

class BuildingPickerClickListener implements
        android.view.View.OnClickListener {
    final SearchOptionClickListener searchOptionClickListener;
    final Button buildingButton;
    final Button confirmButton;
    BuildingPickerClickListener(SearchOptionClickListener searchOptionClickListener, Button buildingButton, Button confirmButton) {
        this.searchOptionClickListener = searchOptionClickListener;
        this.buildingButton = buildingButton;
        this.confirmButton = confirmButton;
    }
    @Override
    public void onClick(final View v) {
        // While the flag is true a second tap does nothing, so dialogs cannot stack. The flag is
        // cleared on cancel, on the Cancel button and when an item is picked.
        if (searchOptionClickListener.mainActivity.buildingPickerOpen) {
            return;
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(searchOptionClickListener.mainActivity);
        builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                searchOptionClickListener.mainActivity.buildingPickerOpen = false;
            }
        });

        // The flag is set only after the early return above and before show(), so every path that
        // can end this dialog has a matching reset.
        searchOptionClickListener.mainActivity.buildingPickerOpen = true;
        final EditText edittext = new EditText(searchOptionClickListener.mainActivity);

        // If the style attribute cannot be resolved, 0 is passed, which gives the list no default
        // style attribute.
        int listViewStyleAttr = 0;
        try {
            listViewStyleAttr = ResourceIds.attrId("customListViewStyle");
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }

        final ListView resultsList = new ListView(searchOptionClickListener.mainActivity, null, listViewStyleAttr);

        try {
            edittext.setHint(searchOptionClickListener.mainActivity.getResources().getString(ResourceIds.stringId("search_building_hint")));
            edittext.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.drawableId("discoverseed_larg1"), 0, 0, 0);
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }

        // The first search uses First50 with an empty query and is limited to the street id in
        // selectedStreet and the region in searchMap, so a street must be chosen before this
        // runs.
        ArrayList<AppSettings> results = PlaceSearch.searchPlaces(searchOptionClickListener.mainActivity,searchOptionClickListener.mainActivity.getMapDirectory(),
                searchOptionClickListener.mainActivity.searchMap.extra, SearchLevel.House,
                SearchMode.First50, searchOptionClickListener.mainActivity.selectedStreet.id, "");

        LinearLayout linearLayout = new LinearLayout(searchOptionClickListener.mainActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(edittext);
        linearLayout.addView(resultsList);

        builderSingle.setView(linearLayout);

        resultsList.setAdapter(new PlaceListAdapter(searchOptionClickListener.mainActivity, results));
        // The same results object goes to the adapter, the item listener and the watcher. The
        // watcher changes its contents in place, so the position tapped in the list indexes the
        // entries now shown.
        resultsList.setOnItemClickListener(new BuildingItemClickListener(this, results));

        edittext.addTextChangedListener(new BuildingSearchWatcher(this, edittext, results, resultsList) );

        String strNegativeButton = null;

        try {
            strNegativeButton = searchOptionClickListener.mainActivity.getResources().getString(ResourceIds.stringId("cancel"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // The Cancel button resets the flag directly, while back-press and outside-tap dismissals
        // go through the cancel listener above.
        builderSingle.setNegativeButton(strNegativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                searchOptionClickListener.mainActivity.buildingPickerOpen = false;
            }
        });

        // show() builds and displays the dialog, and the returned dialog is kept so
        // BuildingItemClickListener can dismiss it.
        searchOptionClickListener.mainActivity.buildingDialog = builderSingle.show();
    }
}
