/*
 * Holds the views of one sales report row inflated from salesreport_item: the row itself, a
 * navigation icon, a label and three value fields. bind keeps the row view and looks the others up
 * inside it by id. The fields stay null until bind has run.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class SalesReportViewHolder extends ListItemHolder {
    TextView label;
    ImageView icon;
    View rootView;
    TextView value1;
    TextView value2;
    TextView value3;

    public SalesReportViewHolder(BaseAdapter adapter) {
    }

    public int getLayoutId() {
        return R.layout.salesreport_item;
    }

    public void bind(View view) {
        rootView = view;
        icon = (ImageView) rootView.findViewById(R.id.ivNavigation);
        label = (TextView) rootView.findViewById(R.id.tvReportLabel);
        value1 = (TextView) rootView.findViewById(R.id.tvReportValue1);
        value2 = (TextView) rootView.findViewById(R.id.tvReportValue2);
        value3 = (TextView) rootView.findViewById(R.id.tvReportValue3);
    }
}
