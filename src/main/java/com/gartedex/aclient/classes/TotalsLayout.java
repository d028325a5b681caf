/*
 * A table of labelled summary values laid out several pairs to a row, each pair a grey label and a
 * right-aligned orange value. addItem appends entries to the rows list, and buildRows or rebuild
 * then turns them into TableRows. updateValue later changes an entry's payload and finds its
 * on-screen value through the "value_" plus key tag. On a configuration change the views are
 * rebuilt with the column count last passed to buildRows, and the listener is notified.
 */
package com.gartedex.aclient.classes;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gartedex.aclient.R;

import java.util.ArrayList;
import java.util.List;

public class TotalsLayout extends TableLayout {

    /**
     * Holds LabeledValue entries; the list is raw, so each use casts.
     */
    private List rows = new ArrayList<LabeledValue>();
    /**
     * Stays 0 unless buildRows received an explicit count; 0 makes the rebuild after rotation
     * recompute the column count from the width.
     */
    private int columns = 0;
    private TotalsListener listener;

    public TotalsLayout(Context context) {

        super(context);
    }

    public TotalsLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public TotalsLayout(Context context, List rows) {

        this(context);
        // The given list is used as is, so later addItem and clear calls change the caller's list.
        this.rows = rows;
    }

    public TotalsLayout addItem(LabeledValue v) {

        rows.add(v);
        return this;
    }

    public void clear() {

        rows.clear();
        removeAllViews();
    }

    public void setListener(TotalsListener listener) {

        this.listener = listener;
    }

    public void updateValue(String key, Object value) {

        updateValue(key, value, 0);
    }

    public void updateValue(String key, Object value, int color) {

        for (Object row : rows) {

            // Only the first entry whose key matches is changed.
            if (((LabeledValue)row).key.equals(key)) {
                // change object itself
                ((LabeledValue)row).payload = value;
                break;
            }
        }
        // update visual representation
        TextView tvValue = (TextView) findViewWithTag("value_" + key);
        // An unknown key or a layout that has not been built leaves the views untouched; a color
        // of 0 keeps the current text colour.
        if (tvValue != null) {
            // value must be non-null, since toString is called on it.
            tvValue.setText(value.toString());
            if (color != 0)
                tvValue.setTextColor(color);
        }
    }
    public void rebuild() {

        buildRows(0);
    }

    public void notifyListenerRebuilt() {

        if (listener != null)
            listener.onTotalsHide(this);
    }

    public void notifyListenerCleared() {

        if (listener != null)
            listener.onTotalsShow(this);
    }

    public void buildRows(int maxColumns) {

        if (maxColumns == 0) {

            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            float scaledDensity = getResources().getDisplayMetrics().density;

            // Fits one label/value pair per 200 dp of screen width, rounded up; e.g. 1080 px at
            // density 3 gives ceil(1.8) = 2 pairs per row.
            maxColumns = (int) Math.ceil(widthPixels / (200f * scaledDensity));

        } else {

            this.columns = maxColumns;
        }

        int count = 0;
        TableRow row = new TableRow(getContext());

        for (int i = 0; i < rows.size(); i++) {

            // A row is added only once it is full or after the loop ends, so a final partial row
            // still appears; with no entries an empty row is added.
            if (count >= maxColumns) {

                addView(row);
                count = 0;
                row = new TableRow(getContext());
            }
            LabeledValue v = (LabeledValue)rows.get(i);
            // create table cell with values
            int padding = (int)(1 * getResources().getDisplayMetrics().density);

            TextView tvLabel = new TextView(getContext());
            // TextAppearance_Small means keep the default look, so only other styles are applied.
            if (v.textStyle != android.R.style.TextAppearance_Small)
                tvLabel.setTextAppearance(getContext(), v.textStyle);
            tvLabel.setText(v.title);
            tvLabel.setPadding(padding, padding, padding, padding);
            tvLabel.setTextColor(getResources().getColor(R.color.grey_font));
            tvLabel.setTag("label_" + v.key);
            row.addView(tvLabel);

            TableRow.LayoutParams valueLayout = new TableRow.LayoutParams();
            valueLayout.rightMargin = (int)(10 * getResources().getDisplayMetrics().density);
            TextView tvText = new TextView(getContext());
            if (v.textStyle != android.R.style.TextAppearance_Small)
                tvText.setTextAppearance(getContext(), v.textStyle);
            // Every entry's payload must be non-null, since toString is called on it.
            tvText.setText(v.payload.toString());
            tvText.setGravity(Gravity.RIGHT);
            tvText.setPadding(padding, padding, padding, padding);
            tvText.setLayoutParams(valueLayout);
            tvText.setTextColor(getResources().getColor(R.color.ab_orange));
            // updateValue looks up this tag and finds the first matching view, so keys should be
            // unique within the layout.
            tvText.setTag("value_" + v.key);
            row.addView(tvText);
            count++;
        }
        addView(row);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        // rebuild on screen rotation
        removeAllViews();
        // The rows list is kept and only the views are rebuilt; a stored count stays fixed, while
        // 0 recomputes the count for the new width.
        buildRows(columns);
        notifyListenerRebuilt();
        super.onConfigurationChanged(newConfig);
    }
}
