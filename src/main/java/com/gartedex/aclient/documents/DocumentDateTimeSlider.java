/*
 * Date-time slider for documents that only changes the title text. The title shows the currently
 * selected time after a fixed prefix. Everything else, including the listener and options, is
 * handed unchanged to DateSlider.
 */
package com.gartedex.aclient.documents;

import android.content.Context;

import com.external.DateSlider.DateSlider;
import com.external.DateSlider.DateSlider.OnDateSetListener;

import java.util.Calendar;

class DocumentDateTimeSlider extends DateSlider {

    DocumentDateTimeSlider(DatePickerClickListener parent, Context context, int layoutId, OnDateSetListener listener, Calendar initial, int options) {
        super(context, layoutId, listener, initial, options);
    }

    @Override
    protected void setTitle() {
        if (mTitleText != null) {
            Calendar calendar = getTime();
            // The same calendar fills all four specifiers. %te is the day of month without a
            // leading zero, %tB the full month name in the default locale, %tY the four-digit year
            // and %tR the 24-hour time as hours:minutes.
            mTitleText.setText(String.format("Выбранная дата: %te %tB %tY %tR", calendar , calendar, calendar, calendar));
        }
    }
}
