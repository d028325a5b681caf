package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

/**
 * The day header row (listview_group) of date-grouped lists.
 */
public class GroupHolder extends ListItemHolder {
    TextView label;

    public GroupHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.listview_group;
    }

    @Override
    public void bind(View view) {
        label = (TextView) view.findViewById(R.id.tvLabel);
    }
}
