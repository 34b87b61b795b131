/*
 * The start of the app: shows the town's map from "<map id>.map" in the map folder, with an options
 * menu for the search (history, address, POI), the settings and the device's position. The fields
 * below are shared with the search listeners: currentMap is the open map, searchMap the map the
 * address dialog searches, and selectedCity, selectedStreet and selectedBuilding the chosen city,
 * street and building. cityPickerOpen, streetPickerOpen and buildingPickerOpen mark the city,
 * street and building pickers as open, and cityDialog, streetDialog and buildingDialog hold them.
 */
package org.prirerel.mapyourtown;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import data.AppSettings;
import data.VisitRecord;
import u2.FavoritesStore;
import x2.ResourceIds;

/**
 * Each location callback of the overlay ends in updateGpsStatus, so the status line is rebuilt
 * after every location, provider, satellite or connection change.
 */
public class MainActivity extends Activity implements LocationOverlay.LocationOverlayListener {
    private static final int MENU_SEARCH = 1;
    private static final int MENU_SETTINGS = 2;
    private static final int MENU_LOCATION = 3;
    /**
     * This has the same value as MENU_SEARCH, but the two are compared in different callbacks and
     * never meet.
     */
    private static final int REQUEST_LOCATION = 1;

    AppSettings currentMap;
    AppSettings searchMap;
    AppSettings selectedCity;
    AppSettings selectedStreet;
    AppSettings selectedBuilding;
    ArrayList poiCategories;
    boolean addressDialogOpen;
    boolean poiCategoriesOpen;
    boolean poiListOpen;
    boolean cityPickerOpen;
    boolean buildingPickerOpen;
    boolean streetPickerOpen;
    AlertDialog cityDialog;
    AlertDialog buildingDialog;
    AlertDialog streetDialog;
    int searchLength;
    /** There is no ad service: this stays null. */
    View adView;
    MapView mapView;
    /**
     * Each list holds one entry, for the single map view. Other methods reach that view's layer
     * manager and position through get(0).
     */
    final ArrayList<LayerManager> layerManagers = new ArrayList<>();
    final ArrayList<MapViewPosition> mapViewPositions = new ArrayList<>();
    TileRendererLayer tileRendererLayer;
    TileCache tileCache;
    MapDataStore mapDataStore;
    Bitmap balloonBitmap;
    FavoritesStore favoritesStore;

    LocationOverlay locationOverlay;
    boolean myLocation;
    Location lastLocation;
    TextView gpsStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mapsforge graphic factory must exist before any map view or mapsforge bitmap is
        // made, so it is created first.
        AndroidGraphicFactory.createInstance(getApplication());
        // The store must be loaded before getMapDirectory is called, because that method reads
        // favoritesStore.storagePath.
        loadFavorites();

