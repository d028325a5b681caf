/*
 * Writes the month and year chosen in the picker dialog into the activity's period and shows the
 * result as text. The month picker value is Calendar.MONTH (0–11). The year picker value is an
 * index added to the current year minus 10, matching how MonthYearPickerClickListener filled it.
 * The day is clamped to the new month's length, and the label is formatted as "MMMM yyyy" with the
 * activity's month names.
 */
package com.gartedex.aclient.documents.receiptpayment;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.gartedex.aclient.AppUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

class MonthYearPickListener implements DialogInterface.OnClickListener {
    final MonthYearPickerClickListener pickerListener;
    final NumberPicker npMonth;
    final NumberPicker npYear;

    MonthYearPickListener(MonthYearPickerClickListener pickerListener, NumberPicker npMonth,
                          NumberPicker npYear) {
        this.pickerListener = pickerListener;
        this.npMonth = npMonth;
        this.npYear = npYear;
    }

    public void onClick(DialogInterface dialog, int which) {
        Calendar sysCal = Calendar.getInstance();
        final int baseYear =
                sysCal.get(Calendar.YEAR) - 10;

        // When there is no period yet, the current Calendar instance itself becomes the period.
        if (pickerListener.activity.period == null)
            pickerListener.activity.period = sysCal;

        // Keep the day within the chosen month so it does not roll over
        int day = pickerListener.activity.period.get(Calendar.DAY_OF_MONTH);
        // Day 1 is valid in every month. Without it, 31 March set to February would roll into
        // March. The saved day is restored afterwards, capped by getActualMaximum, so 31 becomes
        // 28 or 29.
        pickerListener.activity.period.set(Calendar.DAY_OF_MONTH, 1);
        pickerListener.activity.period.set(Calendar.MONTH, npMonth.getValue());
        // Index 0 is ten years back, index 10 is the current year and index 20 is ten years ahead.
        pickerListener.activity.period.set(Calendar.YEAR, npYear.getValue() + baseYear);
        pickerListener.activity.period.set(Calendar.DAY_OF_MONTH, Math.min(day,
                pickerListener.activity.period.getActualMaximum(Calendar.DAY_OF_MONTH)));

        DateFormatSymbols dfs =
                DateFormatSymbols.getInstance(Locale.getDefault());
        // Replacing the month names makes MMMM print the activity's own names instead of the
        // locale's.
        dfs.setMonths(ReceiptPaymentActivity.getMonthNames());
        pickerListener.activity.periodText.setText(AppUtils.formatDate(pickerListener.activity.period,
                "MMMM yyyy", dfs));
    }
}
