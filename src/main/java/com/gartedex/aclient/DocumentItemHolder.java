/*
 * Row holder for a document list: it names the cdocument_item layout and, on bind, caches the
 * views for document type and status (each an icon plus text), date-time, customer name, address,
 * and a container for extra details.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

class DocumentItemHolder extends ListItemHolder {
    ImageView typeIcon;
    TextView typeView;
    ImageView statusIcon;
    TextView statusView;
    TextView datetimeView;
    TextView customerNameView;
    TextView addressView;
    LinearLayout advancedInfoLayout;

    DocumentItemHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.cdocument_item;
    }

    @Override
    public void bind(View view) {
        // Each cast throws ClassCastException if the layout declares a different widget type under
        // that id; an id missing from the layout leaves the field null.
        this.typeIcon = (ImageView)view.findViewById(R.id.ivIcon);
        this.typeView = (TextView)view.findViewById(R.id.tvType);
        this.statusIcon = (ImageView)view.findViewById(R.id.ivStatusIcon);
        this.statusView = (TextView)view.findViewById(R.id.tvStatus);
        this.datetimeView = (TextView)view.findViewById(R.id.tvDatetime);
        this.customerNameView = (TextView)view.findViewById(R.id.tvCustomerName);
        this.addressView = (TextView)view.findViewById(R.id.tvAddress);
        this.advancedInfoLayout = (LinearLayout)view.findViewById(R.id.llAdvancedInfo);
    }
}
