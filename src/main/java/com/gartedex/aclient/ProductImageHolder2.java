/*
 * Holds an ImageView reference; the constructor stores neither argument.
 */
package com.gartedex.aclient;

import android.widget.ImageView;

class ProductImageHolder2 {
public ImageView image;

ProductImageHolder2(ProductImageActivity productImageActivity, ProductImageTouchListener touchListener) {
}
}
