package com.gartedex.aclient;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

/**
 * Выбор дней недели параметра: отмеченные дни показываются в label, их номера хранятся в его теге
 */
class WeekdaysClickListener implements View.OnClickListener {
    final boolean[] checkedDays;
    final TextView label;

    WeekdaysClickListener(boolean[] checkedDays, TextView label) {
        this.checkedDays = checkedDays;
        this.label = label;
    }

    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(view.getContext())
                .setTitle("Дни недели")
                .setMultiChoiceItems(DocumentLabels.weekdayNames, checkedDays, new MultiChoiceListener(this))
                .setPositiveButton("OK", null)
                .show();
    }
}
