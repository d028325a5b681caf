/*
 * Forwards clicks on a view to ProductImageActivity.onImageClick.
 */
package com.gartedex.aclient;

import android.view.View;

class ProductImageClickListener implements View.OnClickListener {
   final ProductImageActivity activity;

   ProductImageClickListener(ProductImageActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.onImageClick();
   }
}