        mapView = new MapView(this);
        gpsStatusView = new TextView(this);
        gpsStatusView.setBackgroundColor(0xCCFFFFFF);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(mapView);
        // The status text lies across the bottom of the map at full width. Its background is white
        // with 0xCC alpha, so it is partly see-through.
        layout.addView(gpsStatusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(layout);

        ArrayList maps = PlaceSearch.listMapCities(getMapDirectory(), TownMapApplication.appPackageName());
        // With no map, only a toast naming the folder is shown and setup stops. currentMap,
        // tileCache, mapDataStore and locationOverlay then stay null; the search menu and the
        // permission result check for this.
        if (maps.isEmpty()) {
            try {
                Toast.makeText(this, getString(ResourceIds.stringId("no_map"), getMapDirectory().getPath()), Toast.LENGTH_LONG).show();
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }
            return;
        }
        currentMap = (AppSettings) maps.get(0);

        layerManagers.add(mapView.getLayerManager());
        mapViewPositions.add((MapViewPosition) mapView.getModel().mapViewPosition);
        tileCache = AndroidUtil.createTileCache(this, "mapcache", mapView.getModel().displayModel.getTileSize(),
                1f, mapView.getModel().frameBufferModel.getOverdrawFactor());
        // The map id kept in extra names the file: an id of "town" opens "town.map" in the map
        // folder.
        MapFile mapFile = new MapFile(new File(getMapDirectory(), currentMap.extra + ".map"));
        mapDataStore = mapFile;
        // The layer is opaque (not transparent) and draws labels.
        tileRendererLayer = createTileLayer(tileCache, mapViewPositions.get(0), mapDataStore, createRenderTheme(), false, true);
        layerManagers.get(0).getLayers().add(tileRendererLayer);

        LatLong start = mapFile.startPosition();
        Byte zoom = mapFile.startZoomLevel();
        // The view starts at the file's stored start position and zoom. If either is missing, it
        // falls back to the centre of the bounding box or zoom 14.
        mapViewPositions.get(0).setMapPosition(new MapPosition(start != null ? start : mapFile.boundingBox().getCenterPoint(),
                zoom != null ? zoom : (byte) 14));

        // When the permission is already granted, the overlay is built now. Otherwise
        // onRequestPermissionsResult builds it after the user grants.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            createLocationOverlay();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, fine location, is checked. The overlay is not built twice, and it
        // is not built when no map was opened.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && locationOverlay == null && mapDataStore != null) {
            createLocationOverlay();
        }
    }

    private void createLocationOverlay() {
        try {
            // If the marker drawable is missing, no overlay is made and the location menu item
            // does nothing.
            Bitmap marker = AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(ResourceIds.drawableId("location_marker")));
            // The cast holds because onCreate only ever sets mapDataStore to a MapFile.
            locationOverlay = new LocationOverlay(this, mapViewPositions.get(0), marker, (MapFile) mapDataStore);
            layerManagers.get(0).getLayers().add(locationOverlay);
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
        }
    }

    File getMapDirectory() {
        return new File(favoritesStore.storagePath);
    }

    void loadFavorites() {
        favoritesStore = FavoritesStore.load(this);
    }

    void purgeTileCache() {
        // tileCache is null when no map was found, so this must only be called after a map has
        // opened.
        tileCache.purge();
    }

    XmlRenderTheme createRenderTheme() {
        return InternalRenderTheme.DEFAULT;
    }

    TileRendererLayer createTileLayer(TileCache tileCache, MapViewPosition mapViewPosition, MapDataStore mapDataStore,
                                      XmlRenderTheme renderTheme, boolean isTransparent, boolean renderLabels) {
        return AndroidUtil.createTileRendererLayer(tileCache, mapViewPosition, mapDataStore, renderTheme, isTransparent, renderLabels, false);
    }

    /**
     * If the resource is missing, the name itself is returned, so the menu still shows text such
     * as "Search".
     */
    private String string(String name) {
        try {
            return getResources().getString(ResourceIds.stringId(name));
        } catch (ResourceIds.ResourceNotFoundException e) {
            e.printStackTrace();
            return name;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, string("Search"));
        menu.add(Menu.NONE, MENU_LOCATION, Menu.NONE, string("my_location")).setCheckable(true);
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, string("settings"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SEARCH:
                if (currentMap != null) {
                    // SearchOptionClickListener receives the same array the dialog shows, so the
                    // entries and their order must match what it expects.
                    String[] options = {string("history"), string("SearchStreet"), string("SearchPOI")};
                    new AlertDialog.Builder(this).setItems(options, new SearchOptionClickListener(this, options)).show();
                }
                return true;
            case MENU_SETTINGS:
                startActivity(new Intent(this, QuickPrefsActivity.class));
                return true;
            case MENU_LOCATION:
                if (locationOverlay != null) {
                    // Each tap flips tracking and following together. Turning it on enables the
                    // overlay; turning it off stops updates. The status line is then refreshed,
                    // and it is empty when tracking is off.
                    myLocation = !myLocation;
                    item.setChecked(myLocation);
                    locationOverlay.setTracking(myLocation);
                    locationOverlay.setFollowLocation(myLocation);
                    if (myLocation) {
                        locationOverlay.setEnabled(true);
                    } else {
                        locationOverlay.stopLocationUpdates();
                    }
                    updateGpsStatus();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Lists the recorded places, newest first; picking one centres the map on it. */
    void showFavorites() {
        // The store's list is copied before reversing so its own insertion order stays intact.
        // Reversing puts the last added record first.
        final ArrayList<VisitRecord> records = new ArrayList<>(favoritesStore.records);
        Collections.reverse(records);
        String[] items = new String[records.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = records.get(i).name + "\n" + records.get(i).visitedAt;
        }
        new AlertDialog.Builder(this).setTitle(string("history")).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The click reads the copied list, so its indexes match the rows shown even if the
                // store changes later.
                mapViewPositions.get(0).setCenter(new LatLong(records.get(which).latitude, records.get(which).longitude));
            }
        }).show();
    }

    /**
     * Lists the POIs of one category, nearest first from the device's position (or the map's
     * centre without a fix), with their distance; picking one centres the map on it.
     */
    void searchPois(int category) {
        // Distances are measured from the last fix when there is one, otherwise from the centre of
        // the map view.
        LatLong centre = lastLocation != null ? LocationOverlay.toLatLong(lastLocation) : mapViewPositions.get(0).getCenter();
        // The visible area bounds the query, so only POIs on screen are listed.
        BoundingBox box = mapView.getBoundingBox();
        final ArrayList<AppSettings> pois = PlaceSearch.findPoisByType(getMapDirectory(), centre.latitude, centre.longitude, currentMap.extra,
                getResources().getConfiguration().locale.getLanguage(), category, box.maxLatitude, box.minLatitude, box.maxLongitude, box.minLongitude);
        Collections.sort(pois, new Comparator<AppSettings>() {
            @Override
            public int compare(AppSettings a, AppSettings b) {
                return Double.compare(a.distance, b.distance);
            }
        });
        DecimalFormat df = new DecimalFormat("0.00");
        String[] items = new String[pois.size()];
        for (int i = 0; i < items.length; i++) {
            // The distance is divided by 1000 and shown with two decimals: 1234.5 becomes "1.23",
            // followed by the kilometer_value string.
            items[i] = pois.get(i).name + ", " + df.format(pois.get(i).distance / 1000) + " " + string("kilometer_value");
        }
        // The flag is cleared in onDismiss, so it stays true until the list closes, whether by a
        // pick, Back or an outside tap.
        poiListOpen = true;
        new AlertDialog.Builder(this).setTitle(string("SearchPOI")).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mapViewPositions.get(0).setCenter(new LatLong(pois.get(which).latitude, pois.get(which).longitude));
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                poiListOpen = false;
            }
        }).show();
    }

    /** The POI categories' list: each name with its icon, when it has one. */
    class IconArrayAdapter extends ArrayAdapter<String> {
        /**
         * Holds drawable ids matched by position to the names, so the array must be at least as
         * long as the names. An entry of 0 draws no icon.
         */
        final Integer[] icons;

        IconArrayAdapter(Context context, String[] names, Integer[] icons) {
            super(context, android.R.layout.select_dialog_item, android.R.id.text1, names);
            this.icons = icons;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
            view.setCompoundDrawablePadding(16);
            return view;
        }
    }

    void updateGpsStatus() {
        if (locationOverlay != null) {
            // For example, 5 used of 9 satellites at 12 km/h reads "<status>  5/9  12 km/h". The
            // line is blank while tracking is off.
            gpsStatusView.setText(myLocation ? locationOverlay.getGpsStatusText() + "  " + locationOverlay.getUsedSatelliteCount() + "/"
                    + locationOverlay.getSatelliteCount() + "  " + locationOverlay.getSpeedKmh() + " km/h" : "");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Kept for searchPois, which measures POI distances from it.
        lastLocation = location;
        updateGpsStatus();
    }

    @Override
    public void onProviderDisabled(String provider) {
        updateGpsStatus();
    }

    @Override
    public void onProviderEnabled(String provider) {
        updateGpsStatus();
    }

    @Override
    public void onGpsChanged() {
        updateGpsStatus();
    }

    @Override
    public void onSatellitesUpdated() {
        updateGpsStatus();
    }

    @Override
    public void onConnectionStateChanged(boolean connectionSuspended) {
        updateGpsStatus();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The folder in use is remembered before the store is reloaded. If settings changed it,
        // the activity is recreated so onCreate reopens the maps from the new folder.
        File openedDirectory = getMapDirectory();
        loadFavorites();
        if (!openedDirectory.equals(getMapDirectory())) {
            recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // myLocation can only be turned on through the menu, which requires locationOverlay, so
        // this never touches a null overlay.
        if (myLocation) {
            locationOverlay.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        // Updates stop on every pause. onResume turns them back on only when tracking is on.
        if (locationOverlay != null) {
            locationOverlay.stopLocationUpdates();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (locationOverlay != null) {
            locationOverlay.stopLocationUpdates();
        }
        mapView.destroyAll();
        // Called after the map view has released its layers, so the shared bitmap cache is not
        // cleared while the view still uses it.
        AndroidGraphicFactory.clearResourceMemoryCache();
        super.onDestroy();
    }
}
