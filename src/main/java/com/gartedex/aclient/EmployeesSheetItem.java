/*
 * Row model for an employee time sheet. It holds the employee, period and link ids and a list of
 * ReportCell values, writes the ids and dates to ContentValues, and draws the cells into a
 * holder's fieldsLayout. bindHolder creates the cell views on the first bind and only updates them
 * on later binds, and it colors the row when a numeric cell shows a changed or positive value.
 * setCellValue changes only a cell's text, and release asks the adapter of the last bound holder
 * to redraw.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.ArrayList;
import java.util.Calendar;

public class EmployeesSheetItem implements ListItem {

    public String employeeId;
    public String name;
    public String label;
    public String time;
    public Calendar beginDate;
    public Calendar endDate;
    public String format;
    public String code;
    public String calcId;
    public String shiftId;
    public int sheetId;
    public ArrayList<ReportCell> cells = new ArrayList<>();
    public String customerId;
    public Calendar calendar;
    /**
     * Last holder this item was bound to; it is null until bindHolder runs, and in that case
     * release does nothing.
     */
    EmployeeSheetItem holder;

    /**
     * The context argument is not used.
     */
    public EmployeesSheetItem(Context context) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.employees_sheet_item;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 0x31;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new EmployeeSheetItem(adapter);
    }

    @Override
    public long getId() {
        // Every item reports the same id, 0.
        return 0;
    }

    @Override
    public void release() {
        if (holder != null)
            holder.adapter.notifyDataSetChanged();
    }

    @Override
    public void fillValues(ContentValues values) {
        values.put("id_employee", employeeId);
        values.put("time", time);
        // Calendar fields are passed through AppUtils.formatDbDate rather than stored as objects.
        values.put("begin_date", AppUtils.formatDbDate(beginDate));
        values.put("end_date", AppUtils.formatDbDate(endDate));
        values.put("id_calc", calcId);
        values.put("id_shift", shiftId);
        values.put("id_customer", customerId);
    }

    @Override
    public void bindHolder(ListItemHolder hold) {
        holder = (EmployeeSheetItem) hold;

        // A holder that already has child views is reused: cells are looked up by their viewId and
        // only their text changes, so the cell list must keep the same view ids from one bind to
        // the next.
        boolean exists = holder.fieldsLayout.getChildCount() > 0;
        holder.fieldsLayout.setTag(sheetId);

        int status_color = 0;
        // For each cell, the parent view is made clickable and gets the edit-style background only
        // when the cell has a click listener; otherwise it gets the plain cell background.
        for (ReportCell cell : cells) {
            TextView label = null;
            if (exists) {
                label = (TextView) holder.fieldsLayout.findViewById(cell.viewId);
                label.setText(cell.text);
            } else {
                label = cell.column.addTextCell(cell.text, holder.fieldsLayout);
                label.setId(cell.viewId);
            }
            label.setBackgroundColor(Color.TRANSPARENT);
            // Highlight rule: a numeric cell with text is compared with its original text if there
            // is one, otherwise with zero. For example, text "1,5" against original "1.5" gives
            // 1.5 both ways and no highlight, while text "2" with no original is highlighted.
            if (cell.numeric && !TextUtils.isEmpty(cell.text)) {
                // A comma decimal separator is changed to a dot before parsing; text that is still
                // not a number throws NumberFormatException, which is not caught here.
                float value = Float.parseFloat(cell.text.replace(',', '.'));
                if (!TextUtils.isEmpty(cell.originalText)) {
                    float orValue = Float.parseFloat(cell.originalText.replace(',', '.'));
                    if (value != orValue)
                        status_color = DocumentLabels.highlightColor;
                } else if (value > 0.0f)
                    status_color = DocumentLabels.highlightColor;
            }

            ((View) label.getParent()).setOnClickListener(cell.clickListener);
            ((View) label.getParent()).setClickable(cell.clickListener != null);
            ((View) label.getParent()).setBackgroundResource(cell.clickListener != null ? R.drawable.edittext_selector : R.drawable.cell_shape2);
        }
        // A highlight from any cell colors the whole row; with no highlight the background is 0,
        // and a color value of -1 is also mapped to 0.
        holder.fieldsLayout.setBackgroundColor(status_color != -1 ? status_color : 0);
    }

    public void setCellValue(String name, String value) {
        for (ReportCell cell : cells) {
            // Only the first cell with a matching key changes; an unknown key changes nothing, and
            // the views show the new text only after the next bindHolder.
            if (name.equals(cell.key)) {
                cell.text = value;
                break;
            }
        }
    }
}
