/*
 * Caches the views of one pdz_request_item row, including a total-info line. bind resolves each id
 * once on the inflated view and stores the results for the item that fills them; the constructor
 * ignores its adapter argument.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class PdzRequestHolder extends ListItemHolder
{
    protected View itemView;
    /**
     * Each field is null until bind runs, and stays null if the layout lacks the id.
     */
    protected TextView typeView, addressView, clientView, dateView, statusView, totalInfo;

    protected ImageView statusIconView;

    public PdzRequestHolder(BaseAdapter adapter) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.pdz_request_item;
    }

    @Override
    public void bind(View view) {
        itemView = view;
        typeView = (TextView) view.findViewById(R.id.tvItemType);
        addressView = (TextView) view.findViewById(R.id.tvAddress);
        clientView = (TextView) view.findViewById(R.id.tvClient);
        dateView = (TextView) view.findViewById(R.id.tvReqDatetime);
        statusView = (TextView) view.findViewById(R.id.tvStatus);
        statusIconView = (ImageView) view.findViewById(R.id.ivStatusIcon);
        totalInfo = (TextView) view.findViewById(R.id.tvTotalInfo);
    }
}
