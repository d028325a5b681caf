/*
 * Shows one "reg_form" record as a list row that also reports a count. readCursor adds the count
 * column to the base fields. bindHolder fills a RegFormItemHolder, writes the count as bold HTML,
 * tints the background and then calls release for the status color and icon. release uses the
 * holder stored by bindHolder, so the two must run in that order.
 */
package com.gartedex.aclient.classes.items;

import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Locale;

public class RegFormItem extends BaseRecord {
    private RegFormItemHolder holder;
    /**
     * Filled only by readCursor; it stays 0 for an item never read from a cursor.
     */
    private double count;

    public RegFormItem() {
    }

    @Override
    public int getViewType() {
        return 35;
    }

    @Override
    public int getLayoutId() {
        return R.layout.regform_item;
    }

    @Override
    public ListItemHolder createHolder(final BaseAdapter adapter) {
        return new RegFormItemHolder(adapter);
    }

    @Override
    public void readCursor(Cursor cursor) {
        // Runs the base readCursor first, then adds the count column.
        super.readCursor(cursor);

        count = cursor.getDouble(cursor.getColumnIndex("count"));
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        this.holder = (RegFormItemHolder) holder;

        this.holder.itemType.setText(DocumentLabels.getDocumentName(this.holder.itemView.getContext(), getName(), true));

        this.holder.address.setText(recordAddress);
        this.holder.client.setText(recordName);
        this.holder.client.setSelected(true);
        this.holder.address.setSelected(true);

        this.holder.reqDatetime.setText(AppUtils.formatDateTime(timeMillis));

        this.holder.status.setText(status);

        if(locationId == null || locationId.equals("")) {
            this.holder.locationWarning.setVisibility(View.VISIBLE);
        }
        else {
            this.holder.locationWarning.setVisibility(View.GONE);
        }

        // The label text is fixed in the code, and the count uses Locale.US with two decimals, so
        // 3 shows as 3.00 in bold after the label.
        String info = "Кол-во: <b>"+String.format(Locale.US,"%2.2f", count)+"</b>";
        this.holder.totalInfo.setText(Html.fromHtml(info));

        // Colors 0 and -1 (opaque white) leave the row without a tint.
        if(color != 0 && color != -1) {
            // non-negative colors get their alpha bits flipped
            int translate_color = color >= 0 ? color ^ 0x7f000000 : color;

            // For example 0x00112233 becomes 0x7F112233; negative colors keep their alpha.
            this.holder.itemView.setBackgroundColor(translate_color);
        }
        else {
            // Color.TRANSPARENT is 0, the same value the other items pass here.
            this.holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        this.holder.address.setVisibility(hidden?View.GONE:View.VISIBLE);

        release();
    }

    @Override
    public void release() {

        // Three exact status strings get green, blue or orange with matching icons; null or any
        // other status drops to the custom look below.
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
        return "reg_form";
    }
}
