package com.gartedex.aclient;

/**
 * One picture on the product picture screen: its file under products_pics/, whether this screen
 * may delete it, and where it comes from (0 a stored row of products_temp, 1 an unsaved shot).
 */
class ProductImageItem {
	String fileName;
	boolean editable;
	int source;

	ProductImageItem(ProductImageActivity activity, byte source) {
		this.source = source;
	}
}
