package com.gartedex.aclient;

import android.view.View;

/**
 * Shows the calendar 3 day(s) a page, keeping the first day shown in view.
 */
class ThreeDaysClickListener implements View.OnClickListener {
    final DocumentsCalendarActivity activity;

    ThreeDaysClickListener(DocumentsCalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.days == 3)
            return;
        if (activity.currentPage >= 0)
            activity.currentPage = activity.currentPage * activity.days / 3;
        activity.days = 3;
        activity.oneDayText.setSelected(3 == 1);
        activity.threeDaysText.setSelected(3 == 3);
        activity.sevenDaysText.setSelected(3 == 7);
        activity.setupWeekPager();
    }
}
