/*
 * Opens a dialog for editing one column width setting. It reads the allowed range and the current
 * value from a ParamItem, then shows them in a text view and a seek bar with plus and minus
 * buttons. Each helper listener gets this object and the shared width view, so they all act on the
 * same dialog controls. The OK button's listener also receives that text view.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

class ColumnWidthClickListener implements View.OnClickListener {
    final Context context;
    final ParamItem columnConfig;
    final Button button;

    ColumnWidthClickListener(Context context, ParamItem columnConfig, Button button) {
        this.context = context;
        this.columnConfig = columnConfig;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.column_width_edit, null, false);
        TextView width = (TextView) view.findViewById(R.id.tvWidth);
        SeekBar widthSeekBar = (SeekBar) view.findViewById(R.id.sbWidth);
        View addButton = view.findViewById(R.id.btnAdd);
        View delButton = view.findViewById(R.id.btnDel);
        // Range is stored as "min;max"
        int rangeStart = 0;
        // With "20;300", rangeStart becomes 20; a first part that is not a number is caught and
        // leaves 0.
        String range = this.columnConfig.controlParams;
        if (!TextUtils.isEmpty(range)) {
            String[] limits = range.split(";");

            try {
                rangeStart = Integer.parseInt(limits[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int rangeEnd = 100;
        range = this.columnConfig.controlParams;
        if (!TextUtils.isEmpty(range)) {
            String[] limits = range.split(";");

            try {
                // A value with no ';' throws ArrayIndexOutOfBoundsException here, which is caught,
                // so rangeEnd stays 100.
                rangeEnd = Integer.parseInt(limits[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int value = 0;

        try {
            // The saved value wins over the default; a null or non-numeric string leaves value at
            // 0.
            range = this.columnConfig.value != null ? this.columnConfig.value : this.columnConfig.defaultValue;
            value = Integer.parseInt(range);
        } catch (Exception e) {
            e.printStackTrace();
        }

        width.setText(String.valueOf(value));
        // The seek bar runs from 0 to rangeEnd, and rangeStart reaches only the minus button's
        // listener.
        widthSeekBar.setMax(rangeEnd);
        widthSeekBar.setProgress(value);
        addButton.setOnClickListener(new IncrementListener(this, width, rangeEnd, widthSeekBar));
        delButton.setOnClickListener(new QuantityDecrementListener(this, width, rangeStart, widthSeekBar));
        widthSeekBar.setOnSeekBarChangeListener(new ColumnSeekListener(this, width));
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this.context, R.style.AB_Dialog));
        alert.setTitle(this.columnConfig.label);
        alert.setView(view);
        alert.setPositiveButton("Ок", new CustomerNameDialogListener(this, width));
        // A null listener means Cancel just dismisses the dialog and leaves the column setting as
        // it was.
        alert.setNegativeButton("Отмена", null);
        alert.show();
    }
}
