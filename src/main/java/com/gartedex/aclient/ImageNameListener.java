/*
 * Stores the image name from a pick callback in the owning ProductImageActivity's newFileName
 * field, replacing any earlier value.
 */
package com.gartedex.aclient;

import com.external.CustomClasses.ImagePickCallback;

class ImageNameListener implements ImagePickCallback {
	
	final ProductImageActivity owner;
	
	ImageNameListener(ProductImageActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onImagePicked(String imageName) {
		owner.newFileName = imageName;
	}
}
