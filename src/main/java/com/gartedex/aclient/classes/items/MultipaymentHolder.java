/*
 * Caches the views of a multipayment list row. This row has no address or location warning view,
 * so code filling it can set only the type, client, date, status and status icon.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class MultipaymentHolder extends ListItemHolder {
    protected View itemView;

    protected TextView typeView;
    protected TextView datetimeView;
    protected TextView clientView;
    protected TextView statusView;
    protected ImageView statusIcon;

    /**
     * The adapter argument is ignored.
     */
    public MultipaymentHolder(BaseAdapter adapter) {
        super();
    }

    @Override
    public int getLayoutId() {
        return R.layout.multipayment_item;
    }

    /**
     * Every field stays null until bind receives an inflated multipayment_item row.
     */
    @Override
    public void bind(View itemView) {
        this.itemView = itemView;

        typeView = itemView.findViewById(R.id.tvItemType);
        clientView = itemView.findViewById(R.id.tvClient);
        datetimeView = itemView.findViewById(R.id.tvReqDatetime);
        statusView = itemView.findViewById(R.id.tvStatus);
        statusIcon = itemView.findViewById(R.id.ivStatusIcon);
    }
}
