/*
 * Row holder for a delivery-address list: it names the row layout and caches the name, address and
 * sector text views found in that layout.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class AddressItemHolder2 extends ListItemHolder {
    protected TextView nameView;
    protected TextView addressView;
    protected TextView sectorView;

    public AddressItemHolder2(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.delivery_address_table_item;
    }

    @Override
    public void bind(View view) {
        // Each lookup returns null if the bound view has no child with that id.
        this.nameView = (TextView) view.findViewById(R.id.tvName);
        this.addressView = (TextView) view.findViewById(R.id.tvAddress);
        this.sectorView = (TextView) view.findViewById(R.id.tvSector);
    }
}
