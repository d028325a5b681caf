package com.gartedex.aclient;

import android.view.View;

/**
 * Shows the calendar 7 day(s) a page, keeping the first day shown in view.
 */
class SevenDaysClickListener implements View.OnClickListener {
    final DocumentsCalendarActivity activity;

    SevenDaysClickListener(DocumentsCalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.days == 7)
            return;
        if (activity.currentPage >= 0)
            activity.currentPage = activity.currentPage * activity.days / 7;
        activity.days = 7;
        activity.oneDayText.setSelected(7 == 1);
        activity.threeDaysText.setSelected(7 == 3);
        activity.sevenDaysText.setSelected(7 == 7);
        activity.setupWeekPager();
    }
}
