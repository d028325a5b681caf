/*
 * Touch handler on the product image that flips to the next or previous item on a drag, at most
 * once per touch. A press sets touching and resets productImage.initialized. An allowed move
 * changes currentIndex with wraparound, shows the item, then falls into the release case, which
 * clears touching and zoomEnabled. It always returns false, leaving the event unconsumed.
 */
package com.gartedex.aclient;

import android.view.MotionEvent;
import android.view.View;

class ProductImageTouchListener implements android.view.View.OnTouchListener {
    final ProductImageActivity activity;

    ProductImageTouchListener(ProductImageActivity productimageactivity) {
        super();
        activity = productimageactivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        switch (motionevent.getAction()) {
            case 0:
                activity.touching = true;
                activity.productImage.initialized = false;
                break;

            // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 2 is ACTION_MOVE. A positive minZoom
            // steps forward and otherwise back, wrapping around: with 5 items, 4+1 becomes 0 and
            // 0-1 becomes 4.
            case 2:
                if (activity.items.size() <= 1 || !activity.productImage.zoomEnabled || !activity.touching) {
                    return false;
                }
                ProductImageActivity productimageactivity = activity;

                productimageactivity.currentIndex = activity.productImage.minZoom > 0.0F
                        ? productimageactivity.currentIndex + 1 : productimageactivity.currentIndex - 1;
                if (activity.currentIndex >= activity.items.size()) {
                    activity.currentIndex = 0;
                } else {
                    if (activity.currentIndex < 0) {
                        activity.currentIndex = activity.items.size() - 1;
                    }
                }
                // Image loading is paused before the manual image change; showItem resumes it.
                activity.imageLoader.pause();
                activity.showItem(true, true, activity.productImage.minZoom);
                // the swipe is consumed: reset the gesture state as on release

            case 1:
                activity.touching = false;
                activity.productImage.zoomEnabled = false;
                break;
        }
        return false;
    }
}
