/*
 * The balloon that names the building chosen in the address search, drawn above its position.
 */
package org.prirerel.mapyourtown;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.overlay.Marker;

class SelectionBalloonMarker extends Marker {
    final ConfirmClickListener confirmClickListener;

    SelectionBalloonMarker(ConfirmClickListener confirmClickListener, LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        this.confirmClickListener = confirmClickListener;
    }
}
