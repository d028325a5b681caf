package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

/**
 * Holds the views of one encashment_debt_item row: the check box, the document, its date and sum.
 */
public class CheckItemHolder extends ListItemHolder {
    CheckBox checkBox;
    TextView docView;
    TextView dateView;
    TextView sumView;

    public CheckItemHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.encashment_debt_item;
    }

    @Override
    public void bind(View view) {
        checkBox = (CheckBox) view.findViewById(R.id.cbSelected);
        docView = (TextView) view.findViewById(R.id.tvReportDoc);
        dateView = (TextView) view.findViewById(R.id.tvDate);
        sumView = (TextView) view.findViewById(R.id.tvSum);
    }
}
