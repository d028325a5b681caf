package com.external.CustomClasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Index bar drawn over the right edge of a list whose adapter is a SectionIndexer. It shows after
 * a fling and hides again after a while; touching or dragging on it jumps to the section under the
 * finger (a group of an ExpandableListView, a row of a ListView) and shows that section's letter
 * in the middle of the list.
 */
class FastScroller
{
    private static final long HIDE_DELAY_MS = 3000;

    private final ListView listView;
    private final float density;
    private final float scaledDensity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler();
    private final Runnable hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(!indexing)
                hide();
        }
    };
    private SectionIndexer indexer;
    private String[] sections;
    private RectF indexRect;
    private boolean visible = false;
    private boolean indexing = false;
    private int currentSection = -1;

    FastScroller(Context context, ListView listView)
    {
        this.listView = listView;
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        setAdapter(listView instanceof ExpandableListView
                ? ((ExpandableListView)listView).getExpandableListAdapter() : listView.getAdapter());
    }

    /**
     * Takes the sections of adapter when it is a SectionIndexer; any other adapter leaves the bar
     * empty.
     */
    void setAdapter(Object adapter)
    {
        indexer = adapter instanceof SectionIndexer ? (SectionIndexer)adapter : null;
        sections = null;
        if(indexer != null && indexer.getSections() != null)
        {
            Object[] objects = indexer.getSections();
            sections = new String[objects.length];
            for(int i = 0; i < objects.length; i++)
                sections[i] = String.valueOf(objects[i]);
        }
    }

    void onSizeChanged(int w, int h)
    {
        float margin = 5 * density;
        indexRect = new RectF(w - margin - 20 * density, margin, w - margin, h - margin);
    }

    void show()
    {
        visible = true;
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
        listView.invalidate();
    }

    void hide()
    {
        visible = false;
        indexing = false;
        currentSection = -1;
        handler.removeCallbacks(hideRunnable);
        listView.invalidate();
    }

    void draw(Canvas canvas)
    {
        if(!visible || indexRect == null || sections == null || sections.length == 0)
            return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAlpha(indexing ? 96 : 64);
        canvas.drawRoundRect(indexRect, 5 * density, 5 * density, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(12 * scaledDensity);
        float sectionHeight = indexRect.height() / sections.length;
        float paddingTop = (sectionHeight - (paint.descent() - paint.ascent())) / 2;
        for(int i = 0; i < sections.length; i++)
        {
            float x = indexRect.left + (indexRect.width() - paint.measureText(sections[i])) / 2;
            float y = indexRect.top + sectionHeight * i + paddingTop - paint.ascent();
            canvas.drawText(sections[i], x, y, paint);
        }

        if(indexing && currentSection >= 0)
        {
            float previewSize = 50 * density;
            float left = (listView.getWidth() - previewSize) / 2;
            float top = (listView.getHeight() - previewSize) / 2;
            RectF previewRect = new RectF(left, top, left + previewSize, top + previewSize);
            paint.setColor(Color.BLACK);
            paint.setAlpha(96);
            canvas.drawRoundRect(previewRect, 5 * density, 5 * density, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(32 * scaledDensity);
            String letter = sections[currentSection];
            canvas.drawText(letter, previewRect.left + (previewSize - paint.measureText(letter)) / 2,
                    previewRect.top + (previewSize - (paint.descent() - paint.ascent())) / 2 - paint.ascent(), paint);
        }
    }

    /**
     * True when the touch was on the bar and is taken by it.
     */
    boolean onTouchEvent(MotionEvent e)
    {
        switch(e.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                if(visible && contains(e.getX(), e.getY()))
                {
                    indexing = true;
                    show();
                    scrollTo(e.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(indexing)
                {
                    scrollTo(e.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(indexing)
                {
                    indexing = false;
                    currentSection = -1;
                    show();
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean contains(float x, float y)
    {
        return indexRect != null && sections != null && sections.length > 0
                && x >= indexRect.left && y >= indexRect.top && y <= indexRect.bottom;
    }

    private void scrollTo(float y)
    {
        int section = (int)((y - indexRect.top) / (indexRect.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        currentSection = section;
        int position = indexer.getPositionForSection(section);
        if(listView instanceof ExpandableListView)
            ((ExpandableListView)listView).setSelectedGroup(position);
        else
            listView.setSelection(position);
        listView.invalidate();
    }
}
