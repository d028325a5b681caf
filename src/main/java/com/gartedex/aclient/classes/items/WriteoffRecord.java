/*
 * Shows one record as a row with document name, client, address, time and status, filled by the
 * inherited readCursor. bindHolder also shows a warning icon when the record has no location,
 * tints the background from the stored color, hides the address when hidden is set, and finishes
 * with release to style the status. release reads the holder saved by bindHolder, so it must not
 * be called before the first bind.
 */
package com.gartedex.aclient.classes.items;

import com.gartedex.aclient.StringHelper;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

public class WriteoffRecord extends BaseRecord {

    private WriteoffHolder holder;

    @Override
    public int getViewType() {
        return 12;
    }

    @Override
    public int getLayoutId() {
        return R.layout.writeoff_item;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new WriteoffHolder(adapter);
    }

    @Override
    public void release() {
        // Known statuses get green, blue or orange with a matching icon; any other text, or null,
        // falls back to the custom color and icon.
        if(status!=null) {
            holder.statusView.setText(status);
            if(status.equals("(Отправлен)")) {
                StringHelper.setStatusColor(holder.rootView, R.color.ab_green_icon,holder.statusView);
                holder.statusIcon.setImageResource(R.drawable.ic_ok);
            } else if(status.equals("(В работе)")) {
                StringHelper.setStatusColor(holder.rootView, R.color.ab_blue,holder.statusView);
                holder.statusIcon.setImageResource(R.drawable.ic_inwork);
            } else if(status.equals("(На отправку)")) {
                StringHelper.setStatusColor(holder.rootView, R.color.ab_orange,holder.statusView);
                holder.statusIcon.setImageResource(R.drawable.ic_go_orange);
            } else {
                StringHelper.setStatusColor(holder.rootView, R.color.ab_custom,holder.statusView);
                holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
            }
        } else {
            StringHelper.setStatusColor(holder.rootView, R.color.ab_custom,holder.statusView);
            holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
        }
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        this.holder = (WriteoffHolder)holder;
        // The document name is looked up with the same key that getName returns.
        this.holder.itemType.setText(DocumentLabels.getDocumentName(this.holder.rootView.getContext(), "writeoff", true));
        this.holder.addressView.setText(recordAddress);
        this.holder.clientView.setText(recordName);
        this.holder.clientView.setSelected(true);
        this.holder.addressView.setSelected(true);
        this.holder.requestDatetime.setText(AppUtils.formatTimestamp(timeMillis));
        this.holder.statusView.setText(status);
        // A null or empty id_location shows the warning; otherwise it is set to GONE, so each bind
        // leaves the icon matching this record.
        if(locationId==null || locationId.equals("")) {
            this.holder.locationWarning.setVisibility(View.VISIBLE);
        } else {
            this.holder.locationWarning.setVisibility(View.GONE);
        }
        // 0 and opaque white (0xffffffff, which is -1) clear the background. For example,
        // 0x00336699 becomes 0x7f336699, and a negative color is used as is.
        if(color!=0 && color!=0xffffffff) {
            // colors stored without alpha get a semi-transparent one
            this.holder.rootView.setBackgroundColor(color >= 0 ? color ^ 0x7f000000 : color);
        }
        else
            this.holder.rootView.setBackgroundColor(0);
        // hidden removes only the address line; the other fields still show.
        this.holder.addressView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        // Status styling comes last, after the fields and background above.
        release();
    }

    @Override
    public String getName() {
        return "writeoff";
    }
}
