/*
 * Opens a month-and-year picker dialog for the receipt-payment activity. The month picker spans
 * 0–11 to match Calendar.MONTH and shows abbreviated names. The year picker spans 0–20, labelled
 * from ten years back to ten years ahead. Both start at the activity's period or, without one, at
 * the current month and year. The Set button passes both pickers to MonthYearPickListener, which
 * converts them back using the same ten-year offset.
 */
package com.gartedex.aclient.documents.receiptpayment;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.NumberPicker;

import com.gartedex.aclient.R;

import java.util.Calendar;

class MonthYearPickerClickListener implements View.OnClickListener {
    final ReceiptPaymentActivity activity;

    MonthYearPickerClickListener(ReceiptPaymentActivity act) {
        super();
        activity = act;
    }

    public void onClick(View v) {
        View month_year_picker =
                View.inflate(v.getContext(),
                        R.layout.month_year_picker, null);
        NumberPicker npMonth =
                (NumberPicker) month_year_picker.findViewById(R.id.npMonth);
        NumberPicker npYear =
                (NumberPicker) month_year_picker.findViewById(R.id.npYear);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(11);
        String[] monthNames = new String[] {
                "Янв", "Фев", "Мар", "Апр",
                "Май", "Июн", "Июл", "Авг",
                "Сен", "Окт", "Ноя", "Дек"
        };
        // NumberPicker expects the displayed values to number max − min + 1, which is 12 entries
        // for 0–11.
        npMonth.setDisplayedValues(monthNames);
        npYear.setMinValue(0);
        npYear.setMaxValue(20);
        // There are 21 labels for indices 0–20, and label i is baseYear − 10 + i, so index 10
        // shows the current year.
        String[] years = new String[21];
        Calendar sysCal = Calendar.getInstance();
        final int baseYear = sysCal.get(Calendar.YEAR);
        for (int i = 0; i < years.length; i++)
            years[i] = String.valueOf(baseYear - 10 + i);
        npYear.setDisplayedValues(years);
        if (activity.period != null) {
            npMonth.setValue(activity.period.get(Calendar.MONTH));
            // This inverts the label formula, so a period in the current year gives index 10 and
            // one three years back gives index 7.
            npYear.setValue(activity.period.get(Calendar.YEAR) - baseYear + 10);
        }
        else {
            npMonth.setValue(sysCal.get(Calendar.MONTH));
            npYear.setValue(10);
        }
        AlertDialog.Builder month_year_dialog =
                new AlertDialog.Builder(
                        new ContextThemeWrapper(v.getContext(), R.style.AB_Dialog));
        month_year_dialog.setTitle("Выберите период");
        month_year_dialog.setView(month_year_picker);
        month_year_dialog.setPositiveButton("Установить",
                new MonthYearPickListener(this, npMonth, npYear));
        // Cancel has no listener, so it leaves the period untouched.
        month_year_dialog.setNegativeButton("Отмена", null);
        month_year_dialog.show();
    }
}
