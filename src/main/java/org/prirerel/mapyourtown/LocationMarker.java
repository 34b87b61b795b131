/*
 * The device's position: its bitmap drawn centred on latLong and turned by bearing (degrees,
 * clockwise).
 */
package org.prirerel.mapyourtown;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * Drawing is overridden so the bitmap can be rotated. draw reads this class's own latLong field,
 * not the base marker's position, and the constructor sets both to the same point.
 */
class LocationMarker extends Marker {
    LatLong latLong;
    /**
     * Defaults to 0, which draws the bitmap unrotated.
     */
    float bearing;

    LocationMarker(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        this.latLong = latLong;
    }

    @Override
    public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        Bitmap bitmap = getBitmap();
        if (latLong == null || bitmap == null || bitmap.isDestroyed()) {
            return;
        }
        // The position is converted to pixels on the whole world map at this zoom, then the
        // top-left corner is subtracted to give canvas coordinates. For example, a tile size of
        // 256 at zoom 14 gives a map 256 × 2^14 = 4,194,304 pixels wide.
        long mapSize = MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize());
        double pixelX = MercatorProjection.longitudeToPixelX(latLong.longitude, mapSize);
        double pixelY = MercatorProjection.latitudeToPixelY(latLong.latitude, mapSize);
        // Subtracting half the width and half the height centres the bitmap on the point; the
        // marker's offsets then shift it.
        float left = (float) (pixelX - topLeftPoint.x - bitmap.getWidth() / 2.0 + getHorizontalOffset());
        float top = (float) (pixelY - topLeftPoint.y - bitmap.getHeight() / 2.0 + getVerticalOffset());
        Matrix matrix = AndroidGraphicFactory.INSTANCE.createMatrix();
        matrix.translate(left, top);
        // Bearing is held in degrees and converted to radians here. The pivot is half the width
        // and half the height, so the bitmap turns about its own centre and stays on the point; a
        // bearing of 90 gives a quarter turn clockwise.
        matrix.rotate((float) Math.toRadians(bearing), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        canvas.drawBitmap(bitmap, matrix);
    }
}
