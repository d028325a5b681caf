/*
 * Caches the views of a merchandising list row so MerchandisingItem can fill them without repeated
 * lookups. bind must run on an inflated row before any field is read, since every view field stays
 * null until then.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class MerchandisingHolder extends ListItemHolder {
    protected View itemView;

    protected TextView typeView;
    protected TextView datetimeView;
    protected TextView addressView;
    protected TextView clientView;
    protected TextView statusView;
    protected ImageView statusIcon;
    protected ImageView warningIcon;

    /**
     * The adapter argument is accepted but not stored.
     */
    public MerchandisingHolder(BaseAdapter adapter) {
        super();
    }

    @Override
    public int getLayoutId() {
        return R.layout.merchandisings_item;
    }

    @Override
    public void bind(View itemView) {
        this.itemView = itemView;

        // Each id must exist in the merchandisings_item layout, or findViewById leaves that field
        // null.
        typeView = itemView.findViewById(R.id.tvItemType);
        addressView = itemView.findViewById(R.id.tvAddress);
        clientView = itemView.findViewById(R.id.tvClient);
        datetimeView = itemView.findViewById(R.id.tvReqDatetime);
        statusView = itemView.findViewById(R.id.tvStatus);
        statusIcon = itemView.findViewById(R.id.ivStatusIcon);
        warningIcon = itemView.findViewById(R.id.imgLocationWarning);
    }
}
