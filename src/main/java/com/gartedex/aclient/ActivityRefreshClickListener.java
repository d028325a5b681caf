/*
 * Refreshes the activity its holder wraps when clicked, and first resets the session state when
 * that activity is the main screen.
 */
package com.gartedex.aclient;

import android.view.View;

class ActivityRefreshClickListener implements View.OnClickListener {
    final ActivityHolder holder;

    ActivityRefreshClickListener(ActivityHolder holder) {
        this.holder = holder;
    }

    public void onClick(View view) {
        // Compares exact classes, so a subclass of MainActivity skips the session reset and view
        // update.
        if(this.holder.activity.getClass() == MainActivity.class) {
            ((AClientApp)this.holder.activity.getApplication()).getSessionState().reset();
            ((MainActivity)this.holder.activity).updateViews();
        }

        this.holder.refresh();
    }
}
