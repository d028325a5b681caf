/*
 * Shows one product_groups_data record as a row, with view type 69, the groupdata_item layout and
 * a GroupDataHolder. bindHolder saves the holder and copies address, client, date and status from
 * inherited fields. It shows the location warning when no location is set, tints the background
 * and ends with release(), which sets the status colour and icon on the saved holder. Calling
 * release() before any bind dereferences a null holder.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;
import com.gartedex.aclient.StringHelper;

public class GroupDataItem extends BaseRecord {

    /**
     * This is set only by bindHolder, and release() reuses it.
     */
    private GroupDataHolder holder;

    @Override
    public String getName() {
        return "product_groups_data";
    }

    @Override
    public int getViewType() {
        return 69;
    }

    @Override
    public int getLayoutId() {
        return R.layout.groupdata_item;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new GroupDataHolder(adapter);
    }

    @Override
    public void release() {
        // The status is matched with exact equals against three literals. Any other string, and
        // null, gets the ab_custom colour and the custom icon, and a null status keeps the text
        // that bindHolder wrote.
        if (status != null) {
            holder.statusView.setText(status);
            if (status.equals("(Отправлен)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_green_icon, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_ok);
            } else if (status.equals("(В работе)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_blue, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_inwork);
            } else if (status.equals("(На отправку)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_orange, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_go_orange);
            } else {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_custom_status);
            }
        } else {
            StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusView);
            holder.statusIconView.setImageResource(R.drawable.ic_custom_status);
        }
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        // This throws ClassCastException if it gets any holder other than the GroupDataHolder from
        // createHolder.
        this.holder = (GroupDataHolder) holder;

        this.holder.typeView.setText(DocumentLabels.getDocumentName(this.holder.itemView.getContext(), "product_groups_data", true));
        this.holder.addressView.setText(recordAddress);
        this.holder.clientView.setText(recordName);
        this.holder.clientView.setSelected(true);
        this.holder.addressView.setSelected(true);
        this.holder.dateView.setText(AppUtils.formatDateTime(timeMillis));
        this.holder.statusView.setText(status);

        // The warning is visible for a null or empty locationId and hidden otherwise.
        if (locationId == null || locationId.equals(""))
            this.holder.warningIconView.setVisibility(View.VISIBLE);
        else
            this.holder.warningIconView.setVisibility(View.GONE);

        // 0 and -1 clear the background. A value with the top bit clear has its alpha a replaced by
        // 0x7F - a, so 0x00336699 becomes 0x7F336699.
        if (color != 0 && color != -1) {
            // The copy leaves color unchanged, so repeated binds never flip the alpha twice.
            int tempColor = color;
            // colors with the top alpha bit clear get their alpha flipped by 0x7f
            if (tempColor >= 0)
                tempColor ^= 0x7f000000;
            this.holder.itemView.setBackgroundColor(tempColor);
        }
        else
            this.holder.itemView.setBackgroundColor(0);

        // When hidden is set, the address collapses with GONE and takes no space in the row.
        this.holder.addressView.setVisibility(hidden ? View.GONE : View.VISIBLE);

        release();
    }
}
