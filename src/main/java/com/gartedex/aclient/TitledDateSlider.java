/*
 * A date slider whose title reads "Выбранная дата:" followed by the chosen day, full month name,
 * year and 24-hour time.
 */
package com.gartedex.aclient;

import android.content.Context;

import com.external.DateSlider.DateSlider;

import java.util.Calendar;

class TitledDateSlider extends DateSlider {
    /**
     * The DateTimeClickListener argument is not kept; the other arguments go to DateSlider.
     */
    TitledDateSlider(DateTimeClickListener dateTimeClickListener, Context context, int extBtnId, DateSlider.OnDateSetListener listener, Calendar calendar, int flags) {
        super(context, extBtnId, listener, calendar, flags);
    }

    @Override
    protected void setTitle() {
        if (this.mTitleText != null) {
            Calendar calendar = this.getTime();
            // %te gives the day without a leading zero, %tB the month name, %tY the four-digit
            // year and %tR the time as hours:minutes; the same calendar fills all four.
            this.mTitleText.setText(String.format("Выбранная дата: %te %tB %tY %tR", calendar, calendar, calendar, calendar));
        }

    }
}
