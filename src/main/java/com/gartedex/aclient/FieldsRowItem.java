/*
 * Keeps the adapter it was built with and, once bind runs on a view inflated from the realization
 * data layout, the LinearLayout found by id layoutFields.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.gartedex.aclient.classes.ListItemHolder;

public class FieldsRowItem extends ListItemHolder {

    BaseAdapter adapter;
    LinearLayout fieldsLayout;

    public FieldsRowItem(BaseAdapter adapter) {

        this.adapter = adapter;


    }

    @Override
    public int getLayoutId() {
        return R.layout.realization_data_item;
    }

    @Override
    public void bind(View view) {

        fieldsLayout = (LinearLayout) view.findViewById(R.id.layoutFields);

    }
}
