package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

/**
 * Caches the views of one regform_edit row for RegFormEditItem: the product name, the count, the
 * serial icon and the add/delete/change buttons.
 */
public class RegFormItemHolder extends ListItemHolder {
    View rootView;
    TextView productNameView;
    TextView countView;
    ImageView serialIcon;
    Button addButton;
    Button deleteButton;
    Button changeButton;
    /**
     * Kept so RegFormEditItem.release can redraw the list it belongs to.
     */
    BaseAdapter adapter;

    public RegFormItemHolder(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.regform_edit;
    }

    @Override
    public void bind(View view) {
        rootView = view;
        productNameView = (TextView) view.findViewById(R.id.tvProductName);
        countView = (TextView) view.findViewById(R.id.tvCount);
        serialIcon = (ImageView) view.findViewById(R.id.ivSerialIcon);
        addButton = (Button) view.findViewById(R.id.btnAddItem);
        deleteButton = (Button) view.findViewById(R.id.btnDeleteItem);
        changeButton = (Button) view.findViewById(R.id.btnChangeItem);
    }
}
