package com.gartedex.aclient;

import android.view.View;

/**
 * Shows the calendar 1 day(s) a page, keeping the first day shown in view.
 */
class OneDayClickListener implements View.OnClickListener {
    final DocumentsCalendarActivity activity;

    OneDayClickListener(DocumentsCalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.days == 1)
            return;
        if (activity.currentPage >= 0)
            activity.currentPage = activity.currentPage * activity.days / 1;
        activity.days = 1;
        activity.oneDayText.setSelected(1 == 1);
        activity.threeDaysText.setSelected(1 == 3);
        activity.sevenDaysText.setSelected(1 == 7);
        activity.setupWeekPager();
    }
}
