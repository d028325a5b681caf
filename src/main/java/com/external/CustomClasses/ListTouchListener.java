package com.external.CustomClasses;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Shows the index bar of an IndexableListView when the list is flung.
 */
class ListTouchListener extends GestureDetector.SimpleOnGestureListener
{
    final IndexableListView listView;

    ListTouchListener(IndexableListView listView)
    {
        this.listView = listView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if(listView.fastScroller != null)
            listView.fastScroller.show();
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
