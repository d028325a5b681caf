/*
 * Caches the views of a request list row, including the totals line, the contract line and a
 * layout that RequestItem fills with product rows. bind must run on an inflated request_item row
 * before any field is used; until then every view field is null.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class RequestHolder extends ListItemHolder {
    protected View itemView;

    protected TextView typeView;
    protected TextView addressView;
    protected TextView clientView;
    protected TextView datetimeView;
    protected TextView contractView;
    protected TextView statusView;
    protected TextView totalInfoView;
    protected ImageView statusIcon;
    protected ImageView warningIcon;
    /**
     * RequestItem clears this container's children on each bind and rebuilds them when products
     * are shown.
     */
    protected LinearLayout fullInfoLayout;

    /**
     * The adapter argument is accepted but not kept.
     */
    public RequestHolder(BaseAdapter adapter) {
        super();
    }

    @Override
    public int getLayoutId() {
        return R.layout.request_item;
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
        // RequestItem either shows totalInfoView or fills fullInfoLayout, and empties the other
        // one.
        totalInfoView = itemView.findViewById(R.id.tvTotalInfo);
        fullInfoLayout = itemView.findViewById(R.id.llFullInfo);
        contractView = itemView.findViewById(R.id.tvContract);
    }
}
