/*
 * Shows a merchandising record in a list row. createHolder supplies a MerchandisingHolder.
 * bindHolder fills its type label, address, client, date, status, location warning and background
 * colour, and release then applies the status colour and icon. Nothing here reads a cursor, so the
 * record fields must already be set when bindHolder runs. release depends on the holder that
 * bindHolder stores.
 */
package com.gartedex.aclient.classes.items;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

import com.gartedex.aclient.StringHelper;

public class MerchandisingItem extends BaseRecord {
    /**
     * Assigned in bindHolder and read by release, so release needs a prior bind.
     */
    private MerchandisingHolder holder;

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new MerchandisingHolder(adapter);
    }

    @Override
    public void release() {
        // Only the three exact status strings get green, blue or orange; anything else, including
        // null, gets the custom colour and icon.
        if (status != null) {
            holder.statusView.setText(status);

            if (status.equals("(Отправлен)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_green_icon, holder.statusView);
                holder.statusIcon.setImageResource(R.drawable.ic_ok);
            }
            else if (status.equals("(В работе)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_blue, holder.statusView);
                holder.statusIcon.setImageResource(R.drawable.ic_inwork);
            }
            else if (status.equals("(На отправку)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_orange, holder.statusView);
                holder.statusIcon.setImageResource(R.drawable.ic_go_orange);
            }
            else {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusView);
                holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
            }
        }
        else {
            StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusView);
            holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
        }
    }

    @Override
    public void bindHolder(ListItemHolder holder1) {
        holder = (MerchandisingHolder) holder1;

        holder.typeView.setText(DocumentLabels.getDocumentName(holder.itemView.getContext(), "merchandising", true));
        holder.addressView.setText(recordAddress);
        holder.clientView.setText(recordName);
        // Putting the client and address views in the selected state is what a marquee-ellipsized
        // TextView needs in order to scroll.
        holder.clientView.setSelected(true);
        holder.addressView.setSelected(true);
        holder.datetimeView.setText(AppUtils.formatUnixTime(timeMillis));
        holder.statusView.setText(status);

        // A missing location id, null or empty, shows the warning icon.
        if (locationId != null && !locationId.equals("")) {
            holder.warningIcon.setVisibility(View.GONE);
        }
        else {
            holder.warningIcon.setVisibility(View.VISIBLE);
        }

        // A color of 0 or white clears the background. A non-negative color gets its low
        // seven alpha bits flipped, e.g. 0x000000FF becomes 0x7F0000FF.
        if(color != 0 && color != Color.WHITE) {
            holder.itemView.setBackgroundColor(color >= 0 ? color ^ 0x7F000000 : color);
        }
        else
            holder.itemView.setBackgroundColor(0);

        // The hidden flag removes the address line from the layout entirely rather than just
        // blanking its text.
        holder.addressView.setVisibility(hidden ? View.GONE : View.VISIBLE);

        release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.merchandisings_item;
    }

    @Override
    public int getViewType() {
        // Returns the same value for every merchandising record, alongside the merchandisings_item
        // layout that the holder also uses.
        return 57;
    }

    @Override
    public String getName() {
        return "merchandising";
    }
}
