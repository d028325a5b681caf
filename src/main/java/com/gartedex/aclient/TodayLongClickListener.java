package com.gartedex.aclient;

import android.view.View;

import app.support.util.helpers.Logger;

class TodayLongClickListener implements View.OnLongClickListener {

    TodayLongClickListener(DocumentsCalendarActivity documentsCalendarActivity) {
    }

    /**
     * Returns true, so the long press is consumed once the hint shows.
     */
    public boolean onLongClick(View view) {
        Logger.showHint(view, R.string.today, 0);
        return true;
    }
}
