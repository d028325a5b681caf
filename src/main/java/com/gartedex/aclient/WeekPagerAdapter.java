package com.gartedex.aclient;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Calendar;

/**
 * Pages of the documents calendar: page p shows the days from startDate + p*days on, from 90 days
 * back to a year ahead.
 */
class WeekPagerAdapter extends FragmentStatePagerAdapter {
    final int days;
    final Calendar startDate;
    final String documents;

    WeekPagerAdapter(Context context, DocumentsCalendarActivity activity, int days, Calendar startDate,
                     String documents, FragmentManager manager) {
        super(manager);
        this.days = days;
        this.startDate = startDate;
        this.documents = documents;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("arg_page_number", position);
        args.putLong("arg_date_begin", startDate.getTimeInMillis());
        args.putInt("arg_days_number", days);
        args.putString("arg_documents", documents);
        WeekFragment fragment = new WeekFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return (90 + 7 + 366) / days + 1;
    }
}
