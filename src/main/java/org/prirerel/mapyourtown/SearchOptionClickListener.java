/*
 * Reacts to a choice in the main search menu by comparing the chosen label with three resource
 * strings: history opens favorites, street search builds the address dialog, and POI search opens
 * a category list. The address dialog is wired by handing its city, street, building and map
 * buttons to per-button listeners, which share those views and the filter fields on mainActivity.
 * Button states come from what mainActivity already holds: a stored city and street are shown
 * again, and otherwise the map's first city is chosen by default. The POI list is built from
 * poiCategories, and PlaceChoiceClickListener relies on its order.
 */
package org.prirerel.mapyourtown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.ArrayList;

import data.AppSettings;
import u2.PlaceIndex;
import x2.ResourceIds;

class SearchOptionClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;
    final String[] options;

    SearchOptionClickListener(MainActivity mainActivity, String[] options) {
        this.mainActivity = mainActivity;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each label stays null if its resource lookup fails.
        String street_text = null;
        try {
            street_text = mainActivity.getResources().getString(ResourceIds.stringId("SearchStreet"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        String history_text = null;
        try {
            history_text = mainActivity.getResources().getString(ResourceIds.stringId("history"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        if (options[which].equals(history_text)) {
            mainActivity.showFavorites();
        }
        // No else joins these checks, so each one runs in turn; with distinct labels only one of
        // them matches.
        if (options[which].equals(street_text)) {
            final Dialog adrDialog = new Dialog(mainActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
            // addressDialogOpen and the hidden ad view are undone only by the dismiss listener below,
            // so both last as long as this dialog is open.
            mainActivity.addressDialogOpen = true;
            if (mainActivity.adView != null) {
                mainActivity.adView.setVisibility(View.INVISIBLE);
            }
            adrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mainActivity.addressDialogOpen = false;
                    if (mainActivity.adView != null) {
                        mainActivity.adView.setVisibility(View.VISIBLE);
                    }
                }
            });
            try {
                adrDialog.setTitle(mainActivity.getResources().getString(ResourceIds.stringId("SearchStreet")));
                adrDialog.setContentView(ResourceIds.layoutId("search_address"));
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }
            // ids after a failed lookup stay 0
            int cityButtonId = 0;
            int streetButtonId = 0;
            int buildingButtonId = 0;
            int cancelButtonId = 0;
            int toMapButtonId = 0;
            int cityResetId = 0;
            int streetResetId = 0;
            int buildingResetId = 0;
            try {
                cityButtonId = ResourceIds.viewId("CityButton");
                streetButtonId = ResourceIds.viewId("StreetButton");
                buildingButtonId = ResourceIds.viewId("BuildingButton");
                cancelButtonId = ResourceIds.viewId("CancelButton");
                toMapButtonId = ResourceIds.viewId("ToMapButton");
                cityResetId = ResourceIds.viewId("ResetCity");
                streetResetId = ResourceIds.viewId("ResetStreet");
                buildingResetId = ResourceIds.viewId("ResetBuilding");
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }
            // findViewById returns null for an id of 0 or for an id missing from the layout, and
            // the listener calls below then throw a NullPointerException.
            Button cityButton = adrDialog.findViewById(cityButtonId);
            Button streetButton = adrDialog.findViewById(streetButtonId);
            Button buildingButton = adrDialog.findViewById(buildingButtonId);
            Button cancelButton = adrDialog.findViewById(cancelButtonId);
            Button toMapButton = adrDialog.findViewById(toMapButtonId);
            ImageButton cityResetButton = adrDialog.findViewById(cityResetId);
            ImageButton streetResetButton = adrDialog.findViewById(streetResetId);
            ImageButton buildingResetButton = adrDialog.findViewById(buildingResetId);
            // Each reset listener receives only the buttons at or below its level: city reset gets
            // all four, street reset gets street and building, and building reset gets only its
            // own button.
            cityResetButton.setOnClickListener(new ClearAllClickListener(this, cityButton, streetButton, buildingButton, toMapButton));
            streetResetButton.setOnClickListener(new ClearStreetClickListener(this, streetButton, buildingButton));
            buildingResetButton.setOnClickListener(new ClearBuildingClickListener(this, buildingButton));
            // All three buttons start disabled and greyed. The steps below enable them one level
            // at a time, as far as the stored choices allow.
            cityButton.setEnabled(false);
            try {
                cityButton.setTextColor(mainActivity.getResources().getColor(ResourceIds.colorId("button_pressed_dark")));
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }
            streetButton.setEnabled(false);
            try {
                streetButton.setTextColor(mainActivity.getResources().getColor(ResourceIds.colorId("button_pressed_dark")));
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }
            buildingButton.setEnabled(false);
            try {
                buildingButton.setTextColor(mainActivity.getResources().getColor(ResourceIds.colorId("button_pressed_dark")));
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }
            toMapButton.setOnClickListener(new ConfirmClickListener(this, adrDialog));
            // A fresh AppSettings that copies only name and extra (the map id) from currentMap.
            // Later searches in this dialog read the map id from searchMap.
            mainActivity.searchMap = new AppSettings();
            mainActivity.searchMap.name = mainActivity.currentMap.name;
            mainActivity.searchMap.extra = mainActivity.currentMap.extra;
            cityButton.setEnabled(true);
            try {
                cityButton.setTextColor(mainActivity.getResources().getColor(ResourceIds.colorId("white")));
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }
            // A city kept from an earlier visit is shown again and enables the street button and
            // the map button.
            if (mainActivity.selectedCity != null) {
                cityButton.setText(mainActivity.selectedCity.name);
                streetButton.setEnabled(true);
                try {
                    streetButton.setTextColor(mainActivity.getResources().getColor(ResourceIds.colorId("white")));
                } catch (ResourceIds.ResourceNotFoundException e) {
                    e.printStackTrace();
                }
                toMapButton.setVisibility(View.VISIBLE);
            } else {
                ArrayList cityList;
                // No city is kept, so the first entry from loadCities becomes the default. With an
                // empty list, selectedCity stays null, the street button stays disabled and the
                // map button keeps its layout visibility.
                cityList = PlaceSearch.loadCities(mainActivity.getMapDirectory(), mainActivity.currentMap.extra);
                if (cityList.size() > 0) {
                    mainActivity.selectedCity = (AppSettings) cityList.get(0);
                    cityButton.setText(mainActivity.selectedCity.name);
                    streetButton.setEnabled(true);
                    try {
                        streetButton.setTextColor(mainActivity.getResources().getColor(ResourceIds.colorId("white")));
                    } catch (ResourceIds.ResourceNotFoundException e) {
                        e.printStackTrace();
                    }
                    toMapButton.setVisibility(View.VISIBLE);
                }

            }
            // A kept street is shown again. The building button is enabled only when hasBuildings
            // reports buildings for that id in the current map.
            if (mainActivity.selectedStreet != null) {
                streetButton.setText(mainActivity.selectedStreet.name);
                if (PlaceSearch.hasBuildings(mainActivity.getMapDirectory(), mainActivity.searchMap.extra, mainActivity.selectedStreet.id)) {
                    buildingButton.setEnabled(true);
                    try {
                        buildingButton.setTextColor(mainActivity.getResources().getColor(ResourceIds.colorId("white")));
                    } catch (ResourceIds.ResourceNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                toMapButton.setVisibility(View.VISIBLE);
            }
            // Listeners are attached after all states are set, and each gets the button objects it
            // must update; the city listener also gets the city button itself.
            cancelButton.setOnClickListener(new CancelSearchClickListener(this, adrDialog));
            buildingButton.setOnClickListener(new BuildingPickerClickListener(this, buildingButton, toMapButton));
            streetButton.setOnClickListener(new StreetPickerClickListener(this, buildingButton, streetButton, toMapButton));
            cityButton.setOnClickListener(new CityButtonClickListener(this, streetButton, buildingButton, cityButton, toMapButton));
            adrDialog.show();
        }
        // Set to null when the lookup fails, so the variable is assigned on every path before the
        // comparison.
        String search_poi;
        try {
            search_poi = mainActivity.getResources().getString(ResourceIds.stringId("SearchPOI"));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
            search_poi = null;
        }

        if (options[which].equals(search_poi)) {
            // Categories are loaded once, for this map and the current locale language, and then
            // stay cached in poiCategories for later menu choices.
            if (mainActivity.poiCategories == null) {
                mainActivity.poiCategories = PlaceSearch.loadPoiCategories(mainActivity.getMapDirectory(), mainActivity.currentMap.extra, mainActivity.getResources().getConfiguration().locale.getLanguage());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

            // poiCategoriesOpen is cleared on dismiss, but the ad only comes back there if poiListOpen
            // is false at that moment.
            mainActivity.poiCategoriesOpen = true;
            if (mainActivity.adView != null) {
                mainActivity.adView.setVisibility(View.INVISIBLE);
            }
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mainActivity.poiCategoriesOpen = false;
                    if (mainActivity.adView != null && !mainActivity.poiListOpen) {
                        mainActivity.adView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // nameArray and iconArray run parallel to poiCategories, so row i in the dialog maps
            // back to the PlaceIndex at index i.
            String[] nameArray = new String[mainActivity.poiCategories.size()];
            Integer[] iconArray = new Integer[mainActivity.poiCategories.size()];
            for (int i = 0; i < mainActivity.poiCategories.size(); i++) {
                nameArray[i] = ((PlaceIndex) mainActivity.poiCategories.get(i)).name;
                // Icons are resolved by their trimmed drawable name in this package. getIdentifier
                // returns 0 when no drawable has that name.
                iconArray[i] = mainActivity.getResources().getIdentifier(((PlaceIndex) mainActivity.poiCategories.get(i)).iconName.trim(), "drawable", mainActivity.getPackageName());
            }
            MainActivity.IconArrayAdapter arrayAdapter = mainActivity.new IconArrayAdapter(mainActivity, nameArray, iconArray);
            try {
                builder.setTitle(mainActivity.getResources().getString(ResourceIds.stringId("Search")));
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }

            // nameArray goes to PlaceChoiceClickListener, which matches the tapped label by name
            // back to a category id.
            builder.setAdapter(arrayAdapter, new PlaceChoiceClickListener(this, nameArray));
            builder.show();
        }
    }
}
