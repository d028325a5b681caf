/*
 * Shows a works record as a list row. bindHolder fills a WorksHolder from fields the record
 * already holds, shows a location warning when the location id is null or empty, and applies any
 * highlight colour. It finally calls release to colour the row and pick an icon by status. release
 * relies on the holder stored by bindHolder, so it cannot run first without a
 * NullPointerException.
 */
package com.gartedex.aclient.classes.items;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.StringHelper;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

public class WorksItem extends BaseRecord {

    private WorksHolder holder;

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new WorksHolder(adapter);
    }

    @Override
    public void release() {

        if (status != null) {
            holder.statusText.setText(status);

            // Only exact string matches select the sent, in-work and pending styles; everything
            // else gets the custom style.
            if (status.equals("(Отправлен)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_green_icon, holder.statusText);
                holder.statusIcon.setImageResource(R.drawable.ic_ok);

            } else if (status.equals("(В работе)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_blue, holder.statusText);
                holder.statusIcon.setImageResource(R.drawable.ic_inwork);

            } else if (status.equals("(На отправку)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_orange, holder.statusText);
                holder.statusIcon.setImageResource(R.drawable.ic_go_orange);

            } else {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusText);
                holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
            }
        } else {
            // A null status gets the custom style and leaves the status text as bindHolder set it.
            StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusText);
            holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
        }
    }

    @Override
    public void bindHolder(ListItemHolder listHolder) {
        holder = (WorksHolder) listHolder;
        holder.itemType.setText(DocumentLabels.getDocumentName(holder.itemView.getContext(), "works", true));

        holder.address.setText(recordAddress);
        holder.clientName.setText(recordName);

        holder.clientName.setSelected(true);
        holder.address.setSelected(true);

        // formatTime receives timeMillis, which holds seconds.
        holder.requestDatetime.setText(AppUtils.formatTime(timeMillis));
        holder.statusText.setText(status);

       // Both branches set the visibility, so the warning always reflects this record's location
       // id.
       if (locationId == null || locationId.equals("")) {
            holder.locationWarning.setVisibility(View.VISIBLE);
        } else {
            holder.locationWarning.setVisibility(View.GONE);
        }

       // 0 and -1 skip the highlight; 0x00FF0000 becomes 0x7FFF0000, and a negative colour is used
       // unchanged.
       if (color != Color.TRANSPARENT && color != -1) {
            // invert the alpha of colors whose top alpha bit is not set
            int hltColor = (color >= 0) ? (color ^ 0x7F000000) : color;
            holder.itemView.setBackgroundColor(hltColor);
        }

        // The address is shown only when hidden is false.
        holder.address.setVisibility(!hidden ? View.VISIBLE : View.GONE);
        release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.works_item;
    }

    @Override
    public int getViewType() {
        // This is the fixed view type 53. It differs from the other items' values here.
        return 53;
    }

    @Override
    public String getName() {
        return "works";
    }
}
