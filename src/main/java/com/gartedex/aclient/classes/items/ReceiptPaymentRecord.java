/*
 * Shows one record as a row with document name, client, address, time and status. It uses the
 * fields filled by the inherited BaseRecord.readCursor, since it defines none of its own.
 * bindHolder stores the ReceiptPaymentHolder, writes the fields and ends with release, which maps
 * the status text to a color and icon. release needs that stored holder, so it works only after a
 * bind.
 */
package com.gartedex.aclient.classes.items;

import com.gartedex.aclient.StringHelper;
import android.widget.BaseAdapter;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

public class ReceiptPaymentRecord extends BaseRecord {

    private ReceiptPaymentHolder holder;

    @Override
    public int getViewType() {
        return 71;
    }

    @Override
    public int getLayoutId() {
        return R.layout.receiptpayment_item;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new ReceiptPaymentHolder(adapter);
    }

    @Override
    public void release() {
        // Known statuses get green, blue or orange with a matching icon; any other text, or null,
        // gets the custom color and icon.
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
        this.holder = (ReceiptPaymentHolder)holder;
        // The document name is looked up with the same key that getName returns.
        this.holder.itemType.setText(DocumentLabels.getDocumentName(this.holder.rootView.getContext(), "receiptpayment", true));
        this.holder.clientView.setText(recordName);
        this.holder.clientView.setSelected(true);
        // The address comes from the address column read by the inherited readCursor.
        this.holder.addressView.setText(recordAddress);
        this.holder.addressView.setSelected(true);
        this.holder.requestDatetime.setText(AppUtils.formatTimestamp(timeMillis));
        this.holder.statusView.setText(status);
        // Status styling comes last, after the texts above.
        release();
    }

    @Override
    public String getName() {
        return "receiptpayment";
    }
}
