/*
 * Reacts to image loading on the product image screen. On success it hides the progress bar, shows
 * the bitmap unrotated and makes the image clickable, optionally sliding it in. On failure it
 * shows the empty view, clears the image and shows an error toast.
 */
package com.gartedex.aclient;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ProductImageListener extends SimpleImageLoadingListener {
	final ProductImageActivity activity;
	/**
	 * Set per load, so only loads requested with animation slide the image in.
	 */
	final boolean animate;
	final float rotation;

	ProductImageListener(ProductImageActivity activity, boolean animate, float rotation) {
		this.activity = activity;
		this.animate = animate;
		this.rotation = rotation;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		Log.v("ProductImageActivity", "onLoadingComplete " + imageUri);
		activity.loadingBar.setVisibility(View.GONE);
		// The rotation field is not passed here; the bitmap is always shown at angle 0.
		activity.productImage.setBitmapRotated(bitmap, 0, true);
		activity.productImage.setClickable(true);
		if (animate) {
			// The sign of rotation picks the slide direction: a positive value slides in from the
			// left, while zero or negative slides in from the right.
			if (rotation > 0) {
				activity.productImage.setAnimation(activity.slideInLeft);
				activity.productImage.startAnimation(activity.slideInLeft);
			} else {
				activity.productImage.setAnimation(activity.slideInRight);
				activity.productImage.startAnimation(activity.slideInRight);
			}
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		Log.v("ProductImageActivity", "onLoadingFailed " + imageUri);
		activity.emptyView.setVisibility(View.VISIBLE);
		activity.loadingBar.setVisibility(View.GONE);
		// Passing a null bitmap clears the previous image, so a failed load does not leave a stale
		// picture behind.
		activity.productImage.setBitmapRotated(null, 0, true);
		Toast.makeText(activity, "Ошибка загрузки изображения", Toast.LENGTH_SHORT).show();
	}
}
