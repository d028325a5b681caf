/*
 * Caches the views of one worksheet list row. bind looks each view up by id in the inflated row
 * once and keeps it in fields that WorksheetItem fills and styles.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class WorksheetHolder extends ListItemHolder {

    protected TextView itemType;
    protected TextView address;
    protected  TextView clientName;
    protected TextView requestDatetime;
    protected TextView statusText;
    protected ImageView statusIcon;
    protected ImageView locationWarning;
    protected View itemView;

    @Override
    public int getLayoutId() {
        return R.layout.worksheet_item;
    }

    /**
     * The adapter argument is not stored.
     */
    public WorksheetHolder(BaseAdapter adapter) {
    }

    @Override
    public void bind(View itemView) {
        // Every field stays null until bind runs, so bind must come before any item writes into
        // this holder.
        this.itemView = itemView;

        itemType = itemView.findViewById(R.id.tvItemType);
        address = itemView.findViewById(R.id.tvAddress);
        clientName = itemView.findViewById(R.id.tvClient);
        requestDatetime = itemView.findViewById(R.id.tvReqDatetime);
        statusText = itemView.findViewById(R.id.tvStatus);
        statusIcon = itemView.findViewById(R.id.ivStatusIcon);
        locationWarning = itemView.findViewById(R.id.imgLocationWarning);
    }
}
