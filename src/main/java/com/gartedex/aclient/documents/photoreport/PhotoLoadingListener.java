/*
 * Receives the image loader's result for the photo the viewer requested and updates the viewer. On
 * success it hides the progress bar, shows the bitmap in the zoomable view and, if asked, plays a
 * slide animation; on failure it clears the view, shows the placeholder image and a short error
 * toast. The animate and direction values are fixed when the listener is built, so each load
 * carries its own animation choice.
 */
package com.gartedex.aclient.documents.photoreport;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class PhotoLoadingListener extends  SimpleImageLoadingListener {
    final PhotoReportListActivity activity;
    final boolean animate;
    final float direction;

    PhotoLoadingListener(PhotoReportListActivity activity, boolean animate, float direction) {
        this.activity = activity;
        this.animate = animate;
        this.direction = direction;
    }

    @Override
    public void onLoadingComplete(final String imageUri, View arg1, final Bitmap bitmap) {
        Log.v("PhotoReportListActivity", "onLoadingComplete " + imageUri);
        activity.loadProgress.setVisibility(View.GONE);
        activity.reportImageView.setBitmapRotated(bitmap, 0, true);
        activity.reportImageView.setClickable(true);

        if (animate) {
            // A positive direction picks slideInAnim, zero or negative picks slideOutAnim;
            // deleting a photo passes 1, so it uses slideInAnim.
            if (direction > 0) {
                activity.reportImageView.setAnimation(activity.slideInAnim);
                activity.reportImageView.startAnimation(activity.slideInAnim);
            } else {
                activity.reportImageView.setAnimation(activity.slideOutAnim);
                activity.reportImageView.startAnimation(activity.slideOutAnim);
            }
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
        Log.v("PhotoReportListActivity", "onLoadingFailed " + imageUri);
        activity.reportImageView.setBitmapRotated(null, 0, true);
        activity.noImageView.setVisibility(View.VISIBLE);
        activity.loadProgress.setVisibility(View.GONE);

        Toast.makeText(activity, "Ошибка загрузки изображения", Toast.LENGTH_SHORT).show();
    }
}
