/*
 * A MapView that stops its parent from intercepting touches while a gesture is in progress, so a
 * surrounding scrolling list cannot take over map pans.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;

/**
 * Map view that keeps the touch gestures for itself when placed inside a scrolling list.
 */
public class GBMapView extends MapView {

    public GBMapView(Context context) {
        super(context);
    }

    public GBMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            // Interception stays blocked for each event until ACTION_UP or ACTION_CANCEL; those
            // release it, so the parent can scroll again on its next gesture.
            boolean disallow = ev.getActionMasked() != MotionEvent.ACTION_UP && ev.getActionMasked() != MotionEvent.ACTION_CANCEL;
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
        return super.dispatchTouchEvent(ev);
    }
}
