package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

/**
 * Views of one address_item row: the address and its status line.
 */
public class AddressItemHolder extends ListItemHolder {
    TextView addressText;
    TextView statusText;

    public AddressItemHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.address_item;
    }

    @Override
    public void bind(View view) {
        addressText = (TextView) view.findViewById(R.id.tvAddress);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
    }
}
