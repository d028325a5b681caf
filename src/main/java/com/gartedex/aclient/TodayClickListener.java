/*
 * Each click tells the DocumentsCalendarActivity to scroll to today, passing true; the listener
 * keeps no other state.
 */
package com.gartedex.aclient;

import android.view.View;

class TodayClickListener implements View.OnClickListener {

    final DocumentsCalendarActivity activity;

    TodayClickListener(DocumentsCalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.scrollToToday(true);
    }
}
