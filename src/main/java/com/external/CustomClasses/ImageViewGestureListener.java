/*
 * Turns gestures on an ImageViewTouch into zoom and pan. A double tap animates toward the view's
 * next zoom level, clamped here; a scroll pans the image while zoomed in, and otherwise records
 * the horizontal swipe distance and sets flags. It reads and writes the view's fields directly, so
 * those fields are state shared with the view.
 */
package com.external.CustomClasses;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Determines the type of gesture performed on the ImageView,
 * implement zoom and scroll function when image is in bigger size.
 *
 */
class ImageViewGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ImageViewTouch touchView;
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		final float scale = touchView.getScale();
		float targetScale = scale;
		targetScale = touchView.computeNextZoom(scale, touchView.getBaseScale());
        optimizeScaleAndAlign(e, targetScale);
        return super.onDoubleTap(e);
	}

    /**
     * Clamps to at least 0.9 and at most the base scale, the base winning when it is lower: target
     * 2.0 with base 1.0 gives 1.0, and target 0.5 gives 0.9.
     */
    private void optimizeScaleAndAlign(MotionEvent e, float targetScale) {
        targetScale = Math.min(touchView.getBaseScale(), Math.max(targetScale, 0.9F));
        touchView.targetScale = targetScale;
        touchView.animateZoom(targetScale, e.getX(), e.getY(), 200F);

        touchView.invalidate();
    }

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Double tap stays off for the rest of this scroll unless the pan below goes through.
		touchView.doubleTapEnabled = false;
		
		// if the image is zoomed in, scroll it; otherwise track the horizontal swipe distance.
		if (touchView.getScale() > 1f) {
			touchView.initialized = true;
			
			if (e1 == null || e2 == null) return false;
	        if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
	        if (touchView.scaleDetector.isInProgress()) return false;
	        if (touchView.getScale() == 1f) return false;

	        touchView.scrollBy(-distanceX, -distanceY);
	        touchView.doubleTapEnabled = true;
	        touchView.invalidate();	
		} else {
			touchView.initialized = false;
			touchView.zoomEnabled = false;
			if (e1 == null || e2 == null) return false;
			
			// Positive when the finger moves left; beyond 150 pixels either way zoomEnabled is
			// set, and minZoom receives the raw signed distance.
			float diffX = e1.getX() - e2.getX();
			// 触发条件：大于阈值
			if (Math.abs(diffX) > 150f) {
				touchView.zoomEnabled = true;
			}
			touchView.minZoom = diffX;
		}
		
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	
	ImageViewGestureListener(ImageViewTouch touchView) {
		this.touchView = touchView;
	}
}
