/*
 * Shows one customer-data record as a list row with a type label, name, time and status.
 * readCursor reads its own columns, including record_action, where a value of 1 sets reversed.
 * bindHolder then picks one of the two constructor labels for the type line, tints the background
 * from the stored color, and finishes with release, which styles the status. release depends on
 * the holder stored by bindHolder, so it must not run before the first bind.
 */
package com.gartedex.aclient.classes.items;

import com.gartedex.aclient.StringHelper;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

public class CustomerDataRecord extends BaseRecord {

    private CustomerEditHolder holder;
    /**
     * True when record_action is 1, which selects alternateLabel over defaultLabel.
     */
    public boolean reversed = false;
    private String defaultLabel;
    private String alternateLabel;

    /**
     * Which label appears on the type line is decided at each bind from reversed.
     */
    public CustomerDataRecord(String defaultLabel, String alternateLabel) {
        this.defaultLabel = defaultLabel;
        this.alternateLabel = alternateLabel;
    }

    @Override
    public int getViewType() {
        return 24;
    }

    @Override
    public int getLayoutId() {
        return R.layout.customer_edit_item;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new CustomerEditHolder(adapter);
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
    public void readCursor(Cursor cursor) {
        // Unlike BaseRecord.readCursor, this reads neither address nor id_location, so
        // recordAddress and locationId stay null.
        recordId = cursor.getString(cursor.getColumnIndex("id_record"));
        recordDatetime = cursor.getString(cursor.getColumnIndex("record_datetime"));
        recordName = cursor.getString(cursor.getColumnIndex("name"));
        status = cursor.getString(cursor.getColumnIndex("status"));
        reversed = cursor.getInt(cursor.getColumnIndex("record_action"))==1;
        message = cursor.getString(cursor.getColumnIndex("message"));
        color = cursor.getInt(cursor.getColumnIndex("color"));
        // Converted to seconds, which is the value getId returns.
        timeMillis = AppUtils.parseDate(recordDatetime).getTimeInMillis() / 1000;
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        this.holder = (CustomerEditHolder)holder;
        this.holder.itemType.setText(DocumentLabels.getDocumentName(this.holder.rootView.getContext(), "cust_data", true));
        this.holder.clientView.setText(recordName);
        this.holder.clientView.setSelected(true);
        this.holder.requestDatetime.setText(AppUtils.formatTimestamp(timeMillis));
        this.holder.statusView.setText(status);
        // For example, a record_action of 1 shows alternateLabel and any other value shows
        // defaultLabel.
        if(reversed) {
            this.holder.itemType.setText(alternateLabel);
        } else {
            this.holder.itemType.setText(defaultLabel);
        }
        // 0 and opaque white clear the background. Nonnegative colors get alpha 0x7f, e.g.
        // 0x00FF8800 becomes 0x7fFF8800.
        if(color!=0 && color!=0xffffffff) {
            // colors stored without alpha get a semi-transparent one
            this.holder.rootView.setBackgroundColor(color >= 0 ? color ^ 0x7f000000 : color);
        }
        else
            this.holder.rootView.setBackgroundColor(0);
        // Status styling runs after the texts and background have been set.
        release();
    }

    @Override
    public String getName() {
        return "cust_data";
    }
}
