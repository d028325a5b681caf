/*
 * Shows one "dt_sheet" record as a list row. createHolder gives the adapter a
 * DailyTimesheetItemHolder. bindHolder stores that holder, fills its views from the inherited
 * record fields and ends by calling release, which sets the status color and icon. Because release
 * reads the stored holder, bindHolder must have run on this item first.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

public class DailyTimesheetItem extends BaseRecord {
    /**
     * Set by bindHolder and read by release; it refers to whichever row view this item was last
     * bound to.
     */
    private DailyTimesheetItemHolder holder;

    public DailyTimesheetItem() {
    }

    @Override
    public int getViewType() {
        // Fixed row kind for this class; the other item classes in this package return 15, 17 and
        // 35.
        return 50;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dailytimesheet_item;
    }

    @Override
    public ListItemHolder createHolder(final BaseAdapter adapter) {
        return new DailyTimesheetItemHolder(adapter);
    }

    @Override
    public void release() {

        // Status gets its own color and icon only if it equals one of three exact strings,
        // parentheses included. Null or any other text falls through to the custom color and icon
        // below.
        if(status != null) {
            holder.status.setText(status);

            if (status.equals("(Отправлен)")) {
                this.holder.status.setTextColor(this.holder.itemView.getResources().getColor(R.color.ab_green_icon));
                this.holder.statusIcon.setImageResource(R.drawable.ic_ok);
                return;
            } else if (status.equals("(В работе)")) {
                this.holder.status.setTextColor(this.holder.itemView.getResources().getColor(R.color.ab_blue));
                this.holder.statusIcon.setImageResource(R.drawable.ic_inwork);
                return;
            } else if (status.equals("(На отправку)")) {
                this.holder.status.setTextColor(this.holder.itemView.getResources().getColor(R.color.ab_orange));
                this.holder.statusIcon.setImageResource(R.drawable.ic_go_orange);
                return;
            }
        }

        // missing or unknown status
        this.holder.status.setTextColor(this.holder.itemView.getResources().getColor(R.color.ab_custom));
        this.holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        this.holder = (DailyTimesheetItemHolder) holder;

        this.holder.itemType.setText(DocumentLabels.getDocumentName(this.holder.itemView.getContext(), getName(), true));

        this.holder.address.setText(recordAddress);
        this.holder.client.setText(recordName);
        this.holder.client.setSelected(true);
        this.holder.address.setSelected(true);

        this.holder.reqDatetime.setText(AppUtils.formatDateTime(timeMillis));
        this.holder.status.setText(status);

        // A null or empty location id shows the warning icon and any other value hides it. Both
        // branches set visibility, so a reused row view never keeps a stale warning.
        if(locationId == null || locationId.equals("")) {
            this.holder.locationWarning.setVisibility(View.VISIBLE);
        }
        else {
            this.holder.locationWarning.setVisibility(View.GONE);
        }

        // Colors 0 and -1 (opaque white) clear the row background.
        if(color != 0 && color != -1) {
            // non-negative colors get their alpha bits flipped
            int translate_color = color >= 0 ? color ^ 0x7f000000 : color;

            // For example 0x00FF0000 becomes 0x7FFF0000 and 0x20FF0000 becomes 0x5FFF0000, while a
            // negative color such as 0xFFFF0000 is used as is.
            this.holder.itemView.setBackgroundColor(translate_color);
        }
        else
            this.holder.itemView.setBackgroundColor(0);

        this.holder.address.setVisibility(hidden?View.GONE:View.VISIBLE);

        // Runs last so the status color and icon it picks are applied after the plain status text
        // set above.
        release();
    }

    @Override
    public String getName() {
        return "dt_sheet";
    }
}
