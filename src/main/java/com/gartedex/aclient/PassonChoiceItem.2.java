package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

/**
 * Holds one passon_choice_item row: the adapter it belongs to, the row view, and its child views.
 */
public class PassonChoiceItem extends ListItemHolder {

    TextView nameView;
    TextView countView;
    Button changeButton;
    CheckBox checkBox;
    protected BaseAdapter adapter;
    protected View itemView;

    public PassonChoiceItem(BaseAdapter adapter2) {
        adapter = adapter2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.passon_choice_item;
    }

    @Override
    public void bind(View view) {
        // Stores the row view and its children so later updates need no new lookups.
        itemView = view;
        nameView = (TextView) view.findViewById(R.id.tvEqipName);
        countView = (TextView) view.findViewById(R.id.tvCount);
        changeButton = (Button) view.findViewById(R.id.btnChangeItem);
        checkBox = (CheckBox) view.findViewById(R.id.cbCheckedItem);
    }
}
