package com.external.CustomClasses;

/**
 * An image view that takes a rotated bitmap; PendingImageSetter replays a parked image through
 * it.
 */
public interface TouchImage {

    void setImage(RotatedBitmap bitmap, boolean zoomChange);
}
