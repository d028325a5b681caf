/*
 * List view that can carry its own FastScroller. The scroller is drawn on top of the list, kept
 * informed of size and adapter changes, and gets the first chance at each touch; touches it leaves
 * go through a GestureDetector with a ListTouchListener, created lazily, and then to ListView.
 */
package com.external.CustomClasses;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class IndexableListView extends ListView
{
    /**
     * Returned by isFastScrollEnabled; once setFastScrollEnabled has run, true matches a non-null
     * fastScroller.
     */
    private boolean mFastScrollEnabled;
    FastScroller fastScroller;
    private GestureDetector gestureDetector;
    
    public IndexableListView(Context context)
    {
        super(context);
        fastScroller=null;
        gestureDetector=null;
        mFastScrollEnabled=false;
    }
    
    public IndexableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        fastScroller=null;
        gestureDetector=null;
        mFastScrollEnabled=false;
    }
    
    public IndexableListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        fastScroller=null;
        gestureDetector=null;
        mFastScrollEnabled=false;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Drawing the scroller after the list keeps it visible above the rows.
        super.draw(canvas);
        if(fastScroller != null)
            fastScroller.draw(canvas);
    }
    
    @Override
    public boolean isFastScrollEnabled()
    {
        return mFastScrollEnabled;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e)
    {
        // Claims every touch stream, so no child view gets touches and each event ends up in
        // onTouchEvent.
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
        // When the scroller takes the event, the gesture detector and ListView never see it.
        if(fastScroller!=null && fastScroller.onTouchEvent(e)==true)
            return true;
        // The constructors leave this null, so it is built on the first touch.
        if(gestureDetector==null)
            gestureDetector = new GestureDetector(getContext(), new ListTouchListener(this));
        gestureDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }
    
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);
        // An adapter set before fast scrolling is enabled is not forwarded to the scroller made
        // later.
        if(fastScroller != null)
            fastScroller.setAdapter(adapter);
    }
    
    @Override
    public void setFastScrollEnabled(boolean fastScrollEnabled)
    {
        // Does not call super. A second enable keeps the current scroller; disable hides it and
        // clears the field.
        mFastScrollEnabled = fastScrollEnabled;
        if(mFastScrollEnabled)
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
