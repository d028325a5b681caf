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
        // 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP. Returning false always leaves the
        // event unconsumed.
        switch (motionevent.getAction()) {
            case 0:
                activity.touching = true;
                activity.imageView.gestureHandled = false;
                break;

            case 2:
                // Swiping needs at least two images, a detected swipe and an active touch.
                if (activity.imagePaths.size() <= 1 || !activity.imageView.swipeDetected || !activity.touching) {
                    return false;
                }
                ProductImageActivity productimageactivity = activity;

                productimageactivity.currentIndex = activity.imageView.swipeDelta > 0.0F
                        ? productimageactivity.currentIndex + 1 : productimageactivity.currentIndex - 1;
                // The index wraps around: with 3 images, 3 becomes 0 and -1 becomes 2.
                if (activity.currentIndex >= activity.imagePaths.size()) {
                    activity.currentIndex = 0;
                } else {
                    if (activity.currentIndex < 0) {
                        activity.currentIndex = activity.imagePaths.size() - 1;
                    }
                }
                // The slideshow is paused before the manual image change.
                activity.slideshow.pause();
                activity.showImage(true, true, activity.imageView.swipeDelta);
                // the swipe is consumed: reset the gesture state as on release

            case 1:
                activity.touching = false;
                activity.imageView.swipeDetected = false;
                break;
        }
        return false;
    }
}
