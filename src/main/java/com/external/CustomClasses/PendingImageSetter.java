package com.external.CustomClasses;

/**
 * An image that arrived before the view had a size. ImageViewTouchBase keeps it and runs it from
 * onLayout, once the base matrix can be computed.
 */
class PendingImageSetter implements Runnable {

    private final TouchImage view;
    private final RotatedBitmap bitmap;
    private final boolean zoomChange;

    PendingImageSetter(TouchImage view, RotatedBitmap bitmap, boolean zoomChange) {
        this.view = view;
        this.bitmap = bitmap;
        this.zoomChange = zoomChange;
    }

    @Override
    public void run() {
        view.setImage(bitmap, zoomChange);
    }
}
