package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

/**
 * View holder of a product row with its picture (product_item_image), bound by CategoryItem3.
 */
public class ProductImageHolder extends ListItemHolder {

    ImageView icon;
    TextView nameView;
    TextView weightView;
    TextView priceView;

    public ProductImageHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.product_item_image;
    }

    @Override
    public void bind(View view) {
        icon = (ImageView) view.findViewById(R.id.ivIcon);
        nameView = (TextView) view.findViewById(R.id.tvProductName);
        weightView = (TextView) view.findViewById(R.id.tvProductWeight);
        priceView = (TextView) view.findViewById(R.id.tvProductPrice);
    }
}
