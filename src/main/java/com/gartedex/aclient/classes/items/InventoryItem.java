/*
 * Shows one inventory_eqip record as a row with view type 22, the inventory_item layout and an
 * InventoryHolder. bindHolder stores the holder and writes the label, address, client, date and
 * status from inherited record fields. It toggles the missing-location warning, adjusts the
 * background colour and finishes with release(), which colours the status and sets its icon.
 * release() uses only the stored holder, so it needs a prior bind.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;
import com.gartedex.aclient.StringHelper;

public class InventoryItem extends BaseRecord {

    /**
     * This is null until bindHolder sets it, and release() reads it without a null check.
     */
    private InventoryHolder holder;

    @Override
    public String getName() {
        return "inventory_eqip";
    }

    @Override
    public int getViewType() {
        return 22;
    }

    @Override
    public int getLayoutId() {
        return R.layout.inventory_item;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new InventoryHolder(adapter);
    }

    @Override
    public void release() {
        // Three exact literals map to green, blue and orange with their icons. Any other string
        // and null use ab_custom with the custom icon.
        if (status != null) {
            holder.statusView.setText(status);
            if (status.equals("(Отправлен)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_green_icon, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_ok);
            } else if (status.equals("(В работе)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_blue, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_inwork);
            } else if (status.equals("(На отправку)")) {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_orange, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_go_orange);
            } else {
                StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusView);
                holder.statusIconView.setImageResource(R.drawable.ic_custom_status);
            }
        } else {
            StringHelper.setStatusColor(holder.itemView, R.color.ab_custom, holder.statusView);
            holder.statusIconView.setImageResource(R.drawable.ic_custom_status);
        }
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        // The cast requires the InventoryHolder from createHolder, and any other holder type
        // throws ClassCastException.
        this.holder = (InventoryHolder) holder;

        this.holder.typeView.setText(DocumentLabels.getDocumentName(this.holder.itemView.getContext(), "inventory_eqip", true));
        this.holder.addressView.setText(recordAddress);
        this.holder.clientView.setText(recordName);
        this.holder.clientView.setSelected(true);
        this.holder.addressView.setSelected(true);
        this.holder.dateView.setText(AppUtils.formatDateTime(timeMillis));
        this.holder.statusView.setText(status);

        // A missing location means null or an empty string, and only that case shows the warning.
        if (locationId == null || locationId.equals(""))
            this.holder.warningIconView.setVisibility(View.VISIBLE);
        else
            this.holder.warningIconView.setVisibility(View.GONE);

        // 0 and -1 clear the background. Example: 0x00336699 becomes 0x7F336699, while
        // negative values are applied as is.
        if (color != 0 && color != -1) {
            // A local copy keeps the field raw across rebinds, so the transform is never applied
            // twice.
            int tempColor = color;
            // colors with the top alpha bit clear get their alpha flipped by 0x7f
            if (tempColor >= 0)
                tempColor ^= 0x7f000000;
            this.holder.itemView.setBackgroundColor(tempColor);
        }
        else
            this.holder.itemView.setBackgroundColor(0);

        // When hidden is set, the address is collapsed with GONE rather than made invisible.
        this.holder.addressView.setVisibility(hidden ? View.GONE : View.VISIBLE);

        release();
    }
}
