/*
 * Exercises POI search both through the UI and through PlaceSearch's static queries over the
 * TestMaps database. The UI test opens search option 2, reads the category list and its icons,
 * opens one category and checks its POIs, ordered by distance from the map centre. The other tests
 * cover English fallback for type names, the haversine distance and the bounding-box query. The
 * items helper is shared with HistoryTest.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import data.AppSettings;
import u2.PlaceIndex;

@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {
    File dir;

    @Before
    public void install() throws Exception {
        dir = TestMaps.install(RuntimeEnvironment.getApplication());
    }

    /**
     * Uses each adapter item's toString, so it works for any item type shown in a list dialog.
     */
    static ArrayList<String> items(AlertDialog dialog) {
        ArrayList<String> items = new ArrayList<>();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    @Test
    public void pickingACategoryListsItsPoisNearestFirstAndPickingOneCentresTheMap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddressSearchTest.chooseSearchOption(activity, 2);
        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        // Ordered by ordershow: Shops (1) comes before Food (2).
        assertEquals(Arrays.asList("Shops", "Food"), items(categories));
        TextView shops = (TextView) categories.getListView().getAdapter().getView(0, null, categories.getListView());
        TextView food = (TextView) categories.getListView().getAdapter().getView(1, null, categories.getListView());
        // Shops names an icon the app does not have and gets no left drawable, while Food's icon
        // name resolves.
        assertNull(shops.getCompoundDrawables()[0]);
        assertNotNull(food.getCompoundDrawables()[0]);

        shadowOf(categories).clickOnItem(1);
        AddressSearchTest.idle();
        AlertDialog pois = ShadowAlertDialog.getLatestAlertDialog();
        // from the map's centre (52.1, 4.2), there being no fix
        ArrayList<String> shown = items(pois);
        assertEquals(3, shown.size());
        // The unnamed POI is shown by its type. From 52.1, 4.2 to 52.101, 4.21 the distance is
        // about √(0.111² + 0.685²) ≈ 0.69 km; Near Cafe, 0.01° north, is 1.11 km away.
        assertEquals("Restaurant, 0.69 km", shown.get(0));
        assertEquals("Near Cafe (Cafe), 1.11 km", shown.get(1));
        assertTrue(shown.get(2).startsWith("Far Cafe (Cafe), "));

        // Entry 1 is Near Cafe, so the map moves to 52.11, 4.2.
        shadowOf(pois).clickOnItem(1);
        LatLong centre = activity.mapViewPositions.get(0).getCenter();
        assertEquals(52.11, centre.latitude, 1e-6);
        assertEquals(4.2, centre.longitude, 1e-6);
    }

    @Test
    public void typeNamesFallBackToEnglishWhenTheLanguageHasNoColumn() {
        // Types has only en and de columns, so "fr" falls back to en; id 6 is the Shops row.
        ArrayList categories = PlaceSearch.loadPoiCategories(dir, "mapyourtown", "fr");
        assertEquals("Shops", ((PlaceIndex) categories.get(0)).name);
        assertEquals(6, ((PlaceIndex) categories.get(0)).id);
        assertEquals("Laeden", ((PlaceIndex) PlaceSearch.loadPoiCategories(dir, "mapyourtown", "de").get(0)).name);

        AppSettings bread = (AppSettings) PlaceSearch.findPoisByType(dir, 52.1, 4.2, "mapyourtown", "fr", 6, 0, 0, 0, 0).get(0);
        // The name is the POI name followed by its poitype label in brackets, and extra holds the
        // label alone.
        assertEquals("Bread (Bakery)", bread.name);
        assertEquals("Bakery", bread.extra);
        bread = (AppSettings) PlaceSearch.findPoisByType(dir, 52.1, 4.2, "mapyourtown", "de", 6, 0, 0, 0, 0).get(0);
        assertEquals("Bread (Baeckerei)", bread.name);
    }

    @Test
    public void haversineDistanceOfOneDegreeOfLatitude() {
        // One degree of latitude is about 111,226 m, i.e. a radius of about 6,372.8 km (111226 ×
        // 180 / π); identical points give exactly 0.
        assertEquals(111226, PlaceSearch.haversineDistance(52, 4, 53, 4), 1);
        assertEquals(0, PlaceSearch.haversineDistance(52, 4, 52, 4), 0);
    }

    @Test
    public void findPoisInAreaKeepsOnlyThePoisInsideTheBox() {
        // The box is given as 52.15, 52.1, 4.3, 4.2. Near Cafe sits on the 4.2 edge and is kept,
        // so that edge counts as inside, while Far Cafe at 52.19, 4.39 is left out.
        ArrayList pois = PlaceSearch.findPoisInArea(dir, 52.1, 4.2, "mapyourtown", "en", 52.15, 52.1, 4.3, 4.2);
        ArrayList<String> names = new ArrayList<>();
        for (Object poi : pois) {
            names.add(((AppSettings) poi).name);
        }
        // Sorted so that only membership is checked, not the order the query returns.
        names.sort(null);
        assertEquals(Arrays.asList("Bread (Bakery)", "Near Cafe (Cafe)", "Restaurant"), names);
    }
}
