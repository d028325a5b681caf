/*
 * Zoomable image view that adds gesture handling to ImageViewTouchBase. Each touch goes first to a
 * scale detector and, only while no pinch is running, to a gesture detector; lifting a finger
 * while zoomed out below 1 animates back to 1. Zoom steps are a third of the base scale, and
 * computeNextZoom climbs through them to a maximum and then drops back to 1.
 */
package com.external.CustomClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    public float scale;
    public float targetScale;
    public float zoomStep;
    public int direction;
    public ImageViewGestureListener gestureListener;
    public ScaleListener scaleListener;
    public Boolean initialized;
    
    public ImageViewTouch(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        Boolean.valueOf(false);
    }
    
    /**
     * Runs from the base constructor before this class's constructor body; these fields have no
     * initializers, so the values set here are kept.
     */
    @Override
    protected void initialize()
    {
        setScaleType(ScaleType.MATRIX);
        ViewConfiguration.getTouchSlop();
        gestureListener = new ImageViewGestureListener(this);
        scaleListener = new ScaleListener(this);
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
        scale = 1.0F;
        direction = 1;
    }

    @Override
    protected void onScaleChanged(float scale)
    {
        super.onScaleChanged(scale);
        // Scale changes made during a pinch are not recorded.
        if(!scaleDetector.isInProgress())
            this.scale=scale;
    }
    
    @Override
    public void setImage(RotatedBitmap bitmap, boolean matchViewport)
    {
        super.setImage(bitmap, matchViewport);
        zoomStep=getBaseScale()/3f;
    }
    
    /**
     * Example with zoomStep 1 and maxScale 3: from 1 it returns 2; from 2, since 2 + 2 > 3, it
     * returns 3 and flips direction; the next call returns 1 and sets direction back to 1.
     */
    protected float computeNextZoom(float scale, float maxScale)
    {
        float nextZoom=scale;
        if(direction==1)
        {
            if(scale+(zoomStep*2f)<=maxScale)
                nextZoom+=zoomStep;
            else
            {
                direction=-1;
                nextZoom=maxScale;
            }
        }
        else
        {
            nextZoom=1f;
            direction=1;
        }
        return nextZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        int eventType=event.getAction();
        scaleDetector.onTouchEvent(event);
        if(!scaleDetector.isInProgress()){
            gestureDetector.onTouchEvent(event);
        }
        // ACTION_MASK strips the pointer index bits, so an up event is matched whichever pointer
        // it came from.
        switch(eventType & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_UP:
                if(getScale() < 1f)
                    zoomBy(1.0f, 50f);
                break;
        }
        // Every event is consumed.
        return true;
    }
}
