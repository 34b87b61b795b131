/*
 * Reruns the building search on every edit of the search field and puts the matches into the
 * results list shared with the picker and the item listener. Only onTextChanged does work; the
 * other two callbacks are empty.
 */
package org.prirerel.mapyourtown;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import data.AppSettings;
import data.PlaceListAdapter;

class BuildingSearchWatcher implements TextWatcher {
    final BuildingPickerClickListener buildingPickerClickListener;
    final EditText searchField;
    final ArrayList results;
    final ListView resultsList;
    BuildingSearchWatcher(BuildingPickerClickListener buildingPickerClickListener, EditText searchField, ArrayList results, ListView resultsList) {
        this.buildingPickerClickListener = buildingPickerClickListener;
        this.searchField = searchField;
        this.results = results;
        this.resultsList = resultsList;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // The search icon is removed once typing starts and is not restored when the field is
        // emptied again.
        searchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The current text length, untrimmed, is stored on mainActivity.
        buildingPickerClickListener.searchOptionClickListener.mainActivity.searchLength = searchField.getText().length();
        results.clear();

        // Unlike the street and city watchers, this always uses ByOneLetter whatever the query
        // length. The query is trimmed, so "  5 " searches for "5".
        ArrayList<AppSettings> resultsTemp = PlaceSearch.searchPlaces(buildingPickerClickListener.searchOptionClickListener.mainActivity, buildingPickerClickListener.searchOptionClickListener.mainActivity.getMapDirectory(),
                buildingPickerClickListener.searchOptionClickListener.mainActivity.searchMap.extra, SearchLevel.House,
                SearchMode.ByOneLetter, buildingPickerClickListener.searchOptionClickListener.mainActivity.selectedStreet.id, searchField.getText().toString().trim());

        // Matches are copied into the existing list instead of replacing it, because the item
        // listener holds this same instance.
        for (int i = 0; i < resultsTemp.size(); i++) {
            results.add(resultsTemp.get(i));
        }
        resultsTemp.clear();

        // A new adapter is set after each edit so the list shows the refreshed contents.
        resultsList.setAdapter(new PlaceListAdapter(buildingPickerClickListener.searchOptionClickListener.mainActivity, results));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
