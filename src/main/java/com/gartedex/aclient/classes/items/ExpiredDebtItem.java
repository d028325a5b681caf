/*
 * Shows one expired-debt matching record in a list row. readCursor fills the shared record fields
 * from a database row, and createHolder supplies the holder. bindHolder writes the type label,
 * date, status, location warning and background colour into that holder, then calls release to
 * apply the status colour and icon. release reads the holder stored by bindHolder, so it only
 * works after a bind.
 */
package com.gartedex.aclient.classes.items;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

import com.gartedex.aclient.StringHelper;

public class ExpiredDebtItem extends BaseRecord {
    /**
     * Set by bindHolder and read by release; it stays null until the first bind, so release called
     * before any bind would fail on it.
     */
    private MatchingExpiredDebtHolder holder;

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new MatchingExpiredDebtHolder(adapter);
    }

    @Override
    public void release() {
        // The three exact status texts "(Отправлен)", "(В работе)" and "(На отправку)" each pick
        // their own colour and icon. Any other text, and a null status, fall back to the custom
        // colour and icon.
        if (status != null) {
            holder.statusView.setText(status);

            if (status.equals("(Отправлен)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_green_icon, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_ok);
            }
            else if (status.equals("(В работе)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_blue, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_inwork);
            }
            else if (status.equals("(На отправку)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_orange, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_go_orange);
            }
            else {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_custom_status);
            }
        }
        else {
            StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusView);
            holder.statusIconView.setImageResource(R.drawable.ic_custom_status);
        }
    }

    @Override
    public void readCursor(Cursor c) {
        // Columns are looked up by name. timeMillis ends up in seconds, because the parsed
        // calendar's milliseconds are divided by 1000, and bindHolder passes that value to
        // formatUnixTime.
        recordId = c.getString(c.getColumnIndex("id_record"));
        recordDatetime = c.getString(c.getColumnIndex("record_datetime"));
        status = c.getString(c.getColumnIndex("status"));
        locationId = c.getString(c.getColumnIndex("id_location"));
        message = c.getString(c.getColumnIndex("message"));
        color = c.getInt(c.getColumnIndex("color"));

        timeMillis = AppUtils.parseDateTime(recordDatetime).getTimeInMillis() / 1000;
    }

    @Override
    public void bindHolder(ListItemHolder holder1) {
        holder = (MatchingExpiredDebtHolder) holder1;

        holder.typeView.setText(DocumentLabels.getDocumentName(holder.itemView.getContext(), "matching_expired_debt", true));
        holder.dateView.setText(AppUtils.formatUnixTime(timeMillis));
        holder.statusView.setText(status);

        // The warning icon shows when the record has no location id, whether it is null or empty.
        if (locationId != null && !locationId.equals("")) {
            holder.warningIconView.setVisibility(View.GONE);
        }
        else {
            holder.warningIconView.setVisibility(View.VISIBLE);
        }

        // A color of 0 or white clears the background. A non-negative int has an alpha
        // below 0x80, and the XOR flips its low seven bits, e.g. 0x00FF0000 becomes 0x7FFF0000
        // (alpha 127). Colors with alpha 0x80 or higher are used as is.
        if (color != 0 && color != Color.WHITE) {
            holder.itemView.setBackgroundColor(color >= 0 ? color ^ 0x7F000000 : color);
        }
        else
            holder.itemView.setBackgroundColor(0);

        // release finishes the status text, colour and icon, and it relies on holder having been
        // assigned above.
        release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.matching_expired_debt_item;
    }

    @Override
    public int getViewType() {
        return 73;
    }

    @Override
    public String getName() {
        return "matching_expired_debt";
    }
}
