/*
 * Click handler that, on any click of its view, asks the held category tree activity to show its
 * storage filter.
 */
package com.gartedex.aclient;

import android.view.View;

class CategoryTreeClickListener2 implements android.view.View.OnClickListener {
    final CatergoryTreeActivity categoryTreeActivity;

    CategoryTreeClickListener2(CatergoryTreeActivity categorytreeactivity) {
        this.categoryTreeActivity = categorytreeactivity;
    }

    @Override
    public void onClick(View view) {
        categoryTreeActivity.showStorageFilter();
    }
}
