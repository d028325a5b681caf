/*
 * Models an "encashment" record: a payment with a collector and a comment, read from a database
 * cursor, written back through ContentValues and shown as a list row. readCursor and fillValues
 * use the same column names for the shared fields. bindHolder fills an EncashmentItemHolder and
 * then calls release to color the status, and release needs the holder that bindHolder stored.
 */
package com.gartedex.aclient.classes.items;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class EncashmentItem extends BaseRecord {
    public String addressId;
    public String customerId;
    /**
     * Set by bindHolder and used by release.
     */
    private EncashmentItemHolder holder;

    public double payment;
    public String collectorId;
    public String collectorName;
    public String comment;

    /**
     * With add_new false, every field keeps its Java default until readCursor fills it. With true,
     * the record gets a random UUID id, zero payment, empty texts, the fixed collector id that
     * readCursor substitutes for a null one, and a status that release shows in orange.
     */
    public EncashmentItem(boolean add_new) {
        if (add_new) {
            recordId = UUID.randomUUID().toString();
            payment = 0;
            collectorId = "00000000-0000-0000-0000-000000000000";
            collectorName = "";
            comment = "";
            status = "(На отправку)";

            // The date is set one day ahead of now, keeping the current time of day.
            Calendar cm = Calendar.getInstance();
            cm.add(Calendar.DAY_OF_MONTH, 1);

            recordDatetime = AppUtils.formatDateTime(cm);
            // Dividing by 1000 stores seconds in timeMillis, the same unit readCursor computes.
            timeMillis = cm.getTimeInMillis() / 1000;
        }
    }

    @Override
    public int getViewType() {
        return 15;
    }

    @Override
    public int getLayoutId() {
        return R.layout.encashment_item;
    }

    @Override
    public ListItemHolder createHolder(final BaseAdapter adapter) {
        return new EncashmentItemHolder(adapter);
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        this.holder = (EncashmentItemHolder) holder;

        String currencyLong = AppPreferences.from(this.holder.itemView.getContext()).getCurrencyLong();

        this.holder.itemType.setText(DocumentLabels.getDocumentName(this.holder.itemView.getContext(), getName(), true));

        this.holder.address.setText(recordAddress);
        this.holder.client.setText(recordName);
        this.holder.client.setSelected(true);
        this.holder.address.setSelected(true);

        this.holder.reqDatetime.setText(AppUtils.formatDateTime(timeMillis));
        this.holder.status.setText(status);
        // Locale.US fixes the decimal point; a payment of 1234.5 shows as "1234.50 " followed by
        // the long currency name from the app preferences.
        this.holder.totalInfo.setText(String.format(Locale.US, "%2.2f " + currencyLong, payment));

        // Colors 0 and -1 (opaque white) clear the row background.
        if(color != 0 && color != -1) {
            // non-negative colors get their alpha bits flipped
            int translate_color = color >= 0 ? color ^ 0x7f000000 : color;

            // For example 0x00336699 becomes 0x7F336699; negative colors, whose alpha is 0x80 or
            // more, are used as is.
            this.holder.itemView.setBackgroundColor(translate_color);
        }
        else
            this.holder.itemView.setBackgroundColor(0);

        this.holder.address.setVisibility(hidden?View.GONE:View.VISIBLE);

        release();
    }

    @Override
    public void readCursor(Cursor cursor) {
        // Each field is read by column name, so the query's column order does not matter.
        recordId = cursor.getString(cursor.getColumnIndex("id_record"));
        addressId = cursor.getString(cursor.getColumnIndex("id_address"));
        customerId = cursor.getString(cursor.getColumnIndex("id_customer"));
        recordAddress = cursor.getString(cursor.getColumnIndex("address"));
        recordName = cursor.getString(cursor.getColumnIndex("name"));
        payment = cursor.getDouble(cursor.getColumnIndex("payment"));
        collectorId = cursor.getString(cursor.getColumnIndex("id_collector"));

        // A null collector id is replaced by the same fixed id the constructor gives new records.
        if(collectorId == null) collectorId = "00000000-0000-0000-0000-000000000000";

        int column;

        // collector_name is optional: when the cursor lacks that column, getColumnIndex gives -1
        // and collectorName keeps its previous value.
        if((column = cursor.getColumnIndex("collector_name")) > -1) {
            collectorName = cursor.getString(column);

            if(collectorName == null) collectorName = "";
        }

        comment = cursor.getString(cursor.getColumnIndex("comment"));
        status = cursor.getString(cursor.getColumnIndex("status"));
        recordDatetime = cursor.getString(cursor.getColumnIndex("record_datetime"));
        message = cursor.getString(cursor.getColumnIndex("message"));
        color = cursor.getInt(cursor.getColumnIndex("color"));

        // timeMillis is derived from the record_datetime text, in seconds like the constructor,
        // rather than read from a column.
        timeMillis = AppUtils.parseDateTime(recordDatetime).getTimeInMillis() / 1000;
    }

    @Override
    public void fillValues(ContentValues cv)
    {
        // Writes the columns readCursor reads except collector_name, message and color, which are
        // only read.
        cv.put("id_record", recordId);
        cv.put("id_address", addressId);
        cv.put("id_customer", customerId);
        cv.put("address", recordAddress);
        cv.put("name", recordName);
        cv.put("payment", payment);
        cv.put("id_collector", collectorId);
        cv.put("comment", comment);
        cv.put("status", status);
        cv.put("record_datetime", recordDatetime);
    }

    @Override
    public void release() {

        // An exact match on one of three status strings picks green, blue or orange with its icon;
        // null or other text gets the custom color and icon.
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
    public String getName() {
        return "encashment";
    }
}
