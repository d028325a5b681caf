/*
 * Universal Image Loader callback that drives a zoomable image's progress and error views.
 * Progress shows when loading starts and hides again on completion or failure; the error view
 * shows only on failure. A loaded bitmap is set with no rotation, and a failure clears the image.
 */
package com.gartedex.aclient.documents.request;

import android.graphics.Bitmap;
import android.view.View;

import com.external.CustomClasses.ImageViewTouch;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ProductImageLoadingListener extends SimpleImageLoadingListener {
	final View progressView;
	final ImageViewTouch image;
	final View errorView;

	ProductImageLoadingListener(ProductGalleryAdapter2 galleryAdapter, View progressView, ImageViewTouch image, View errorView) {
		this.progressView = progressView;
		this.image = image;
		this.errorView = errorView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		progressView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// On failure the error view shows, progress hides, and the image is cleared.
		errorView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		image.clear();
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Rotation 0 keeps the bitmap as loaded; the error view is hidden here in case an earlier
		// attempt had failed.
		image.setBitmapRotated(loadedImage, 0, true);
		errorView.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
	}
}
