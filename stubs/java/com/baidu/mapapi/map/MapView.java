/*
 * Stand-in for the Baidu map SDK's MapView: a plain FrameLayout that renders its BaiduMap with a
 * Web Mercator projection around the map status centre. No map tiles: markers are drawn as their
 * icons (anchored at the bottom centre, in z order) and the info window's view is a child placed
 * above its point. A tap on a marker goes to the marker click listener; dragging a draggable marker
 * moves it and goes to the drag listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the SDK's MapView, which pans and zooms under finger gestures, this view moves only when
 * code calls BaiduMap.setMapStatus. Touches here serve only markers.
 */
public class MapView extends FrameLayout {

    private static final int DEFAULT_ICON_SIZE = 48;

    private final BaiduMap map = new BaiduMap(this);
    private final Map<Integer, Drawable> icons = new HashMap<Integer, Drawable>();
    private InfoWindow infoWindow;
    private Marker touched;
    private boolean dragging;
    private float downX;
    private float downY;
    private float[] grab;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFE8E4D8);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in draws no zoom buttons, so there is nothing to show or hide. */
    public void showZoomControls(boolean show) {
    }

    /** Nothing to resume: the stand-in keeps no rendering thread. */
    public void onResume() {
    }

    /** Nothing to pause: the stand-in keeps no rendering thread. */
    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
        icons.clear();
    }

    void redraw() {
        requestLayout();
        invalidate();
    }

    void showInfoWindow(InfoWindow window) {
        if (infoWindow != null) {
            removeView(infoWindow.view);
        }
        infoWindow = window;
        if (window != null) {
            if (window.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.view.getParent()).removeView(window.view);
            }
            addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        redraw();
    }

    private double worldSize() {
        return 256 * Math.pow(2, map.getMapStatus().zoom);
    }

    private double[] world(LatLng point) {
        double size = worldSize();
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[]{(point.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private float[] toScreen(LatLng point) {
        double[] centre = world(map.getMapStatus().target);
        double[] p = world(point);
        return new float[]{(float) (getWidth() / 2.0 + p[0] - centre[0]), (float) (getHeight() / 2.0 + p[1] - centre[1])};
    }

    private LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double[] centre = world(map.getMapStatus().target);
        double wx = centre[0] + x - getWidth() / 2.0;
        double wy = centre[1] + y - getHeight() / 2.0;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size)))), wx / size * 360 - 180);
    }

    private Drawable icon(BitmapDescriptor descriptor) {
        if (descriptor == null || descriptor.recycled) {
            return null;
        }
        Drawable icon = icons.get(descriptor.resourceId);
        if (icon == null) {
            icon = getContext().getDrawable(descriptor.resourceId);
            icons.put(descriptor.resourceId, icon);
        }
        return icon;
    }

    private Rect bounds(Marker marker, Drawable icon) {
        float[] p = toScreen(marker.getPosition());
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : DEFAULT_ICON_SIZE;
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : DEFAULT_ICON_SIZE;
        int left = Math.round(p[0] - w / 2f);
        int top = Math.round(p[1] - h);
        return new Rect(left, top, left + w, top + h);
    }

    /** Markers from the lowest z index up, the order they are drawn in. */
    private List<Marker> markersInZOrder() {
        List<Marker> ordered = new ArrayList<Marker>(map.getMarkers());
        Collections.sort(ordered, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return a.getZIndex() - b.getZIndex();
            }
        });
        return ordered;
    }

    private Marker markerAt(float x, float y) {
        List<Marker> ordered = markersInZOrder();
        for (int i = ordered.size() - 1; i >= 0; i--) {
            Drawable icon = icon(ordered.get(i).getIcon());
            if (icon != null && bounds(ordered.get(i), icon).contains((int) x, (int) y)) {
                return ordered.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : markersInZOrder()) {
            Drawable icon = icon(marker.getIcon());
            if (icon != null) {
                icon.setBounds(bounds(marker, icon));
                icon.draw(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null) {
            View view = infoWindow.view;
            float[] p = toScreen(infoWindow.position);
            int l = Math.round(p[0] - view.getMeasuredWidth() / 2f);
            int t = Math.round(p[1] + infoWindow.yOffset - view.getMeasuredHeight());
            view.layout(l, t, l + view.getMeasuredWidth(), t + view.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = markerAt(event.getX(), event.getY());
                dragging = false;
                downX = event.getX();
                downY = event.getY();
                if (touched != null) {
                    // Where the marker's point lies from the finger, kept while dragging.
                    float[] point = toScreen(touched.getPosition());
                    grab = new float[]{point[0] - downX, point[1] - downY};
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touched != null && touched.isDraggable()) {
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                        dragging = true;
                        if (map.markerDragListener != null) {
                            map.markerDragListener.onMarkerDragStart(touched);
                        }
                    }
                    if (dragging) {
                        touched.setPosition(fromScreen(event.getX() + grab[0], event.getY() + grab[1]));
                        redraw();
                        if (map.markerDragListener != null) {
                            map.markerDragListener.onMarkerDrag(touched);
                        }
                    }
                }
                if (touched != null) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touched != null) {
                    Marker marker = touched;
                    touched = null;
                    if (dragging) {
                        dragging = false;
                        if (map.markerDragListener != null) {
                            map.markerDragListener.onMarkerDragEnd(marker);
                        }
                    } else if (map.markerClickListener != null) {
                        map.markerClickListener.onMarkerClick(marker);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touched = null;
                dragging = false;
                break;
        }
        // A touch that starts off every marker is not taken up by this view. It falls through to
        // FrameLayout, so dragging or pinching the empty map neither pans nor zooms it, as it
        // would in the SDK.
        return super.onTouchEvent(event);
    }
}
