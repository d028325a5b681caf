/*
 * ImageView that draws a possibly rotated bitmap through two matrices: baseMatrix fits and centres
 * the image in the view, and suppMatrix holds the user's zoom and pan on top. Each change rebuilds
 * the display matrix as base followed by supp and applies it. An image set before the view has a
 * width is stored and applied from onLayout, which also refits the base matrix on every layout.
 */
package com.external.CustomClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView implements TouchImage
{
    /**
     * displayMatrix and matrixValues are reused on every call; handler takes the ZoomAnimator
     * posted by animateZoom; pendingSetter holds a deferred setImage call.
     */
    protected float baseScale; protected Matrix baseMatrix = new Matrix(); protected Matrix suppMatrix = new Matrix(); protected Handler handler = new Handler(); protected Runnable pendingSetter = null; protected final Matrix displayMatrix = new Matrix(); protected final float matrixValues[] = new float[9];
    /**
     * Size recorded by onLayout, -1 before the first layout; imageState is the bitmap and rotation
     * now shown.
     */
    protected int viewWidth = -1; protected int viewHeight = -1; protected final RotatedBitmap imageState = new RotatedBitmap(null, 0);
    public Boolean zoomEnabled =false; public float minZoom = 0.0F; public Boolean doubleTapEnabled = false;
    
    public ImageViewTouchBase(Context context) 
    {
        super(context);
        initialize();
    }
    
    public ImageViewTouchBase(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initialize();
    }

    /**
     * Index 0 of Android's matrix values is the x scale.
     */
    protected float getMatrixValue(Matrix matrix)
    {
        return getMatrixValue(matrix, 0);
    }
    
    protected float getMatrixValue(Matrix matrix, int i)
    {
        matrix.getValues(matrixValues);
        return matrixValues[i];
    }
    
    public void clear()
    {
        try
        {
            // A null bitmap with zoom true clears the image and drops the user's zoom and pan.
            setBitmapKeepMatrix((Bitmap)null, true);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    protected void onScaleChanged(float scale)
    {
        
    }
    
    /**
     * Expects an image to be set, since getBitmapRect returns null without one; the move is
     * clamped, then the image is re-centred.
     */
    protected void panBy(float dx, float dy)
    {
        RectF rect = getBitmapRect();
        // Only left and top are used, carrying dx and dy.
        RectF rect1 = new RectF(dx, dy, 0.0F, 0.0F);
        clampTranslation(rect, rect1);
        translate(rect1.left, rect1.top);
        center(true, true);
    }
    
    /**
     * scale is a factor on the current user zoom around the point (fx, fy), not an absolute scale.
     */
    protected void zoomTo(float scale, float fx, float fy)
    {
        suppMatrix.postScale(scale, scale, fx, fy);
        MovementAction action=MovementAction.Zoom;
        applyMatrix(getDisplayMatrix());
    }

    /**
     * Example: from scale 2 to 1 over a duration of 50 gives a change of -0.02 per unit, posted to
     * the handler with the start time and old scale.
     */
    protected void animateZoom(float targetScale, float fx, float fy, final float duration)
    {
        long startTime = System.currentTimeMillis();
        final float f = (targetScale - getScale()) / duration;
        final float oldScale = getScale();
        handler.post(new ZoomAnimator(this, duration, startTime, oldScale, f, fx, fy));
    }
    
    protected void setBitmap(Bitmap bitmap, int rotation)
    {
        // Calls ImageView's own setImageBitmap, because this class's override routes back into
        // setBitmap and would recurse.
        super.setImageBitmap(bitmap);
        Drawable drawable = getDrawable();
        if(drawable != null)
            drawable.setDither(true);
        imageState.setBitmap(bitmap);
        imageState.setRotation(rotation);
    }
    
    public void setBitmapRotated(Bitmap bitmap, int rotation, boolean zoom)
    {
        setImage(new RotatedBitmap(bitmap, rotation), zoom);
    }
    
    public void setBitmapKeepMatrix(Bitmap bitmap, boolean zoom)
    {
        setImage(new RotatedBitmap(bitmap, 0), zoom);
    }
    
    /**
     * rect is the image's screen bounds and rect1 carries dx and dy in left and top, changed in
     * place. Vertically, an image that fits is not moved, and a move that would open a gap at the
     * top or bottom is cut so that edge meets the view border; horizontally, the left and right
     * edges are pinned the same way. Values are truncated to whole pixels. Example: top -50,
     * bottom 1500, view height 1000, dy 80 gives dy 50, leaving top at 0.
     */
    protected void clampTranslation(RectF rect, RectF rect1)
    {
        float width = getWidth();
        float height = getHeight();
        if(rect.top >= 0.0F && rect.bottom <= height)
            rect1.top = 0.0F;
        if(rect.left >= 0.0F && rect.right <= width)
            rect1.left = 0.0F;
        if(rect.top + rect1.top >= 0.0F && rect.bottom > height)
            rect1.top = (int)(0.0F - rect.top);
        if(rect.bottom + rect1.top <= height - 0.0F && rect.top < 0.0F)
            rect1.top = (int)((height - 0.0F) - rect.bottom);
        if(rect.left + rect1.left >= 0.0F)
            rect1.left = (int)(0.0F - rect.left);
        if(rect.right + rect1.left <= width - 0.0F)
            rect1.left = (int)((width - 0.0F) - rect.right);
    }

    /**
     * Fits the rotated image with one uniform scale, never above 2, and centres it; rotation goes
     * first, so scale and offsets use the rotated size. Example: 4000x3000 in a 1000x1000 view
     * gives min(0.25, 0.333) = 0.25, drawn 1000x750 and offset 125 down.
     */
    protected void computeBaseMatrix(RotatedBitmap imageState, Matrix baseMatrixPointer)
    {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float rotatedWidth = (float)imageState.getRotatedWidth();
        float rotatedHeight = (float)imageState.getRotatedHeight();
        baseMatrixPointer.reset();
        float widthScale = Math.min(viewWidth/rotatedWidth, 2f);
        float heightScale = Math.min(viewHeight / rotatedHeight, 2f);
        widthScale = Math.min(widthScale, heightScale);
        heightScale = widthScale;
        baseMatrixPointer.postConcat(imageState.getRotationMatrix());
        baseMatrixPointer.postScale(widthScale, heightScale);
        baseMatrixPointer.postTranslate((viewWidth - rotatedWidth * widthScale) / 2.0F, (viewHeight - rotatedHeight * heightScale) / 2.0F);
    }
    
    public void setImage(RotatedBitmap bitmap, boolean zoomChange)
    {
        // A later call before layout replaces an earlier stored one.
        if(getWidth() <= 0)
        {
            pendingSetter = new PendingImageSetter(this, bitmap, zoomChange);
            return;
        }
        if(bitmap.getBitmap() != null)
        {
            computeBaseMatrix(bitmap, baseMatrix);
            setBitmap(bitmap.getBitmap(), bitmap.getRotation());
        } 
        else
        {
            baseMatrix.reset();
            // Goes through the override, so imageState is cleared too.
            setImageBitmap(null);
        }
        // True drops the user's zoom and pan so the new image starts fitted.
        if(zoomChange)
            suppMatrix.reset();
        MovementAction action=MovementAction.Reset;
        applyMatrix(getDisplayMatrix());
        // Runs after setBitmap so getMaxScale reads the new image; no image gives 1.
        baseScale = getMaxScale();
    }

    protected void center(boolean horizontal, boolean vertical)
    {
        RectF moveRect;
        if(imageState.getBitmap() == null)
            return;
        moveRect = getCenteredRect(horizontal, vertical);
        if(moveRect.left != 0.0F || moveRect.top != 0.0F)
            translate(moveRect.left, moveRect.top);
    }
    
    /**
     * Maps the bitmap's own bounds through the display matrix to find where it sits on screen.
     */
    protected RectF getBitmapRect()
    {
        if(imageState.getBitmap() == null)
            return null;
        Matrix displayMatrix = getDisplayMatrix();
        RectF rect = new RectF(0.0F, 0.0F, (float)imageState.getBitmap().getWidth(), (float)imageState.getBitmap().getHeight());
        displayMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Returns the move, in left and top, that centres the image on an axis where it is smaller
     * than the view, or else closes a gap at one edge. Example: height 500 with top 100 in a
     * 1000-high view gives dy 250 - 100 = 150.
     */
    protected RectF getCenteredRect(boolean horizontal, boolean vertical)
    {
        if(imageState.getBitmap() == null)
            return new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        RectF rect = getBitmapRect();
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0.0F;
        float deltaY = 0.0F;
        if(vertical)
        {
            float viewHeight = getHeight();
            if(height < viewHeight)
                deltaY = ((viewHeight - height) / 2.0F - rect.top);
            else if(rect.top > 0.0F)
                deltaY = -rect.top;
            else if(rect.bottom < viewHeight)
                deltaY = getHeight() - rect.bottom;
        }
        if(horizontal)
        {
            float viewWidth = getWidth();
            if(width < viewWidth)
                deltaX = ((viewWidth - width) / 2.0F - rect.left);
            else if(rect.left > 0.0F)
                deltaX = -rect.left;
            else if(rect.right < viewWidth)
                deltaX = viewWidth - rect.right;
        }
        return new RectF(deltaX, deltaY, 0.0F, 0.0F);
    }
    
    protected void translate(float dx, float dy)
    {
        suppMatrix.postTranslate(dx, dy);
        MovementAction action=MovementAction.Move;
        applyMatrix(getDisplayMatrix());
    }
    
    protected void zoomAndCenter(float scale, float fx, float fy)
    {
        // The target is absolute and capped at baseScale, then turned into a factor: from 2 to 3
        // gives 1.5. No lower bound is applied here.
        if(scale > baseScale)
            scale = baseScale;
        float factor = scale / getScale();
        zoomTo(factor, fx, fy);
        onScaleChanged(getScale());
        center(true, true);
    }

    protected void applyMatrix(Matrix matrix)
    {
        setImageMatrix(matrix);
    }
    
    /**
     * Rebuilt into the same instance on each call, so a held reference changes with the next call.
     */
    protected Matrix getDisplayMatrix()
    {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix; 
    }
    
    public void scrollBy(float x, float y)
    {
        panBy(x, y);
    }

    public float getBaseScale()
    {
        return baseScale;
    }
    
    public void zoomBy(float scale, float duration)
    {
        animateZoom(scale, getWidth()/2f, getHeight()/2f, duration);
    }

    /**
     * User zoom only; 1 means the fitted size from baseMatrix.
     */
    public float getScale()
    {
        return getMatrixValue(suppMatrix);
    }
    
    protected void initialize()
    {
        setScaleType(ScaleType.MATRIX);
    }
    
    /**
     * Example: a 2000x1000 image in a 1000x1000 view gives max(2, 1) * 4 = 8; uses the size stored
     * by onLayout.
     */
    protected float getMaxScale()
    {
        if(imageState.getBitmap() == null)
            return 1.0F;
        float widthRatio = (float)imageState.getRotatedWidth() / (float)viewWidth;
        float heightRatio = (float)imageState.getRotatedHeight() / (float)viewHeight;
        return Math.max(widthRatio, heightRatio) * 4f;
    }

    @Override
    protected void onLayout(boolean z, int left, int top, int right, int bottom) 
    {
        super.onLayout(z, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        if(pendingSetter != null)
        {
            // Cleared before running, so a replayed call that defers again is kept.
            Runnable runnable = pendingSetter;
            pendingSetter = null;
            runnable.run();
        }
        // Each layout refits the current image to the new size while keeping suppMatrix.
        if(imageState.getBitmap() != null) 
        {
            computeBaseMatrix(imageState, baseMatrix);
            MovementAction action=MovementAction.Layout;
            applyMatrix(getDisplayMatrix());
        }
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        setBitmap(bitmap, 0);
    }
}
