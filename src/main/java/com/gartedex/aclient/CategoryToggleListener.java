/*
 * Click handler that flips the activity's viewWithImages flag and shows it as the button's
 * selected state. It then reloads products for the current category, keeping the current filter
 * flag and filter text.
 */
package com.gartedex.aclient;

import android.view.View;

class CategoryToggleListener implements View.OnClickListener {
    final CatergoryTreeActivity activity;

    CategoryToggleListener(CatergoryTreeActivity catergoryTreeActivity) {
        activity = catergoryTreeActivity;
    }

    public void onClick(View view) {
        activity.viewWithImages = !activity.viewWithImages;
        view.setSelected(activity.viewWithImages);
        activity.loadProductsRest(activity.currentCategoryId, activity.filterEnabled, activity.filterText);
    }
}
