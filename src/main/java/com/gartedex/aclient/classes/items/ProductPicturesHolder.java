/*
 * Caches the views of one product-pictures list row. bind looks up the product name, time, status
 * text and status icon by id once and keeps them in fields for later writes.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class ProductPicturesHolder extends ListItemHolder {

    protected TextView productName;
    protected TextView requestDatetime;
    protected TextView statusText;
    protected ImageView statusIcon;
    protected View itemView;

    @Override
    public int getLayoutId() {
        return R.layout.product_pictures_item;
    }

    /**
     * The adapter argument is not stored.
     */
    public ProductPicturesHolder(BaseAdapter adapter) {
    }

    @Override
    public void bind(View itemView) {
        // Fields stay null until bind runs, so bind must precede any use of them.
        this.itemView = itemView;

        TextView itemType = itemView.findViewById(R.id.tvItemType);
        productName = itemView.findViewById(R.id.tvProductName);
        requestDatetime = itemView.findViewById(R.id.tvReqDatetime);
        statusText = itemView.findViewById(R.id.tvStatus);
        statusIcon = itemView.findViewById(R.id.ivStatusIcon);
    }
}
