package com.external.CustomClasses;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom for ImageViewTouch. The scale follows the fingers around their focus, within the
 * same bounds as a double tap; the view's stored scale is updated when the pinch ends.
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final ImageViewTouch touchView;

    ScaleListener(ImageViewTouch touchView) {
        this.touchView = touchView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float targetScale = touchView.getScale() * detector.getScaleFactor();
        targetScale = Math.min(touchView.getBaseScale(), Math.max(targetScale, 0.9F));
        touchView.targetScale = targetScale;
        touchView.zoomAndCenter(targetScale, detector.getFocusX(), detector.getFocusY());
        touchView.invalidate();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        touchView.scale = touchView.getScale();
    }
}
