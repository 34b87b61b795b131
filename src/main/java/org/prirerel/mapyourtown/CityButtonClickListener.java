/*
 * Handles a tap on the city button of the address search dialog. It clears the street and building
 * choices, then opens a dialog with a text field above a list of up to 50 city-level places. The
 * buttons passed in by SearchOptionClickListener are handed on to the item, text and cancel
 * listeners created here, so all of them update the same views. The choices themselves are kept in
 * fields on mainActivity, which link this dialog to the address dialog.
 */
package org.prirerel.mapyourtown;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import data.PlaceListAdapter;
import x2.ResourceIds;

class CityButtonClickListener implements View.OnClickListener {
    final Button streetButton;
    final Button buildingButton;
    final SearchOptionClickListener searchOption;
    final Button cityButton;
    final Button toMapButton;

    CityButtonClickListener(SearchOptionClickListener searchOption, Button streetButton, Button buildingButton, Button cityButton, Button toMapButton) {
        this.searchOption = searchOption;
        this.streetButton = streetButton;
        this.buildingButton = buildingButton;
        this.cityButton = cityButton;
        this.toMapButton = toMapButton;
    }

    @Override
    public void onClick(View v) {
        String cancelCity = null;
        if (searchOption.mainActivity.cityPickerOpen) {
            return; // prevent double click
        }

        // A new city makes any earlier street and selectedBuilding choice stale, so both are cleared
        // before the picker opens. The street label is reset and the building button is disabled
        // and greyed.
        searchOption.mainActivity.selectedStreet = null;
        try {
            streetButton.setText(ResourceIds.stringId("choose_street"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        searchOption.mainActivity.selectedBuilding = null;
        buildingButton.setEnabled(false);
        try {
            buildingButton.setTextColor(searchOption.mainActivity.getResources().getColor(ResourceIds.colorId("button_pressed_dark")));
            buildingButton.setText(ResourceIds.stringId("choose_building"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(searchOption.mainActivity);
        builder.setOnCancelListener(new CityDialogCancelListener(this));
        // This flag is set only after the guard above has passed, so any later click while it
        // stays true returns at once instead of opening a second dialog.
        searchOption.mainActivity.cityPickerOpen = true;
        EditText searchEditTextCity = new EditText(searchOption.mainActivity);

        // list style attribute is looked up by name
        int styleResID = 0;
        try {
            styleResID = ResourceIds.attrId("customListViewStyle");
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // If the attribute lookup failed, styleResID is 0 and the list is built with no default
        // style attribute.
        ListView cityListView = new ListView(searchOption.mainActivity, null, styleResID);


        try {
            searchEditTextCity.setHint(searchOption.mainActivity.getResources().getString(ResourceIds.stringId("search_city_hint")));
            searchEditTextCity.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.drawableId("discoverseed_larg1"), 0, 0, 0);
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // The map id comes from searchMap, which SearchOptionClickListener sets before it
        // attaches this listener. The list is loaded with SearchMode.First50 at SearchLevel.City.
        ArrayList arrayPlacesCity = PlaceSearch.searchPlaces(searchOption.mainActivity, searchOption.mainActivity.getMapDirectory(), searchOption.mainActivity.searchMap.extra, SearchLevel.City, SearchMode.First50, 0L, "");
        LinearLayout searchEditLayoutCity = new LinearLayout(searchOption.mainActivity);
        searchEditLayoutCity.setOrientation(LinearLayout.VERTICAL);
        searchEditLayoutCity.addView(searchEditTextCity);
        searchEditLayoutCity.addView(cityListView);
        builder.setView(searchEditLayoutCity);
        PlaceListAdapter adapter = new PlaceListAdapter(searchOption.mainActivity, arrayPlacesCity);
        cityListView.setAdapter(adapter);
        cityListView.setOnItemClickListener(new CityItemClickListener(this, arrayPlacesCity));
        // The watcher gets the edit text, the list view and the same arrayPlacesCity object that
        // the adapter and the item listener hold, so all of them work on one list.
        searchEditTextCity.addTextChangedListener(new CitySearchWatcher(this, searchEditTextCity, arrayPlacesCity, cityListView));

        try {
            cancelCity = searchOption.mainActivity.getResources().getString(ResourceIds.stringId("cancel"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // If the cancel label lookup failed, cancelCity is still null here and the button gets no
        // text.
        builder.setNegativeButton(cancelCity, new CityCancelClickListener(this));
        // The dialog is kept on mainActivity.cityDialog so code outside this method can reach it
        // while it is shown.
        searchOption.mainActivity.cityDialog = builder.show();

    }
}
