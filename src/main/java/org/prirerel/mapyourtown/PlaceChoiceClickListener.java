/*
 * Turns the POI category picked in the category dialog into a search. The tapped label is looked
 * up by name in mainActivity.poiCategories, and the matching id is passed to searchPois.
 */
package org.prirerel.mapyourtown;

import android.content.DialogInterface;

import u2.PlaceIndex;

class PlaceChoiceClickListener implements DialogInterface.OnClickListener  {
    final SearchOptionClickListener searchOption;
    final String[] options;

    PlaceChoiceClickListener(SearchOptionClickListener searchOption, String[] options) {
        this.searchOption = searchOption;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (searchOption.mainActivity.poiCategories != null) {
            String selected = options[which];
            int category = 0;
            // The scan does not stop at the first match, so with duplicate names the last one
            // wins. An id of 0 also means not found, so a category whose id is 0 never starts a
            // search.
            for (int j = 0; j < searchOption.mainActivity.poiCategories.size(); j++) {
                if (((PlaceIndex) searchOption.mainActivity.poiCategories.get(j)).name.equals(selected)) {
                    category = ((PlaceIndex) searchOption.mainActivity.poiCategories.get(j)).id;
                }
            }
            if (category != 0) {
                searchOption.mainActivity.searchPois(category);
            }
        }
    }
}
