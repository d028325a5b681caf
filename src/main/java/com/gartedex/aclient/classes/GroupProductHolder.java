/*
 * Caches the views of one product row. bind keeps the inflated row as rootView and looks up the
 * name and count texts, the count area and three buttons by id, from the layout that getLayoutId
 * names. The adapter given at construction is kept so that an item bound to this holder can ask
 * the whole list to redraw.
 */
package com.gartedex.aclient.classes;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gartedex.aclient.R;

public class GroupProductHolder extends ListItemHolder {
    protected TextView productNameView;
    protected TextView countView;
    protected View countLayout;
    protected Button addButton;
    protected Button deleteButton;
    protected Button changeButton;
    protected View rootView;
    /**
     * ProductItem.release calls notifyDataSetChanged on this adapter, so it must be the adapter
     * that shows the row.
     */
    protected BaseAdapter adapter;

    public GroupProductHolder(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.group_product_item;
    }

    @Override
    public void bind(View v) {
        rootView = v;
        countLayout = v.findViewById(R.id.llCount);
        productNameView = (TextView)v.findViewById(R.id.tvProductName);
        countView = (TextView)v.findViewById(R.id.tvCount);
        addButton = (Button)v.findViewById(R.id.btnAddItem);
        deleteButton = (Button)v.findViewById(R.id.btnDeleteItem);
        changeButton = (Button)v.findViewById(R.id.btnChangeItem);
    }

}
