/*
 * Click handler that passes its activity and the clicked view to the activity's static
 * openFilterDialog; it keeps no state of its own.
 */
package com.gartedex.aclient;

import android.view.View;

class CategoryTreeClickListener implements View.OnClickListener {
    final CatergoryTreeActivity activity;

    CategoryTreeClickListener(CatergoryTreeActivity catergoryTreeActivity) {
        activity = catergoryTreeActivity;
    }

    public void onClick(View view) {
        CatergoryTreeActivity.openFilterDialog(activity, view);
    }
}
