package com.gartedex.aclient;

import android.view.View;

import b.a.a.a.a_2;

class TodayLongClickListener implements View.OnLongClickListener {

    TodayLongClickListener(DocumentsCalendarActivity documentsCalendarActivity) {
    }

    /**
     * Returns true, so the long press is consumed once the hint shows.
     */
    public boolean onLongClick(View view) {
        a_2.a(view, R.string.today, 0);
        return true;
    }
}
