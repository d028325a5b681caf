/*
 * Caches the views of one motivation report row: a navigation icon, a label and three value
 * fields. bind must be called with the view inflated from motivationreport_item before any field
 * is used, since they all start as null.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class MotivationReportHolder extends ListItemHolder {


    View itemView;

    ImageView navigationIcon;
    TextView reportLabel;
    TextView value1;
    TextView value2;
    TextView value3;

    public MotivationReportHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.motivationreport_item;
    }

    @Override
    public void bind(View view) {
        itemView = view;

        navigationIcon = (ImageView) itemView.findViewById(R.id.ivNavigation);
        reportLabel = (TextView)itemView.findViewById(R.id.tvReportLabel);
        value1 = (TextView)itemView.findViewById(R.id.tvReportValue1);
        value2 = (TextView)itemView.findViewById(R.id.tvReportValue2);
        value3 = (TextView)itemView.findViewById(R.id.tvReportValue3);

    }

}
