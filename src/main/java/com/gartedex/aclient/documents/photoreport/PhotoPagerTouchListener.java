/*
 * Touch handler on the viewer's zoomable image that pages between photos on a move and toggles the
 * info and action bars on a lift. A down event records the start time and scale and sets the
 * activity's dirty flag, which a move needs before it will page. A handled move or lift clears
 * dirty and zoomEnabled, so further moves in the same gesture do not page again. Every path
 * returns false, so the image view still receives each event for its own zoom handling.
 */
package com.gartedex.aclient.documents.photoreport;

import android.view.MotionEvent;
import android.view.View;

class PhotoPagerTouchListener implements View.OnTouchListener {
    final PhotoReportListActivity activity;

    PhotoPagerTouchListener(PhotoReportListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A single photo or an empty list has nothing to page to.
                if (activity.items.size() <= 1)
                    return false;

                if (!activity.reportImageView.zoomEnabled) {
                    return false;
                }

                if (!activity.dirty)
                    return false;

                activity.currentIndex = (activity.reportImageView.minZoom > 0) ?
                        activity.currentIndex + 1 :
                        activity.currentIndex - 1;

                // Wraps around at both ends; e.g. with 3 photos, index 2 plus one becomes 0, and
                // index 0 minus one becomes 2.
                if (activity.currentIndex >= activity.items.size()) {
                    activity.currentIndex = 0;
                }
                else if (activity.currentIndex < 0) {
                    activity.currentIndex = activity.items.size() - 1;
                }

                activity.pendingPosition = activity.currentIndex;
                activity.showItem(true, true, activity.reportImageView.minZoom);
                break;

            case MotionEvent.ACTION_UP:
                int state = activity.infoLayout.getVisibility();
                long delta = System.currentTimeMillis() - activity.touchStartTime;

                // Toggles the bars only for a plain tap: no zoom, scale unchanged since the down
                // event, no double tap, and held longer than 130 ms.
                if (!activity.reportImageView.zoomEnabled
                        && activity.gestureStartValue == activity.reportImageView.getScale()
                        && !activity.reportImageView.doubleTapEnabled
                        && delta > 130
                        ) {
                    if (state == View.VISIBLE) {
                        activity.actionLayout.setVisibility(View.GONE);
                        activity.infoLayout.setVisibility(View.GONE);
                    } else {
                        activity.actionLayout.setVisibility(View.VISIBLE);
                        activity.infoLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                activity.dirty = true;
                activity.reportImageView.doubleTapEnabled = false;

                activity.touchStartTime = System.currentTimeMillis();
                activity.gestureStartValue = activity.reportImageView.getScale();
                return false;

            default:
                return false;
        }

        // a handled move or lift ends the current gesture
        activity.dirty = false;
        activity.reportImageView.zoomEnabled = false;

        return false;
    }
}
