/*
 * Caches the views of a supply list row: type, address, client, date, status, totals line, and the
 * status and location warning icons. bind must receive an inflated supply_item row before any
 * field is read, since all view fields stay null until then.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class SupplyHolder extends ListItemHolder {
    protected View itemView;

    protected TextView typeView;
    protected TextView addressView;
    protected TextView clientView;
    protected TextView datetimeView;
    protected TextView statusView;
    protected TextView totalInfoView;
    protected ImageView statusIcon;
    protected ImageView warningIcon;

    /**
     * The adapter argument is ignored.
     */
    public SupplyHolder(BaseAdapter adapter) {
        super();
    }

    @Override
    public int getLayoutId() {
        return R.layout.supply_item;
    }

    @Override
    public void bind(View itemView) {
        this.itemView = itemView;

        typeView = itemView.findViewById(R.id.tvItemType);
        addressView = itemView.findViewById(R.id.tvAddress);
        clientView = itemView.findViewById(R.id.tvClient);
        datetimeView = itemView.findViewById(R.id.tvReqDatetime);
        statusView = itemView.findViewById(R.id.tvStatus);
        statusIcon = itemView.findViewById(R.id.ivStatusIcon);
        warningIcon = itemView.findViewById(R.id.imgLocationWarning);
        // An id missing from the layout leaves its field null for whatever code fills the row.
        totalInfoView = itemView.findViewById(R.id.tvTotalInfo);
    }
}
