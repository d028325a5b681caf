/*
 * Holds a bitmap with a rotation angle and the size of its rotated bounding box. The box is
 * recomputed when the bitmap or the rotation is set. It also builds a matrix that draws the
 * rotated bitmap with its top-left corner at the origin.
 */
package com.external.CustomClasses;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class RotatedBitmap {

    private Bitmap bitmap;
    private int rotation;
    private int width;
    private int height;
    private int rotatedWidth, rotatedHeight;

    /**
     * Maps the whole bitmap rectangle through the rotation and keeps the size of the resulting
     * box; a 100x50 bitmap at 90 degrees gives 50x100, and the translations do not change that
     * size.
     */
    private void computeRotatedBounds() {
        Matrix matrix = new Matrix();
        matrix.preTranslate(-width / 2, -height / 2);
        matrix.postRotate(rotation);
        matrix.postTranslate(width / 2, width / 2);
        RectF rect = new RectF(0, 0, width, height);
        matrix.mapRect(rect);
        rotatedWidth = (int)rect.width();
        rotatedHeight = (int)rect.height();
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            matrix.preTranslate(-width / 2, -height / 2);
            matrix.postRotate(rotation);
            // Turns about the bitmap center, then moves that center to the middle of the rotated
            // box, so the result spans 0 to rotatedWidth and 0 to rotatedHeight.
            matrix.postTranslate(rotatedWidth / 2, rotatedHeight / 2);
        }
        return matrix;
    }

    public int getRotation() {
        return rotation % 360;
    }

    public int getRotatedHeight() {
        return rotatedHeight;
    }

    public int getRotatedWidth() {
        return rotatedWidth;
    }

    /**
     * The raw value is stored; only the constructor reduces it modulo 360, and getRotation reduces
     * it on read.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
        computeRotatedBounds();
    }

    /**
     * A null bitmap keeps the previous sizes and bounds, which are zero on a fresh instance.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            computeRotatedBounds();
        }
    }

    public RotatedBitmap(Bitmap bitmap, int rotation) {
        this.rotation = rotation % 360;
        setBitmap(bitmap);
    }
}
