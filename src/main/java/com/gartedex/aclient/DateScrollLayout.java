package com.gartedex.aclient;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Day scroller of the tasks tab: the selected day between a previous-day and a next-day button; a
 * tap on the day opens a date picker. Each change reaches the listener with the new day.
 */
public class DateScrollLayout extends LinearLayout {

    /** One day of the scroller. */
    static class Day {
        final Calendar calendar;

        Day(Calendar calendar) {
            this.calendar = calendar;
        }
    }

    interface OnDayChangedListener {
        void onDayChanged(Day day);
    }

    private final TextView dayView;
    private Calendar calendar = Calendar.getInstance();
    private OnDayChangedListener listener;

    public DateScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(context);
        prev.setText("<");
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shift(-1);
            }
        });
        dayView = new TextView(context);
        dayView.setGravity(Gravity.CENTER);
        dayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(year, month, dayOfMonth);
                        update();
                        notifyListener();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shift(1);
            }
        });
        addView(prev);
        addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(next);
        update();
    }

    void setListener(OnDayChangedListener listener) {
        this.listener = listener;
    }

    void setTime(long millis) {
        calendar.setTimeInMillis(millis);
        update();
    }

    void notifyListener() {
        if (listener != null)
            listener.onDayChanged(new Day((Calendar) calendar.clone()));
    }

    private void shift(int days) {
        calendar.add(Calendar.DATE, days);
        update();
        notifyListener();
    }

    private void update() {
        dayView.setText(new SimpleDateFormat("dd.MM.yyyy, EEEE", Locale.getDefault()).format(calendar.getTime()));
    }
}
