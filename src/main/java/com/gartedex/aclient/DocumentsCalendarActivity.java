/*
 * Shows a paged calendar where each page covers 1, 3 or 7 days, counted from a Monday about 90
 * days back. The day count is read from a stored parameter in onCreate, and setupWeekPager writes
 * it back and rebuilds the pager adapter on every onResume. scrollToToday turns the days elapsed
 * since that Monday into a page index, so the start date it computes must match the one given to
 * the adapter.
 */
package com.gartedex.aclient;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

public class DocumentsCalendarActivity extends FragmentActivity {

    ViewPager weekPager;

    int days = 3;

    /**
     * -1 means no page has been chosen yet, and scrollToToday then computes today's page.
     */
    int currentPage = -1;

    TextView oneDayText;

    TextView threeDaysText;

    TextView sevenDaysText;

    final void scrollToToday(boolean forcibly) {
        final Calendar fromCal = Calendar.getInstance();
        fromCal.add(Calendar.DAY_OF_YEAR, -90);
        // set moves the date within its own calendar week, so the start lands a few days either
        // side of 90 days back, depending on the locale's first day of week; setupWeekPager builds
        // the same date.
        fromCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (forcibly || currentPage == -1) {
            // Whole days between the start of the calendar and today, also across a year boundary
            final long diffMillis = Calendar.getInstance().getTimeInMillis() - fromCal.getTimeInMillis();
            // Both calendars carry the current time of day, so the difference is whole days give
            // or take a daylight-saving hour, which the rounding drops. Example: a start 93 days
            // back gives page 31 with days 3, or page 13 with days 7.
            final int todayDiff = (int) Math.round(diffMillis / 86400000.0);
            currentPage = todayDiff / days;
        }
        weekPager.setCurrentItem(currentPage);
    }

    final void setupWeekPager() {
        // Stored before the adapter is built, so the next onCreate restores this day count.
        DatabaseHelper.putParam(this, "dc_daysView", days, Integer.class);
        final Calendar fromCal = Calendar.getInstance();
        fromCal.add(Calendar.DAY_OF_YEAR, -90);
        fromCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        weekPager.setAdapter(new WeekPagerAdapter(this,
                this, days, fromCal, "00000000-0000-0000-0000-000000000000", getSupportFragmentManager()));
        // Keeps currentPage if it is already set, so a resume does not jump back to today.
        scrollToToday(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documents_calendar_page);

        days = DatabaseHelper.getParam(this, "dc_daysView", days, Integer.class);

        final View today = findViewById(R.id.btnToday);
        oneDayText = (TextView) findViewById(R.id.tvDays1);
        threeDaysText = (TextView) findViewById(R.id.tvDays3);
        sevenDaysText = (TextView) findViewById(R.id.tvDays7);
        weekPager = (ViewPager) findViewById(R.id.weekPager);
        final View prevPage = findViewById(R.id.ibPrevPage);
        final View nextPage = findViewById(R.id.ibNextPage);

        today.setOnClickListener(new TodayClickListener(this));
        today.setOnLongClickListener(new TodayLongClickListener(this));
        oneDayText.setOnClickListener(new OneDayClickListener(this));
        oneDayText.setOnLongClickListener(new OneDayLongClickListener(this));
        threeDaysText.setOnClickListener(new ThreeDaysClickListener(this));
        threeDaysText.setOnLongClickListener(new ThreeDaysLongClickListener(this));
        sevenDaysText.setOnClickListener(new SevenDaysClickListener(this));
        sevenDaysText.setOnLongClickListener(new DaysLongClickListener(this));
        prevPage.setOnClickListener(new PreviousPageClickListener(this));
        nextPage.setOnClickListener(new NextPageClickListener(this));
        weekPager.setOnPageChangeListener(new WeekPageChangeListener(this));

        // Only 1, 3 and 7 mark a label; any other stored value leaves all three unselected.
        if (days == 1) {
            oneDayText.setSelected(true);
        } else if (days == 3) {
            threeDaysText.setSelected(true);
        } else if (days == 7) {
            sevenDaysText.setSelected(true);
        }
    }

    @Override
    protected void onResume() {
        // Rebuilds the adapter on each resume, after onCreate has read days.
        setupWeekPager();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
