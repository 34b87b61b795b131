/*
 * Pushes GNSS status and location reports through Robolectric's LocationManager shadow into the
 * activity's LocationOverlay. It checks the marker, accuracy circle, map centre, status text and
 * the overlay's choice between two locations. Setup grants fine location, enables the GPS and
 * network providers, starts the activity, clicks menu item 3 and reports one satellite. Private
 * overlay fields are read by reflection. Because the map moves by animation, centreAfterAnimation
 * sleeps a real second before reading the centre.
 */
package org.prirerel.mapyourtown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.overlay.Circle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    LocationOverlay overlay;
    ShadowLocationManager locationManager;

    /**
     * Permission and providers are set before the activity is built, so they are in place when it
     * starts.
     */
    @Before
    public void startWithMyLocationOn() throws Exception {
        TestMaps.install(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        overlay = activity.locationOverlay;
        assertTrue(activity.layerManagers.get(0).getLayers().contains(overlay));
        shadowOf(activity).clickMenuItem(3);
        // one satellite, used in the fix
        locationManager.simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 45, 90, true, true, true, false, 0, false, 0).build());
        AddressSearchTest.idle();
    }

    /**
     * Only the time differs between locations in a test; it is the value the age rules in
     * chooseBetterLocation compare. Elapsed realtime is always stamped with the current clock.
     */
    static Location fix(String provider, double latitude, double longitude, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    void simulate(Location location) {
        locationManager.simulateLocation(location);
        AddressSearchTest.idle();
    }

    /**
     * Reads a private LocationOverlay field by name from the overlay under test.
     */
    Object field(String name) throws Exception {
        Field field = LocationOverlay.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(overlay);
    }

    /**
     * Waits on the real clock rather than idling the looper, and relies on the animation finishing
     * within that second.
     */
    LatLong centreAfterAnimation() throws InterruptedException {
        Thread.sleep(1000);
        return activity.mapViewPositions.get(0).getCenter();
    }

    @Test
    public void aGoodGpsFixMovesMarkerCircleAndMapAndAWorseOneIsIgnored() throws Exception {
        long now = System.currentTimeMillis();
        // An 8 m GPS location inside the map moves the marker, the circle (radius 8) and the map.
        // "1/1" reflects the one satellite from setup, which is used in the position.
        simulate(fix("gps", 52.15, 4.35, 8, now));
        assertEquals(new LatLong(52.15, 4.35), ((LocationMarker) field("marker")).latLong);
        Circle circle = (Circle) field("accuracyCircle");
        assertEquals(new LatLong(52.15, 4.35), circle.getPosition());
        assertEquals(8, circle.getRadius(), 0);
        LatLong centre = centreAfterAnimation();
        assertEquals(52.15, centre.latitude, 1e-4);
        assertEquals(4.35, centre.longitude, 1e-4);
        assertTrue(activity.gpsStatusView.getText().toString().startsWith("GPS: good  1/1"));

        // One second newer, 300 m instead of 8 m and from the other provider, so it is rejected
        // and the marker stays put.
        simulate(fix("network", 52.05, 4.05, 300, now + 1000));
        assertEquals(52.15, overlay.getLatitude(), 0);
        assertEquals(new LatLong(52.15, 4.35), ((LocationMarker) field("marker")).latLong);
    }

    @Test
    public void aFixAfterPauseAndResumeStillMovesTheMarker() throws Exception {
        // Passing through onPause and onResume must leave location updates reaching the marker.
        controller.pause().resume();
        simulate(fix("gps", 52.15, 4.35, 8, System.currentTimeMillis()));
        assertEquals(new LatLong(52.15, 4.35), ((LocationMarker) field("marker")).latLong);
    }

    @Test
    public void satelliteReportsNoLongerReachTheOverlayOnceTheActivityIsDestroyed() {
        controller.pause().stop().destroy();
        // After destroy, an empty satellite report must not replace the count of 1 from setup.
        locationManager.simulateGnssStatus(new GnssStatus.Builder().build());
        AddressSearchTest.idle();
        assertEquals(1, overlay.getSatelliteCount());
    }

    @Test
    public void aFixOutsideTheMapOrTooRoughDoesNotMoveTheMapAndTheCircleStopsAt40m() throws Exception {
        LatLong start = activity.mapViewPositions.get(0).getCenter();
        long now = System.currentTimeMillis();
        // 48.85, 2.35 lies outside the TestMaps box (52.0–52.2, 4.0–4.4). The overlay records it,
        // but the map is not moved.
        simulate(fix("gps", 48.85, 2.35, 5, now));
        assertEquals(start, centreAfterAnimation());
        assertEquals(48.85, overlay.getLatitude(), 0);

        // 61 s newer, so it is taken despite 55 m; that is too rough to move the map, and the
        // drawn radius is capped at 40.
        simulate(fix("gps", 52.15, 4.35, 55, now + 61000));
        assertEquals(start, centreAfterAnimation());
        assertEquals(40, ((Circle) field("accuracyCircle")).getRadius(), 0);
    }

    @Test
    public void gpsStatusTextFollowsTheAccuracy() {
        long now = System.currentTimeMillis();
        String[] expected = {"GPS: good", "GPS: fair", "GPS: bad", "GPS: unusable"};
        // Worked boundaries: 10 m gives good, 30 fair, 100 still bad and 101 unusable.
        float[] accuracies = {10, 30, 100, 101};
        for (int i = 0; i < expected.length; i++) {
            // each fix newer by more than a minute, so it is taken whatever its accuracy
            simulate(fix("gps", 52.1, 4.2, accuracies[i], now + i * 61000L));
            assertEquals(expected[i], overlay.getGpsStatusText());
        }
        // A second click on item 3 clears the status text.
        shadowOf(activity).clickMenuItem(3);
        assertEquals("", activity.gpsStatusView.getText().toString());
    }

    @Test
    public void chooseBetterLocationWeighsAgeThenAccuracyThenProvider() {
        long now = System.currentTimeMillis();
        Location best = fix("gps", 52.1, 4.2, 20, now);
        Location newerByMinutes = fix("network", 52.1, 4.2, 500, now + 90000);
        Location olderByMinutes = fix("gps", 52.1, 4.2, 1, now - 70000);
        Location moreAccurate = fix("network", 52.1, 4.2, 8, now - 1000);
        Location newerRougherSameProvider = fix("gps", 52.1, 4.2, 30, now + 1000);
        Location newerRougherOtherProvider = fix("network", 52.1, 4.2, 30, now + 1000);
        Location newerMuchRougherSameProvider = fix("gps", 52.1, 4.2, 200, now + 1000);
        // The cases go by age first. 90 s newer wins despite 500 m, and 70 s older loses despite 1
        // m. Within a minute, being more accurate wins (8 vs 20 m). Slightly rougher (30 vs 20 m)
        // wins only from the same provider, much rougher (200 m) never wins, and a null candidate
        // keeps the current location.
        assertSame(newerByMinutes, overlay.chooseBetterLocation(newerByMinutes, best));
        assertSame(best, overlay.chooseBetterLocation(olderByMinutes, best));
        assertSame(moreAccurate, overlay.chooseBetterLocation(moreAccurate, best));
        assertSame(newerRougherSameProvider, overlay.chooseBetterLocation(newerRougherSameProvider, best));
        assertSame(best, overlay.chooseBetterLocation(newerRougherOtherProvider, best));
        assertSame(best, overlay.chooseBetterLocation(newerMuchRougherSameProvider, best));
        assertSame(best, overlay.chooseBetterLocation(null, best));
    }
}
