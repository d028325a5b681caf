/*
 * Caches the views of one product stock row in a list: icon, name, count, price, weight, pieces
 * per pack, a description button and the container layout. bind looks each up by id in the view
 * inflated from product_rest_item, and must run before the fields are read, as they start as null.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class ProductRestHolder extends ListItemHolder {

    protected ImageView icon;
    protected TextView name;
    protected TextView count;
    protected TextView price;
    protected TextView weight;
    protected TextView inPackCount;
    protected View descriptionButton;
    protected LinearLayout container;

    public ProductRestHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.product_rest_item;
    }

    @Override
    public void bind(View view) {
        icon = (ImageView) view.findViewById(R.id.ivProdIcon);
        name = (TextView) view.findViewById(R.id.tvProductName);
        price = (TextView) view.findViewById(R.id.tvProductPrice);
        weight = (TextView) view.findViewById(R.id.tvProductWeight);
        count = (TextView) view.findViewById(R.id.tvProductCount);
        inPackCount = (TextView) view.findViewById(R.id.tvInPackCount);
        descriptionButton = view.findViewById(R.id.btnDescription);
        container = (LinearLayout) view.findViewById(R.id.llProductRestItem);
    }
}
