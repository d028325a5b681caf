package com.gartedex.aclient;

import android.support.v4.view.ViewPager;

/**
 * Remembers the calendar page shown, so a resume or a change of the day count keeps its place.
 */
class WeekPageChangeListener implements ViewPager.OnPageChangeListener {
    final DocumentsCalendarActivity activity;

    WeekPageChangeListener(DocumentsCalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
