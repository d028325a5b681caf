package com.gartedex.aclient;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {
    final SearchActivity activity;

    SearchKeyListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only the Enter key-down starts a search. Returning false leaves the key to the view.
        if (i == 66 && keyEvent.getAction() == 0) {
            activity.search();
        }
        return false;
    }
}
