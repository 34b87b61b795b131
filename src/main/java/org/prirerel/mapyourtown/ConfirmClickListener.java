/*
 * Applies the finished search when confirm is pressed. It closes the search dialog and rebuilds
 * the map layer if a different region was chosen. It then centres the map on the deepest selection
 * and stores it as a visit in favoritesStore. The selections are read from mainActivity:
 * selectedBuilding is checked first, then selectedStreet, then selectedCity. The city, street and
 * building item listeners fill these fields, so a building wins over its street and a street wins
 * over its city. Only the building case also adds a text balloon marker to the first layer
 * manager.
 */
package org.prirerel.mapyourtown;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;

import data.VisitRecord;
import x2.ResourceIds;

class ConfirmClickListener implements
        android.view.View.OnClickListener {
    final SearchOptionClickListener searchOptionClickListener;
    final Dialog dialog;
    ConfirmClickListener(SearchOptionClickListener searchOptionClickListener, Dialog dialog) {
        this.searchOptionClickListener = searchOptionClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        // The dialog is dismissed before any map work, so it is closed even if a later step
        // throws.
        dialog.dismiss();

        // Rebuild the tile layer at the same position when another region was selected
        if (!searchOptionClickListener.mainActivity.searchMap.extra.equals(searchOptionClickListener.mainActivity.currentMap.extra)) {
            // The old renderer's index is read before it is removed, so the new renderer can go
            // back into the same slot and keep its drawing order relative to markers and other
            // layers.
            int index = searchOptionClickListener.mainActivity.layerManagers.get(0).getLayers().indexOf(searchOptionClickListener.mainActivity.tileRendererLayer);

            searchOptionClickListener.mainActivity.layerManagers.get(0).getLayers().remove(searchOptionClickListener.mainActivity.tileRendererLayer);

            // The cache is purged after the old layer leaves the list and before the new layer is
            // created.
            searchOptionClickListener.mainActivity.purgeTileCache();

            // The new renderer reuses the first map view position and the same tile cache and data
            // store, so the view stays where it was and only the rendering is redone.
            searchOptionClickListener.mainActivity.tileRendererLayer = searchOptionClickListener.mainActivity.createTileLayer(searchOptionClickListener.mainActivity.tileCache,searchOptionClickListener.mainActivity.mapViewPositions.get(0),searchOptionClickListener.mainActivity.mapDataStore,searchOptionClickListener.mainActivity.createRenderTheme(), false, true);
            searchOptionClickListener.mainActivity.layerManagers.get(0).getLayers().add(index, searchOptionClickListener.mainActivity.tileRendererLayer);

            // currentMap is replaced only after the layer is rebuilt. This makes the region check
            // above false on the next confirm until another region is chosen. Favorites are
            // reloaded afterwards so they load with the new settings.
            searchOptionClickListener.mainActivity.currentMap = searchOptionClickListener.mainActivity.searchMap;
            searchOptionClickListener.mainActivity.loadFavorites();
        }

        if (searchOptionClickListener.mainActivity.selectedBuilding != null) {
            // Zoom depends on depth: 18 for a building, 17 for a street and 12 for a city. For
            // example, a building at latitude 52.1 and longitude 4.3 is shown at zoom 18, centred
            // on that point.
            MapPosition mapPositionBalloonNew = new MapPosition(new LatLong(searchOptionClickListener.mainActivity.selectedBuilding.latitude, searchOptionClickListener.mainActivity.selectedBuilding.longitude), (byte) 18);
            searchOptionClickListener.mainActivity.mapView.getModel().mapViewPosition.setMapPosition(mapPositionBalloonNew);

            TextView textViewBalloon = new TextView(searchOptionClickListener.mainActivity);
            Drawable drawable;
            try {
                drawable = searchOptionClickListener.mainActivity.getResources().getDrawable(ResourceIds.drawableId("balloon_overlay_unfocused"));
                // If the drawable cannot be resolved, the balloon keeps the TextView's default
                // background and is still drawn.
                BitmapUtil.setBackground(textViewBalloon, drawable);
            } catch (ResourceIds.ResourceNotFoundException e) {
                e.printStackTrace();
            }

            textViewBalloon.setGravity(Gravity.CENTER);
            textViewBalloon.setMaxEms(20);
            textViewBalloon.setTextSize(15);
            textViewBalloon.setTextColor(Color.BLACK);
            // The label joins the street name and the building name; for example, street "Main St"
            // and building "12" give "Main St, 12". This branch also reads selectedStreet, so it
            // expects the building to have been picked under a chosen street.
            textViewBalloon.setText(searchOptionClickListener.mainActivity.selectedStreet.name + ", " + searchOptionClickListener.mainActivity.selectedBuilding.name);

            // The TextView is drawn into a bitmap kept on mainActivity. Its reference count is
            // raised so the bitmap stays alive while the marker uses it.
            searchOptionClickListener.mainActivity.balloonBitmap = BitmapUtil.toBitmap(searchOptionClickListener.mainActivity, textViewBalloon);
            searchOptionClickListener.mainActivity.balloonBitmap.incrementRefCount();

            // A vertical offset of minus half the bitmap height lifts the balloon so its bottom
            // edge sits on the point; for example, a 60-pixel-tall balloon is shifted 30 pixels
            // up.
            SelectionBalloonMarker selectMarker = new SelectionBalloonMarker(this, mapPositionBalloonNew.latLong, searchOptionClickListener.mainActivity.balloonBitmap,
                    0, -searchOptionClickListener.mainActivity.balloonBitmap.getHeight() / 2);
            searchOptionClickListener.mainActivity.layerManagers.get(0).getLayers().add(selectMarker);

            // Every confirm adds a new record with type 1 and the current local time formatted as
            // yyyy-MM-dd HH:mm:ss, for example "2000-01-31 08:05:09". All three branches build the
            // record the same way and differ only in the name and coordinates.
            VisitRecord visitRecord = new VisitRecord();
            visitRecord.setName(searchOptionClickListener.mainActivity.selectedStreet.name + ", " + searchOptionClickListener.mainActivity.selectedBuilding.name);
            visitRecord.setLatitude(searchOptionClickListener.mainActivity.selectedBuilding.latitude);
            visitRecord.setLongitude(searchOptionClickListener.mainActivity.selectedBuilding.longitude);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            visitRecord.setVisitedAt(sdf.format(new Date()));
            visitRecord.setType(1);
            searchOptionClickListener.mainActivity.favoritesStore.add(searchOptionClickListener.mainActivity, visitRecord);
        } else if (searchOptionClickListener.mainActivity.selectedStreet != null) {
            MapPosition mapPositionNew = new MapPosition(new LatLong(searchOptionClickListener.mainActivity.selectedStreet.latitude, searchOptionClickListener.mainActivity.selectedStreet.longitude), (byte)17);
            searchOptionClickListener.mainActivity.mapView.getModel().mapViewPosition.setMapPosition(mapPositionNew);

            VisitRecord visitRecord = new VisitRecord();
            visitRecord.setName(searchOptionClickListener.mainActivity.selectedStreet.name);
            visitRecord.setLatitude(searchOptionClickListener.mainActivity.selectedStreet.latitude);
            visitRecord.setLongitude(searchOptionClickListener.mainActivity.selectedStreet.longitude);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            visitRecord.setVisitedAt(sdf.format(new Date()));
            visitRecord.setType(1);
            searchOptionClickListener.mainActivity.favoritesStore.add(searchOptionClickListener.mainActivity, visitRecord);
        } else if (searchOptionClickListener.mainActivity.selectedCity != null) {
            MapPosition mapPositionNew = new MapPosition(new LatLong(searchOptionClickListener.mainActivity.selectedCity.latitude, searchOptionClickListener.mainActivity.selectedCity.longitude), (byte) 12);

            VisitRecord visitRecord = new VisitRecord();
            visitRecord.setName(searchOptionClickListener.mainActivity.selectedCity.name);
            visitRecord.setLatitude(searchOptionClickListener.mainActivity.selectedCity.latitude);
            visitRecord.setLongitude(searchOptionClickListener.mainActivity.selectedCity.longitude);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            visitRecord.setVisitedAt(sdf.format(new Date()));
            visitRecord.setType(1);
            searchOptionClickListener.mainActivity.favoritesStore.add(searchOptionClickListener.mainActivity, visitRecord);

            searchOptionClickListener.mainActivity.mapView.getModel().mapViewPosition.setMapPosition(mapPositionNew);
        }
    }
}
