/*
 * Shows one equipment_data record as a list row, using view type 65 and the equipmentdata_item
 * layout. bindHolder saves the EquipmentDataItemHolder built by createHolder and fills the type
 * label, address, client, date and status from inherited record fields. It then shows or hides the
 * location warning, tints the background and calls release(), which picks the status colour and
 * icon. release() reads only the saved holder, so it needs at least one bind first.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;
import com.gartedex.aclient.StringHelper;

public class EquipmentDataItem extends BaseRecord {

    /**
     * Stays null until bindHolder assigns it, and release() dereferences it on every path.
     */
    private EquipmentDataItemHolder holder;

    @Override
    public String getName() {
        return "equipment_data";
    }

    @Override
    public int getViewType() {
        return 65;
    }

    @Override
    public int getLayoutId() {
        return R.layout.equipmentdata_item;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new EquipmentDataItemHolder(adapter);
    }

    @Override
    public void release() {
        // Only these three exact, case-sensitive literals get their own colour and icon. Any other
        // text, including an empty string, falls to the custom colour and icon, and so does a null
        // status.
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
    public void bindHolder(ListItemHolder holder) {
        // The cast expects the holder from createHolder, and any other holder type throws
        // ClassCastException.
        this.holder = (EquipmentDataItemHolder) holder;

        this.holder.itemType.setText(DocumentLabels.getDocumentName(this.holder.itemView.getContext(), "equipment_data", true));
        this.holder.address.setText(recordAddress);
        this.holder.client.setText(recordName);
        this.holder.client.setSelected(true);
        this.holder.address.setSelected(true);
        this.holder.reqDatetime.setText(AppUtils.formatDateTime(timeMillis));
        this.holder.status.setText(status);

        // A null or empty locationId shows the warning, and any other value, even blank spaces,
        // hides it.
        if (locationId == null || locationId.equals(""))
            this.holder.locationWarning.setVisibility(View.VISIBLE);
        else
            this.holder.locationWarning.setVisibility(View.GONE);

        // 0 and -1 clear the background. Example: 0x10336699 becomes 0x6F336699, while
        // negative 0x80336699 passes as is.
        if (color != 0 && color != -1) {
            // Working on a copy keeps the stored color raw, so each rebind applies the same
            // transform.
            int tempColor = color;
            // colors with the top alpha bit clear get their alpha flipped by 0x7f
            if (tempColor >= 0)
                tempColor ^= 0x7f000000;
            this.holder.itemView.setBackgroundColor(tempColor);
        }
        else
            this.holder.itemView.setBackgroundColor(0);

        // GONE removes the address from the layout, so it takes up no space.
        this.holder.address.setVisibility(hidden ? View.GONE : View.VISIBLE);

        // This runs last, after the holder field is set, because release() depends on that field.
        release();
    }
}
