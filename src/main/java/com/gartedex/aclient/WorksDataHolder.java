/*
 * Caches a works row's label, count and change-button views, found by id in bind, and keeps the
 * adapter passed in for the list that owns the row.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class WorksDataHolder extends ListItemHolder {

    BaseAdapter adapter;

    TextView label;
    TextView count;
    View changeButton;

    public WorksDataHolder(BaseAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.works_data;
    }

    @Override
    public void bind(View view) {


        label = (TextView) view.findViewById(R.id.tvLabel);
        count = (TextView) view.findViewById(R.id.tvCount);
        changeButton =  view.findViewById(R.id.btnChange);

    }
}
