/*
 * Freehand drawing view. Touch events build Path strokes held in a list whose last element is the
 * stroke in progress, and the same strokes are drawn into a backing Canvas. After loadBitmap that
 * canvas wraps a copy of the given bitmap, so strokes are painted into drawnBitmap, which onDraw
 * draws over the stroke list. undo drops the last stroke and rebuilds the copy from the source
 * bitmap, and saveImage writes the view's drawing cache as JPEG.
 */
package com.external.CustomClasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.gartedex.aclient.AppUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class SimpleDrawView extends View implements View.OnTouchListener {

    /**
     * Holds Path objects; the path field refers to its last element.
     */
    private ArrayList paths = new ArrayList();

    private Paint paint;
    /**
     * Until loadBitmap binds it to a bitmap, on-screen strokes come from the paths list drawn in
     * onDraw.
     */
    private Canvas canvas;
    private Path path;
    private float lastX, lastY;
    private Bitmap drawnBitmap, sourceBitmap;

    public SimpleDrawView(Context context, int width, int height, boolean readOnly) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // In read-only mode no touch listener is set, so the view only displays.
        if (!readOnly)
            setOnTouchListener(this);
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
        // Needed by saveImage, which reads getDrawingCache.
        setDrawingCacheEnabled(true);
        setBackgroundColor(Color.WHITE);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);//на сколько я понимаю style это тип обводки
        paint.setStrokeWidth(5);
        paint.setColor(Color.BLACK);
        canvas = new Canvas();
        path = new Path();
        paths.add(path);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float currentX = event.getX();
        float currentY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Resetting discards a stroke left unfinished, for example one whose gesture ended
                // with an action that falls to the default branch.
                path.reset();
                path.moveTo(currentX, currentY);
                lastX = currentX;
                lastY = currentY;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = Math.abs(currentX - lastX);
                final float dy = Math.abs(currentY - lastY);
                // Moves under 4 pixels on both axes are ignored; the control point is the last
                // accepted point and the end is the midpoint, so last (10,10) and current (20,30)
                // curve toward (15,20).
                if (dx >= 4f || dy >= 4f) {
                    path.quadTo(lastX, lastY, (currentX + lastX) / 2, (currentY + lastY) / 2);
                    lastX = currentX;
                    lastY = currentY;
                    canvas.drawPath(path, paint);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke at the last accepted point, then starts a fresh empty path so
                // the finished stroke stays in the list.
                path.lineTo(lastX, lastY);
                canvas.drawPath(path, paint);
                path = new Path();
                paths.add(path);
                invalidate();
                break;
            default:
                // Other actions go to the view's own onTouchEvent, and its result is returned.
                return super.onTouchEvent(event);
        }

        return true;

    }

    /**
     * Drops all strokes and the drawn copy; sourceBitmap is kept, but with drawnBitmap null undo
     * no longer repaints it.
     */
    public void clear() {
        canvas = new Canvas();
        paths.clear();
        path = new Path();
        paths.add(path);
        drawnBitmap = null;
        invalidate();
    }

    /**
     * Paints the bitmap into a new one of the same size and config, so strokes go onto the copy
     * while the original stays as the base for undo; a null argument changes nothing.
     */
    public void loadBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas c = new Canvas(b);
            c.drawBitmap(bitmap, 0, 0, null);

            drawnBitmap = b;
            canvas = c;
            sourceBitmap = bitmap;
        }
    }

    public boolean saveImage(String filePath, int quality) {
        boolean result;
        // getDrawingCache may return null, and compress then throws into the catch, which returns
        // false.
        Bitmap b = getDrawingCache();
        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            try {
                b.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logError("Ошибка в SimpleDrawView.saveImage " + filePath);
            result = false;
        }
        return result;
    }

    public void undo() {

        // Trailing empty paths, including the current one, are removed until one non-empty stroke
        // has gone or the list is empty: [A, B, empty] becomes [A].
        if (paths.size() > 0) {
            // drop trailing empty paths together with the last drawn one
            do {
                ArrayList objectsToRemove = paths;
                Path removed = (Path) objectsToRemove.remove(objectsToRemove.size() - 1);

                if (!removed.isEmpty() || paths.size() <= 0) {
                    break;
                }
            } while (true);

            // The copy is repainted from the source bitmap with the remaining strokes over it;
            // without a loaded bitmap only the list matters.
            if (drawnBitmap != null) {
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
                Iterator itr = paths.iterator();
                while (itr.hasNext() == true) {
                    canvas.drawPath((Path) itr.next(), paint);
                }
            }

            // Restores the rule that the list ends with the current, empty path.
            path = new Path();
            paths.add(path);
            invalidate();

        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Strokes are painted first and drawnBitmap over them at the top-left with an identity
        // matrix, so where the copy is opaque it hides them; strokes drawn after loadBitmap are
        // already in the copy.
        Iterator itr = paths.iterator();
        while (itr.hasNext() == true) {
            canvas.drawPath((Path) itr.next(), paint);
        }
        if (drawnBitmap != null) {
            Matrix m = new Matrix();
            canvas.drawBitmap(drawnBitmap, m, null);
        }

    }

}
