/*
 * Drives MainActivity's address search dialog under Robolectric. Each test first installs the
 * TestMaps data, starts the activity, opens search option 1 and keeps the dialog that appears.
 * Static helpers click through the search menu, run queued main-looper work, search a view tree by
 * class, and type into or pick from the city, street and building pickers; HistoryTest,
 * PoiSearchTest and StorageTest reuse them. The tests cover the city → street → building chain and
 * confirming it, the clear buttons that reset a level and the levels below it, and the listener
 * behind the search options.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.layer.Layer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import data.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {
    MainActivity activity;
    Dialog addressDialog;

    /**
     * The map and database are written before the activity is built, so they are already in place
     * when it starts.
     */
    @Before
    public void openAddressDialog() throws Exception {
        TestMaps.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        chooseSearchOption(activity, 1);
        addressDialog = ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks menu item 1, then entry `option` (zero-based) of the list dialog it shows. In these
     * tests 0 opens the history, 1 the address dialog and 2 the POI categories.
     */
    static void chooseSearchOption(MainActivity activity, int option) {
        shadowOf(activity).clickMenuItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
    }

    /**
     * Runs every task already queued on the main looper. Without it, dialogs and results posted by
     * a click would not exist yet when the test looks for them.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first and pre-order: the root itself wins if it matches, then the first match in child
     * order. Returns null when nothing in the tree is of that class.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Resolves the id from its resource name at run time and searches only inside the address
     * dialog, not the activity.
     */
    View view(String name) {
        return addressDialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    Button button(String name) {
        return (Button) view(name);
    }

    /** Types text into the open picker and returns what its list shows. */
    static ArrayList<String> type(AlertDialog picker, String text) {
        // The list is read straight after, with no idle, so the test expects the picker's list to
        // be filtered by the time setText returns.
        find(picker.getWindow().getDecorView(), EditText.class).setText(text);
        return shown(picker);
    }

    /**
     * Reads the adapter's current count, so it shows only the entries left after filtering; each
     * item is an AppSettings and only its name is kept.
     */
    static ArrayList<String> shown(AlertDialog picker) {
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AppSettings) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /**
     * Builds a fresh row view for the click and passes the position as the id too, then idles so
     * the pick's effects run before the test goes on.
     */
    static void pick(AlertDialog picker, int position) {
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void cityStreetBuildingConfirmCentresTheMapOnTheHouse() {
        // On opening, the city is already set to Springfield and houses cannot be chosen until a
        // street is picked.
        assertEquals("Springfield", button("CityButton").getText().toString());
        assertFalse(button("BuildingButton").isEnabled());

        // Opening, cancelling and reopening checks that a cancelled picker can be shown again.
        button("CityButton").performClick();
        activity.cityDialog.cancel();
        idle();
        button("CityButton").performClick();
        assertTrue(activity.cityDialog.isShowing());
        // "s" matches all three. Sandville is a hamlet, listed last with its nearest city and 500
        // m shown as ".50 km".
        assertEquals(java.util.Arrays.asList("Shelbyville", "Springfield", "Sandville (Springfield, .50 km)"), type(activity.cityDialog, "s"));
        assertEquals(java.util.Arrays.asList("Springfield"), type(activity.cityDialog, "spr"));
        pick(activity.cityDialog, 0);
        assertEquals(View.VISIBLE, button("ToMapButton").getVisibility());

        button("StreetButton").performClick();
        // Main Street's citypart equals its city, so nothing is added; Elm Road shows its
        // citypart; Evergreen Terrace has an empty one.
        assertEquals(java.util.Arrays.asList("Elm Road (Northside)", "Evergreen Terrace", "Main Street"), shown(activity.streetDialog));
        assertEquals(java.util.Arrays.asList("Main Street"), type(activity.streetDialog, "m"));
        pick(activity.streetDialog, 0);
        assertTrue(button("BuildingButton").isEnabled());

        button("BuildingButton").performClick();
        // The rows were inserted as 2, 10, 10a, 1 but are listed in house-number order; "10" keeps
        // both 10 and 10a.
        assertEquals(java.util.Arrays.asList("1", "2", "10", "10a"), shown(activity.buildingDialog));
        assertEquals(java.util.Arrays.asList("10", "10a"), type(activity.buildingDialog, "10"));
        pick(activity.buildingDialog, 0);
        assertEquals("10", button("BuildingButton").getText().toString());

        // The layer count is taken before confirming, so the new layer is expected at exactly this
        // index, appended after the existing ones.
        int layers = activity.layerManagers.get(0).getLayers().size();
        button("ToMapButton").performClick();
        idle();
        assertFalse(addressDialog.isShowing());
        MapPosition position = activity.mapViewPositions.get(0).getMapPosition();
        // Zoom 18, centred on building 102 ("10") at 52.1109, 4.2109.
        assertEquals(18, position.zoomLevel);
        assertEquals(52.1109, position.latLong.latitude, 1e-6);
        assertEquals(4.2109, position.latLong.longitude, 1e-6);
        Layer balloon = activity.layerManagers.get(0).getLayers().get(layers);
        assertTrue(balloon instanceof SelectionBalloonMarker);
    }

    @Test
    public void eachSearchOptionOpensItsDialogWhenItsLabelIsAnEqualString() {
        // The labels are copied with new String so they are equal to the resource strings but not
        // the same objects; the listener therefore has to match by content.
        String[] names = {"history", "SearchStreet", "SearchPOI"};
        String[] options = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            options[i] = new String(activity.getString(activity.getResources().getIdentifier(names[i], "string", activity.getPackageName())));
        }
        for (int i = 0; i < names.length; i++) {
            Dialog before = ShadowDialog.getLatestDialog();
            new SearchOptionClickListener(activity, options).onClick(null, i);
            // A new dialog must appear for each option; the option's name is the failure message.
            assertNotSame(names[i], before, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void clearButtonsResetTheirLevelAndTheLevelsBelow() {
        // Index 2 of the unfiltered list is Main Street, the only Springfield street with houses;
        // building 0 is then "1".
        button("StreetButton").performClick();
        pick(activity.streetDialog, 2);
        button("BuildingButton").performClick();
        pick(activity.buildingDialog, 0);

        // Clearing the house keeps the street, so the building button stays enabled and shows its
        // prompt again.
        view("ResetBuilding").performClick();
        assertNull(activity.selectedBuilding);
        assertEquals("Choose a house", button("BuildingButton").getText().toString());
        assertTrue(button("BuildingButton").isEnabled());
        assertNotNull(activity.selectedStreet);

        // Clearing the street also empties and disables the house level below it.
        view("ResetStreet").performClick();
        assertNull(activity.selectedStreet);
        assertFalse(button("BuildingButton").isEnabled());
        assertTrue(button("StreetButton").isEnabled());
        assertNotNull(activity.selectedCity);

        // Clearing the city disables the street level and hides the button that confirms to the
        // map.
        view("ResetCity").performClick();
        assertNull(activity.selectedCity);
        assertFalse(button("StreetButton").isEnabled());
        assertEquals(View.INVISIBLE, button("ToMapButton").getVisibility());
    }
}
