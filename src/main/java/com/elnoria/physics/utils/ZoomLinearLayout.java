/*
 * Scales itself around the pinch focus, using a ScaleGestureDetector that attach() must install.
 * Until then it acts as a plain LinearLayout. The zoom is a running product of scale factors,
 * clamped to the range 1 to 3.
 */
package com.elnoria.physics.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.LinearLayout;

/**
 * A LinearLayout that a pinch zooms, between its own size and three times that.
 */
public class ZoomLinearLayout extends LinearLayout implements ScaleGestureDetector.OnScaleGestureListener {

    private static final float MAX_ZOOM = 3f;
    private ScaleGestureDetector detector;
    /**
     * Scale applied to both axes, starting unzoomed.
     */
    private float zoom = 1f;

    public ZoomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void attach(Activity activity, ZoomLinearLayout layout) {
        // The layout itself is the detector's listener, so its onScale receives the pinch.
        layout.detector = new ScaleGestureDetector(activity, layout);
    }

    /**
     * The notes still get every touch. A second finger keeps the scroll view from taking the pinch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (detector == null) {
            return super.dispatchTouchEvent(event);
        }
        if (event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        detector.onTouchEvent(event);
        // The children's result is ignored and true is returned, so this view keeps receiving the
        // rest of the gesture.
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Clamped product. For example, zoom 2.5 times factor 1.5 gives 3.75, held at 3. Zoom 2
        // times 0.3 gives 0.6, held at 1.
        zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
        // Scaling around the fingers' focus keeps that point roughly under them.
        setPivotX(detector.getFocusX());
        setPivotY(detector.getFocusY());
        setScaleX(zoom);
        setScaleY(zoom);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts the gesture, so onScale calls follow.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
