/*
 * Starts a search whenever its button is clicked, by delegating to the activity's search method.
 */
package com.gartedex.aclient;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

    final SearchActivity activity;

    SearchClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.search();
    }
}
