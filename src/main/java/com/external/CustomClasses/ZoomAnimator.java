package com.external.CustomClasses;

/**
 * One step of an animated zoom: moves the scale linearly from oldScale by scalePerMs for the time
 * passed since startTime, and posts itself again until duration (ms) has passed.
 */
class ZoomAnimator implements Runnable {

    private final ImageViewTouchBase view;
    private final float duration;
    private final long startTime;
    private final float oldScale;
    private final float scalePerMs;
    private final float centerX;
    private final float centerY;

    ZoomAnimator(ImageViewTouchBase view, float duration, long startTime, float oldScale, float scalePerMs,
            float centerX, float centerY) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.oldScale = oldScale;
        this.scalePerMs = scalePerMs;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void run() {
        float elapsed = Math.min(duration, System.currentTimeMillis() - startTime);
        view.zoomAndCenter(oldScale + scalePerMs * elapsed, centerX, centerY);
        if (elapsed < duration)
            view.handler.post(this);
    }
}
