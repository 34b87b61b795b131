/*
 * Checks startup with and without the test town map. With TestMaps installed, the map file is
 * opened with the box TestMaps wrote, its tile layer is added to the first map view and the view
 * is centred at 52.1, 4.2. That point is both the middle of the box and Springfield's position.
 * Without the map, a toast beginning "No town map" is shown and the activity keeps running.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.*;


import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.reader.MapFile;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheTownMap() throws Exception {
        TestMaps.install(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The current map's extra holds the base name shared by the .map and .smdb files.
        assertEquals("mapyourtown", activity.currentMap.extra);
        MapFile mapFile = (MapFile) activity.mapDataStore;
        assertEquals(TestMaps.MIN_LAT, mapFile.boundingBox().minLatitude, 1e-6);
        assertEquals(TestMaps.MAX_LON, mapFile.boundingBox().maxLongitude, 1e-6);
        assertTrue(activity.layerManagers.get(0).getLayers().contains(activity.tileRendererLayer));
        LatLong centre = activity.mapViewPositions.get(0).getCenter();
        assertEquals(52.1, centre.latitude, 1e-3);
        assertEquals(4.2, centre.longitude, 1e-3);
    }

    @Test
    public void startWithoutAMapShowsAMessageAndStaysOpen() {
        // TestMaps.install is not called here, so the map folder has no town map.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activity.currentMap);
        assertFalse(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No town map"));
    }
}
