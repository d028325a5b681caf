package com.external.CustomClasses;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Shows the index bar of an IndexableExpandListView when the list is flung.
 */
class ExpandTouchListener extends GestureDetector.SimpleOnGestureListener
{
    final IndexableExpandListView<?> listView;

    ExpandTouchListener(IndexableExpandListView<?> listView)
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
