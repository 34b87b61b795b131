/*
 * Calls PlaceSearch's static queries directly on the database TestMaps writes. They are checked
 * for cities, streets, houses and the empty results for an empty word or an unknown map name. The
 * names helper runs searchPlaces for a level, mode, parent id and typed text and keeps each
 * result's display name. The parent is a city id for street searches and 0 for city searches.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import data.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {
    /**
     * Equals the id of Springfield's row in TestMaps.writeDatabase.
     */
    static final long SPRINGFIELD = 1147314253L;
    Context context;
    File dir;

    @Before
    public void install() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dir = TestMaps.install(context);
    }

    ArrayList<String> names(SearchLevel level, SearchMode mode, long parent, String name) {
        ArrayList<String> names = new ArrayList<>();
        for (Object place : PlaceSearch.searchPlaces(context, dir, "mapyourtown", level, mode, parent, name)) {
            names.add(((AppSettings) place).name);
        }
        return names;
    }

    @Test
    public void citySearchListsTownsFirstAndVillagesWithTheirNearestCity() {
        // First50 with nearestcity: the cities that own streets
        assertEquals(Arrays.asList("Shelbyville", "Springfield"), names(SearchLevel.City, SearchMode.First50, 0, ""));
        // Ogdenville is a village, labelled with its nearest city and 3456 m shown as 3.46 km.
        assertEquals(Arrays.asList("Ogdenville (Shelbyville, 3.46 km)"), names(SearchLevel.City, SearchMode.ByOneLetter, 0, "o"));
        // All matches a word start anywhere in the name, whatever the case typed
        assertEquals(Arrays.asList("Sandville (Springfield, .50 km)"), names(SearchLevel.City, SearchMode.All, 0, "sAND"));
        // A leading space gives the same single match.
        assertEquals(Arrays.asList("Sandville (Springfield, .50 km)"), names(SearchLevel.City, SearchMode.All, 0, " sAND"));
        ArrayList places = PlaceSearch.searchPlaces(context, dir, "mapyourtown", SearchLevel.City, SearchMode.ByOneLetter, 0, "s");
        // The third "s" result is Sandville, whose extra holds its nearest city rather than being
        // built into the name only.
        assertEquals("Springfield", ((AppSettings) places.get(2)).extra);
    }

    @Test
    public void streetSearchMatchesWordStartsAndFirstLetters() {
        // Names come back bare here: Elm Road's citypart is returned in extra, and the address
        // dialog is what shows it in brackets.
        assertEquals(Arrays.asList("Elm Road", "Evergreen Terrace", "Main Street"), names(SearchLevel.Street, SearchMode.First50, SPRINGFIELD, ""));
        // "ter" matches the start of the second word of "Evergreen Terrace".
        assertEquals(Arrays.asList("Evergreen Terrace"), names(SearchLevel.Street, SearchMode.All, SPRINGFIELD, "ter"));
        assertEquals(Arrays.asList("Elm Road", "Evergreen Terrace"), names(SearchLevel.Street, SearchMode.ByOneLetter, SPRINGFIELD, "e"));
        // Parent 2 is Shelbyville, whose only street is Oak Lane.
        assertEquals(Arrays.asList("Oak Lane"), names(SearchLevel.Street, SearchMode.First50, 2, ""));
        AppSettings elm = (AppSettings) PlaceSearch.searchPlaces(context, dir, "mapyourtown", SearchLevel.Street, SearchMode.First50, SPRINGFIELD, "").get(0);
        assertEquals("Northside", elm.extra);
    }

    @Test
    public void anEmptyWordOrAMissingDatabaseGivesAnEmptyList() {
        assertTrue(names(SearchLevel.City, SearchMode.All, 0, "").isEmpty());
        // An unknown map name yields empty lists rather than an exception.
        assertTrue(PlaceSearch.searchPlaces(context, dir, "nosuchmap", SearchLevel.City, SearchMode.First50, 0, "").isEmpty());
        assertTrue(PlaceSearch.loadCities(dir, "nosuchmap").isEmpty());
    }

    @Test
    public void hasBuildingsOnlyForStreetsWithHouses() {
        // Takes a street id: 10 (Main Street) has four houses and 11 (Elm Road) has none.
        assertTrue(PlaceSearch.hasBuildings(dir, "mapyourtown", 10));
        assertFalse(PlaceSearch.hasBuildings(dir, "mapyourtown", 11));
        assertFalse(PlaceSearch.hasBuildings(dir, "nosuchmap", 10));
    }
}
