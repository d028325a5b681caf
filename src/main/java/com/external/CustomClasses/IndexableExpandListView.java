/*
 * Expandable list that can carry its own FastScroller: the scroller is drawn over the list, told
 * of size and adapter changes, and offered each touch before the list. Touches it does not take
 * pass through a GestureDetector with an ExpandTouchListener, built on first use, and then to
 * normal list handling.
 */
package com.external.CustomClasses;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

public class IndexableExpandListView<T> extends ExpandableListView
{
    /**
     * Reported by isFastScrollEnabled; after setFastScrollEnabled it is true exactly when
     * fastScroller is set.
     */
    private boolean fastScrollEnabled;
    FastScroller fastScroller;
    private GestureDetector gestureDetector;
    
    public IndexableExpandListView(Context context)
    {
        super(context);
        fastScrollEnabled=false;
        fastScroller=null;
        gestureDetector=null;
    }
    
    public IndexableExpandListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        fastScrollEnabled=false;
        fastScroller=null;
        gestureDetector=null;
    }
    
    public IndexableExpandListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        fastScrollEnabled=false;
        fastScroller=null;
        gestureDetector=null;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Drawn after the list so the scroller sits on top.
        super.draw(canvas);
        if(fastScroller != null)
            fastScroller.draw(canvas);
    }

    @Override
    public boolean isFastScrollEnabled()
    {
        return fastScrollEnabled;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e)
    {
        // Always returning true claims every touch stream, so child views receive no touches and
        // all events reach onTouchEvent.
        return true;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if(fastScroller != null)
            fastScroller.onSizeChanged(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        // A touch the scroller consumes skips both the gesture detector and the list.
        if(fastScroller != null && fastScroller.onTouchEvent(e))
            return true;
        if(gestureDetector==null)
            gestureDetector = new GestureDetector(getContext(), new ExpandTouchListener(this));
        gestureDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }
    
    @Override
    public void setAdapter(ExpandableListAdapter adapter)
    {
        super.setAdapter(adapter);
        // Only an existing scroller gets the adapter; one created later by setFastScrollEnabled is
        // not given it here.
        if(fastScroller != null)
            fastScroller.setAdapter(adapter);
    }
    
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);
        if(fastScroller != null)
            fastScroller.setAdapter(adapter);
    }

    @Override
    public void setFastScrollEnabled(boolean fastScroll)
    {
        // super is not called, so only this class's scroller is managed. Enabling twice keeps the
        // existing scroller; disabling hides it and drops the reference.
        fastScrollEnabled = fastScroll;
        if(fastScrollEnabled)
        {
            if(fastScroller != null)
                return;
            fastScroller = new FastScroller(getContext(), this);
        } 
        else
        {
            if(fastScroller == null)
                return;
            fastScroller.hide();
            fastScroller = null;
        }
    }
}
