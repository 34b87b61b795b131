/*
 * Checks that confirmed address searches survive an activity restart, are listed newest first
 * under search option 0, and recentre the map when picked. confirmStreet uses the
 * AddressSearchTest helpers: it opens the address dialog with its preset city, picks a street by
 * position in the unfiltered list and presses the map button.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * `street` indexes the unfiltered Springfield list: 0 is Elm Road (Northside) and 2 is Main
     * Street.
     */
    static void confirmStreet(MainActivity activity, int street) {
        AddressSearchTest.chooseSearchOption(activity, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(activity.getResources().getIdentifier("StreetButton", "id", activity.getPackageName()))).performClick();
        AddressSearchTest.pick(activity.streetDialog, street);
        dialog.findViewById(activity.getResources().getIdentifier("ToMapButton", "id", activity.getPackageName())).performClick();
        AddressSearchTest.idle();
    }

    @Test
    public void confirmedPlacesAreListedNewestFirstAfterARestartAndCanBeGoneBackTo() throws Exception {
        TestMaps.install(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        confirmStreet(activity, 0);
        confirmStreet(activity, 2);
        // A second activity is built, so the entries must come from stored data rather than from
        // the first instance.
        activity.finish();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddressSearchTest.chooseSearchOption(activity, 0);
        AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
        ArrayList<String> items = PoiSearchTest.items(history);
        assertEquals(2, items.size());
        // Each entry is the name, a newline and a yyyy-MM-dd HH:mm:ss time. Main Street was
        // confirmed last, so it is listed first.
        assertTrue(items.get(0).matches("Main Street\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(items.get(1).startsWith("Elm Road (Northside)\n"));

        // Entry 1 is Elm Road, so the map must move to street 11's coordinates, 52.12, 4.22.
        shadowOf(history).clickOnItem(1);
        LatLong centre = activity.mapViewPositions.get(0).getCenter();
        assertEquals(52.12, centre.latitude, 1e-6);
        assertEquals(4.22, centre.longitude, 1e-6);
    }
}
