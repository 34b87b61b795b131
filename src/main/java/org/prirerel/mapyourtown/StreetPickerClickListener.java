/*
 * Opens the street search dialog for the city held in selectedCity. It shows a search field
 * above the first 50 streets of that city. Picking a street makes any earlier building choice
 * invalid, so that choice is cleared before the dialog opens. One results list is shared with
 * StreetSearchWatcher, which refills it, and StreetItemClickListener, which stores the tapped
 * street in selectedStreet. streetPickerOpen marks the dialog as open, and streetDialog keeps it for
 * dismissal.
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

class StreetPickerClickListener implements
        android.view.View.OnClickListener {
    final SearchOptionClickListener searchOptionClickListener;
    final Button buildingButton;
    final Button streetButton;
    final Button confirmButton;

    StreetPickerClickListener(SearchOptionClickListener searchOptionClickListener, Button buildingButton, Button streetButton, Button confirmButton) {
        this.searchOptionClickListener = searchOptionClickListener;
        this.buildingButton = buildingButton;
        this.streetButton = streetButton;
        this.confirmButton = confirmButton;
    }

    @Override
    public void onClick(final View v) {
        // While streetPickerOpen is true a second tap does nothing, so dialogs cannot stack. The
        // flag is cleared on cancel, on the Cancel button and when a street is picked.
        if (searchOptionClickListener.mainActivity.streetPickerOpen) {
            return;
        }
        // A building belongs to the previous street, so it is dropped before the new dialog opens.
        // The building button's enabled state is left for StreetItemClickListener to set once a
        // street is picked.
        searchOptionClickListener.mainActivity.selectedBuilding = null;
        try {
            buildingButton.setText(ResourceIds.stringId("choose_building"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(searchOptionClickListener.mainActivity);
        builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                searchOptionClickListener.mainActivity.streetPickerOpen = false;
            }
        });

        searchOptionClickListener.mainActivity.streetPickerOpen = true;

        final EditText edittext = new EditText(searchOptionClickListener.mainActivity);

        int listViewStyleAttr = 0;
        try {
            listViewStyleAttr = ResourceIds.attrId("customListViewStyle");
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }

        final ListView resultsList = new ListView(searchOptionClickListener.mainActivity, null, listViewStyleAttr);

        try {
            edittext.setHint(searchOptionClickListener.mainActivity.getResources().getString(ResourceIds.stringId("search_street_hint")));
            edittext.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.drawableId("discoverseed_larg1"), 0, 0, 0);
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // The first list uses First50 with an empty query, limited to the city id in
        // selectedCity within the region in searchMap.
        ArrayList<AppSettings> results = PlaceSearch.searchPlaces(searchOptionClickListener.mainActivity, searchOptionClickListener.mainActivity.getMapDirectory(),
                searchOptionClickListener.mainActivity.searchMap.extra , SearchLevel.Street,
                SearchMode.First50, searchOptionClickListener.mainActivity.selectedCity.id, "");

        for (AppSettings item : results) {
            // A street gets its district (extra) appended when it is non-empty and differs from
            // the city name. For example, "High St" with extra "Northside" in city
            // "Springfield" becomes "High St (Northside)". The changed name later shows on the
            // street button and in the visit name written by ConfirmClickListener.
            if (!item.extra.equals(searchOptionClickListener.mainActivity.selectedCity.name) && item.extra.length() > 0) {
                item.name += " (" + item.extra + ")";
            }
        }


        LinearLayout linearLayout = new LinearLayout(searchOptionClickListener.mainActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(edittext);
        linearLayout.addView(resultsList);

        builderSingle.setView(linearLayout);

        resultsList.setAdapter(new PlaceListAdapter(searchOptionClickListener.mainActivity, results));
        // The item listener and the watcher get the same results instance, so tapped positions
        // match the entries shown.
        resultsList.setOnItemClickListener(new StreetItemClickListener(this, results));

        edittext.addTextChangedListener(new StreetSearchWatcher(this, edittext, results, resultsList));

        String strNegativeButton = null;
        try {
            strNegativeButton = searchOptionClickListener.mainActivity.getResources().getString(ResourceIds.stringId("cancel"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        builderSingle.setNegativeButton(strNegativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                searchOptionClickListener.mainActivity.streetPickerOpen = false;
            }
        });
        // The dialog is kept in streetDialog so StreetItemClickListener can dismiss it after a
        // pick.
        searchOptionClickListener.mainActivity.streetDialog = builderSingle.show();
    }

}
