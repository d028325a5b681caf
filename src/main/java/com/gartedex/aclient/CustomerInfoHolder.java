/*
 * Holds the views of one customer info row: getLayoutId names the row layout, and bind looks up
 * the label text, value text and action button in the inflated view.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class CustomerInfoHolder extends ListItemHolder {
    TextView labelView;
    TextView valueView;
    ImageButton actionButton;

    /**
     * The adapter argument is not stored.
     */
    public CustomerInfoHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.customer_info_item;
    }

    @Override
    public void bind(View view) {
        labelView = view.findViewById(R.id.tvInfoLabel);
        valueView = view.findViewById(R.id.tvInfoValue);
        actionButton = view.findViewById(R.id.ibAction);
    }
}
