/*
 * Reads a registry_encashment record from a database row and shows it with an amount in place of
 * an address and client. readCursor fills the inherited fields plus count. bindHolder saves the
 * holder and writes the type label, a totals line built from rate, the preferred currency and
 * count, and the date and status. It then sets the warning and background and calls release() to
 * colour the status. The view type is 59.
 */
package com.gartedex.aclient.classes.items;

import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;
import com.gartedex.aclient.StringHelper;

import java.util.Locale;

public class RegistryEncashmentItem extends BaseRecord {

    private RegistryEncashmentItemHolder holder;

    /**
     * readCursor reads this from the count column, and bindHolder passes it to String.format.
     */
    private double count;
    /**
     * This is public and readCursor does not set it, so bindHolder formats whatever a caller
     * assigned, which is 0 by default.
     */
    public int rate;

    @Override
    public String getName() {
        return "registry_encashment";
    }

    @Override
    public int getViewType() {
        return 59;
    }

    @Override
    public int getLayoutId() {
        return R.layout.registry_encashment_item;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new RegistryEncashmentItemHolder(adapter);
    }

    @Override
    public void release() {
        // The status is matched exactly against three literals. Others and null fall back to the
        // custom colour and icon.
        if (status != null) {
            holder.status.setText(status);
            if (status.equals("(Отправлен)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_green_icon, holder.status);
                holder.statusIcon.setImageResource(R.drawable.ic_ok);
            } else if (status.equals("(В работе)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_blue, holder.status);
                holder.statusIcon.setImageResource(R.drawable.ic_inwork);
            } else if (status.equals("(На отправку)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_orange, holder.status);
                holder.statusIcon.setImageResource(R.drawable.ic_go_orange);
            } else {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.status);
                holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
            }
        } else {
            StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.status);
            holder.statusIcon.setImageResource(R.drawable.ic_custom_status);
        }
    }

    @Override
    public void readCursor(Cursor cursor) {
        // Every column named here must exist in the result set, because getColumnIndex returns -1
        // for a missing name.
        recordId = cursor.getString(cursor.getColumnIndex("id_record"));
        recordDatetime = cursor.getString(cursor.getColumnIndex("record_datetime"));
        // This needs recordDatetime from the line above. Dividing by 1000 stores whole seconds and
        // truncates milliseconds, so 90500 ms becomes 90.
        timeMillis = AppUtils.parseDateTime(recordDatetime).getTimeInMillis() / 1000;
        count = cursor.getDouble(cursor.getColumnIndex("count"));
        status = cursor.getString(cursor.getColumnIndex("status"));
        locationId = cursor.getString(cursor.getColumnIndex("id_location"));
        message = cursor.getString(cursor.getColumnIndex("message"));
        // Address and name are not read here, and bindHolder does not show them.
        color = cursor.getInt(cursor.getColumnIndex("color"));
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        this.holder = (RegistryEncashmentItemHolder) holder;

        // The long currency name is read from preferences through the row's Context on each bind.
        String currencyLong = AppPreferences.from(this.holder.itemView.getContext()).getCurrencyLong();
        this.holder.itemType.setText(DocumentLabels.getDocumentName(this.holder.itemView.getContext(), "registry_encashment", true));
        // The label, the rate formatted by AppUtils.formatAmount and the currency name are joined
        // into the pattern for String.format under the default locale. count is passed as its only
        // argument.
        this.holder.totals.setText(String.format(java.util.Locale.getDefault(),
            StringHelper.builder("Сумма: ").append(AppUtils.formatAmount(rate)).append(" ").append(currencyLong).toString(),
                count));
        this.holder.reqDatetime.setText(AppUtils.formatDateTime(timeMillis));
        this.holder.status.setText(status);

        if (locationId == null || locationId.equals(""))
            this.holder.locationWarning.setVisibility(View.VISIBLE);
        else
            this.holder.locationWarning.setVisibility(View.GONE);

        // 0 and -1 clear the background. Example: 0x10336699 becomes 0x6F336699.
        if (color != 0 && color != -1) {
            // The copy keeps the stored color raw, so rebinding applies the same transform each
            // time.
            int tempColor = color;
            // colors with the top alpha bit clear get their alpha flipped by 0x7f
            if (tempColor >= 0)
                tempColor ^= 0x7f000000;
            this.holder.itemView.setBackgroundColor(tempColor);
        }
        else
            this.holder.itemView.setBackgroundColor(0);

        // Nothing here reads hidden, so this row has no address to collapse before release()
        // colours the status.
        release();
    }
}
