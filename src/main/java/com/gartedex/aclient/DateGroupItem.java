/*
 * A non-selectable list header for one day. formatDate turns a timestamp in seconds into a label,
 * and bindHolder shows that label in a GroupHolder. formatDate must run after timestamp is set and
 * before binding, or the header shows null text.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Calendar;
import java.util.Date;

public class DateGroupItem implements ListItem {

    /**
     * Seconds since the epoch, since formatDate multiplies it by 1000; it also serves as the row
     * id.
     */
    long timestamp = 0L;
    String label;

    @Override
    public ListItemHolder createHolder(BaseAdapter parentAdapter) {
        return new GroupHolder(parentAdapter);
    }

    @Override
    public void release() {

    }

    @Override
    public void fillValues(ContentValues values) {

    }

    public void formatDate(Cursor c) {
        Date date = new Date(timestamp * 1000);

        Calendar start = Calendar.getInstance();
        start.setTime(date);

        // Calendar.getInstance gives the current moment, so today, yesterday and tomorrow are
        // judged by the device clock and time zone.
        Calendar current = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);

        String dateValue;
        // Comparing the year as well as the day of year keeps day 1 of one year from matching day
        // 1 of another. Yesterday and tomorrow come from Calendar.add, so they roll over year
        // ends.
        if (start.get(Calendar.YEAR) == current.get(Calendar.YEAR) && start.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR)) {
            dateValue = "Сегодня (EEEE)";
        } else if (start.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && start.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            dateValue = "Вчера (EEEE)";
        } else if (start.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) && start.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)) {
            dateValue = "Завтра (EEEE)";
        } else {
            // Dates outside the three-day window show the full day, month and year, plus the
            // weekday.
            dateValue = "dd.MM.yyyy (EEEE)";
        }

        // The chosen pattern goes to AppUtils.format together with the raw seconds value.
        label = AppUtils.format(timestamp, dateValue);

    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        ((GroupHolder)holder).label.setText(label);
    }

    @Override
    public long getId() {
        return timestamp;
    }

    @Override
    public int getViewType() {
        return 43;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listview_group;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

}
