/*
 * Part of the Google Play services maps stand-in (no counterpart in the real API): the plain view
 * that the map fragments show. It draws the GoogleMap's lines and markers on a plain ground in the
 * Web Mercator projection (at zoom z the world is 256 * 2^z dp wide), the open info window and,
 * when enabled, two zoom buttons; a tap hits the zoom buttons, a marker or the map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

final class MapSurface extends View {
    static final float TILE_DP = 256f;
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.dp = context.getResources().getDisplayMetrics().density;
        map.setSurface(this);
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    private double scale() {
        return TILE_DP * dp * Math.pow(2, map.camera.zoom);
    }

    private float screenX(LatLng point) {
        return (float) (getWidth() / 2.0 + (worldX(point.longitude) - worldX(map.camera.target.longitude)) * scale());
    }

    private float screenY(LatLng point) {
        return (float) (getHeight() / 2.0 + (worldY(point.latitude) - worldY(map.camera.target.latitude)) * scale());
    }

    private LatLng pointAt(float x, float y) {
        LatLng centre = map.camera.target;
        return new LatLng(latitude(worldY(centre.latitude) + (y - getHeight() / 2.0) / scale()),
                longitude(worldX(centre.longitude) + (x - getWidth() / 2.0) / scale()));
    }

    private Drawable icon(Marker marker) {
        if (marker.getIcon() == null) {
            return null;
        }
        try {
            return getContext().getResources().getDrawable(marker.getIcon().getResourceId());
        } catch (Resources.NotFoundException missing) {
            return null;
        }
    }

    /** Where the marker's image sits: its bottom centre on the position. */
    private Rect markerBounds(Marker marker, Drawable icon) {
        int width = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (20 * dp);
        int height = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (20 * dp);
        int x = (int) screenX(marker.getPosition());
        int y = (int) screenY(marker.getPosition());
        return new Rect(x - width / 2, y - height, x - width / 2 + width, y);
    }

    private RectF zoomButton(boolean zoomIn) {
        float size = 40 * dp;
        float right = getWidth() - 8 * dp;
        float bottom = getHeight() - 8 * dp - (zoomIn ? size : 0);
        return new RectF(right - size, bottom - size, right, bottom);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (width > 0 && height > 0) {
            map.onSurfaceSized();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map.mapType != 0) {
            // Only a flat colour for any map type, whereas Play services draw map tiles.
            canvas.drawColor(0xffe8e4d8);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : map.polylines) {
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                if (path.isEmpty()) {
                    path.moveTo(screenX(point), screenY(point));
                } else {
                    path.lineTo(screenX(point), screenY(point));
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(14 * dp);
        Marker open = null;
        for (Marker marker : map.markers) {
            Drawable icon = icon(marker);
            Rect bounds = markerBounds(marker, icon);
            if (icon != null) {
                icon.setBounds(bounds);
                icon.draw(canvas);
            } else {
                paint.setColor(0xffd0021b);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, paint);
            }
            if (marker.isInfoWindowShown()) {
                open = marker;
            }
        }
        if (open != null) {
            drawInfoWindow(canvas, open, markerBounds(open, icon(open)));
        }
        if (map.uiSettings.isZoomControlsEnabled()) {
            drawButton(canvas, zoomButton(true), "+");
            drawButton(canvas, zoomButton(false), "-");
        }
    }

    private void drawInfoWindow(Canvas canvas, Marker marker, Rect anchor) {
        String title = marker.getTitle() != null ? marker.getTitle() : "";
        String snippet = marker.getSnippet();
        float line = 18 * dp;
        float width = Math.max(paint.measureText(title), snippet != null ? paint.measureText(snippet) : 0) + 16 * dp;
        float height = (snippet != null ? 2 : 1) * line + 8 * dp;
        RectF box = new RectF(anchor.exactCenterX() - width / 2, anchor.top - height - 4 * dp,
                anchor.exactCenterX() + width / 2, anchor.top - 4 * dp);
        paint.setColor(0xffffffff);
        canvas.drawRoundRect(box, 4 * dp, 4 * dp, paint);
        paint.setColor(0xff202020);
        canvas.drawText(title, box.left + 8 * dp, box.top + line, paint);
        if (snippet != null) {
            paint.setColor(0xff606060);
            canvas.drawText(snippet, box.left + 8 * dp, box.top + 2 * line, paint);
        }
    }

    private void drawButton(Canvas canvas, RectF box, String label) {
        paint.setColor(0xf0ffffff);
        canvas.drawRect(box, paint);
        paint.setColor(0xff404040);
        canvas.drawText(label, box.centerX() - paint.measureText(label) / 2, box.centerY() + 5 * dp, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled: unlike the Play services map, dragging or pinching never moves
        // the camera.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (map.uiSettings.isZoomControlsEnabled()) {
            if (zoomButton(true).contains(x, y)) {
                map.zoomBy(1f);
                return true;
            }
            if (zoomButton(false).contains(x, y)) {
                map.zoomBy(-1f);
                return true;
            }
        }
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (markerBounds(marker, icon(marker)).contains((int) x, (int) y)) {
                map.performMarkerClick(marker);
                return true;
            }
        }
        map.performMapClick(pointAt(x, y));
        return true;
    }
}
