package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

/**
 * Row holder for the discount_item layout: the discount's text and its valid-until date.
 */
public class DiscountItemHolder extends ListItemHolder {
    TextView infoText;
    TextView timeText;

    public DiscountItemHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.discount_item;
    }

    @Override
    public void bind(View view) {
        this.infoText = (TextView) view.findViewById(R.id.tvDescription);
        this.timeText = (TextView) view.findViewById(R.id.tvDate);
    }
}
