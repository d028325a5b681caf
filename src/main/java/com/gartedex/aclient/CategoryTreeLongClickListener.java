/*
 * Returns the chosen storage to the caller on a long click: sets the activity's result to its
 * storedResultCode with storageId under "id_storage", finishes the activity, and consumes the
 * event.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.view.View;

class CategoryTreeLongClickListener implements View.OnLongClickListener {
    final CatergoryTreeActivity activity;

    CategoryTreeLongClickListener(CatergoryTreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        CatergoryTreeActivity activity = this.activity;
        activity.setResult(activity.storedResultCode, new Intent().putExtra("id_storage", activity.storageId));
        this.activity.finish();
        return true;
    }
}
