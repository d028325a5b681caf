/*
 * Long-press handler that shows the today string as a hint for the view through
 * StringHelper.showHint and consumes the press.
 */
package com.gartedex.aclient;

import android.view.View;


class TodayLongClickListener implements View.OnLongClickListener {

    TodayLongClickListener(DocumentsCalendarActivity documentsCalendarActivity) {
    }

    public boolean onLongClick(View view) {
        StringHelper.showHint(view, R.string.today, 0);
        return true;
    }
}
