/*
 * Reruns the street search on each edit and puts the matches into the results list shared with the
 * picker and the item listener. It applies the same region suffix to the names as the picker does.
 * Only onTextChanged does work; the other two callbacks are empty.
 */
package org.prirerel.mapyourtown;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import data.AppSettings;
import data.PlaceListAdapter;

class StreetSearchWatcher implements TextWatcher {
    final StreetPickerClickListener streetPickerClickListener;
    final EditText searchField;
    final ArrayList results;
    final ListView resultsList;
    StreetSearchWatcher(StreetPickerClickListener streetPickerClickListener, EditText searchField, ArrayList results, ListView resultsList) {
        this.streetPickerClickListener = streetPickerClickListener;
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
        // emptied.
        searchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        streetPickerClickListener.searchOptionClickListener.mainActivity.searchLength = searchField.getText().length();

        results.clear();
        ArrayList<AppSettings> resultsTemp;

        // Queries of two or more characters use All; queries of zero or one character use
        // ByOneLetter. The length is measured before trimming, so "a " (two characters) takes the
        // All branch even though the query sent is "a".
        if (searchField.getText().toString().length() >= 2) {
            resultsTemp = PlaceSearch.searchPlaces(streetPickerClickListener.searchOptionClickListener.mainActivity, streetPickerClickListener.searchOptionClickListener.mainActivity.getMapDirectory(),
                    streetPickerClickListener.searchOptionClickListener.mainActivity.searchMap.extra, SearchLevel.Street, SearchMode.All,
                    streetPickerClickListener.searchOptionClickListener.mainActivity.selectedCity.id, searchField.getText().toString().trim());
        } else {
            resultsTemp = PlaceSearch.searchPlaces(streetPickerClickListener.searchOptionClickListener.mainActivity, streetPickerClickListener.searchOptionClickListener.mainActivity.getMapDirectory(),
                    streetPickerClickListener.searchOptionClickListener.mainActivity.searchMap.extra, SearchLevel.Street, SearchMode.ByOneLetter,
                    streetPickerClickListener.searchOptionClickListener.mainActivity.selectedCity.id, searchField.getText().toString().trim());
        }

        // Matches are copied into the existing list instead of replacing it, because
        // StreetItemClickListener holds this same instance.
        for (int i = 0; i < resultsTemp.size(); i++) {
            results.add(resultsTemp.get(i));
        }
        resultsTemp.clear();

        // Uses the same suffix rule as StreetPickerClickListener, so typed results are labelled
        // like the first list.
        for (Object item : results) {
            if (!((AppSettings) item).extra.equals(streetPickerClickListener.searchOptionClickListener.mainActivity.selectedCity.name) && ((AppSettings) item).extra.length() > 0) {
                ((AppSettings) item).name += " (" + ((AppSettings) item).extra + ")";
            }
        }

        // A new adapter is set after each edit so the list shows the refreshed, relabelled
        // contents.
        resultsList.setAdapter(new PlaceListAdapter(streetPickerClickListener.searchOptionClickListener.mainActivity, results));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
