package com.gartedex.aclient;

import android.view.View;
import android.widget.AdapterView;


class ProductImageSelectionListener implements AdapterView.OnItemSelectedListener {
    final ProductImageActivity activity;

    ProductImageSelectionListener(ProductImageActivity productImageActivity) {
        activity = productImageActivity;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // Reselecting the current page does nothing.
        if (position != activity.currentIndex) {
            StringHelper.logValue("onItemSelected ", position, "ProductImageActivity");
            // A manual selection pauses image loading; showItem resumes it.
            activity.imageLoader.pause();
            // 1 slides forward and 0 back. It is computed before currentIndex is overwritten.
            float slideValue = position > activity.currentIndex ? 1 : 0;
            activity.currentIndex = position;
            activity.showItem(false, true, slideValue);
        }
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }
}
