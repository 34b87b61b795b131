/*
 * Reruns the city search on each edit of the search field and puts the matches into the results
 * list shared with the city item listener. Only onTextChanged does work; the other two callbacks
 * are empty.
 */
package org.prirerel.mapyourtown;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import data.AppSettings;
import data.PlaceListAdapter;

class CitySearchWatcher implements TextWatcher {
    final CityButtonClickListener cityButtonClickListener;
    final EditText searchField;
    final ArrayList results;
    final ListView resultsList;
    CitySearchWatcher(CityButtonClickListener cityButtonClickListener, EditText searchField, ArrayList results, ListView resultsList) {
        this.cityButtonClickListener = cityButtonClickListener;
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
        cityButtonClickListener.searchOption.mainActivity.searchLength = searchField.getText().length();

        results.clear();
        ArrayList<AppSettings> resultsTemp;

        // Queries of two or more characters use All, and shorter ones use ByOneLetter. The length
        // is measured before trimming, so " b" takes the All branch but searches for "b".
        if (searchField.getText().toString().length() >= 2) {
            // City searches pass 0L in the slot where the street and building searches pass the id
            // of the chosen city or street.
            resultsTemp = PlaceSearch.searchPlaces(cityButtonClickListener.searchOption.mainActivity, cityButtonClickListener.searchOption.mainActivity.getMapDirectory(),
                    cityButtonClickListener.searchOption.mainActivity.searchMap.extra, SearchLevel.City,
                    SearchMode.All, 0L, searchField.getText().toString().trim());
        } else {
            resultsTemp = PlaceSearch.searchPlaces(cityButtonClickListener.searchOption.mainActivity, cityButtonClickListener.searchOption.mainActivity.getMapDirectory(),
                    cityButtonClickListener.searchOption.mainActivity.searchMap.extra, SearchLevel.City,
                    SearchMode.ByOneLetter, 0L, searchField.getText().toString().trim());
        }

        // Matches are copied into the existing list, because CityItemClickListener reads tapped
        // positions from this same instance.
        for (int i = 0; i < resultsTemp.size(); i++) {
            results.add(resultsTemp.get(i));
        }
        resultsTemp.clear();


        // A new adapter is set after each edit so the list shows the refreshed contents.
        resultsList.setAdapter(new PlaceListAdapter(cityButtonClickListener.searchOption.mainActivity, results));    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
