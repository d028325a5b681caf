/*
 * List item holder for the employees_sheet_item layout. It keeps the adapter it was created with
 * and, once bound, the layoutFields container that other code fills.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.gartedex.aclient.classes.ListItemHolder;

public class EmployeeSheetItem extends ListItemHolder {
    LinearLayout fieldsLayout;
    BaseAdapter adapter;

    public EmployeeSheetItem(BaseAdapter baseadapter) {
        adapter = baseadapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.employees_sheet_item;
    }

    @Override
    public void bind(View view) {
        fieldsLayout = (LinearLayout) view.findViewById(R.id.layoutFields);
    }
}
