package com.gartedex.aclient.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows a list of ListItem rows. The list is kept by reference, so callers change it and call
 * notifyDataSetChanged.
 */
public class ItemListAdapter extends BaseAdapter {

    /**
     * Above the largest view type an item returns; ListView keeps one recycle bin per type.
     */
    private static final int VIEW_TYPE_COUNT = 100;

    private final LayoutInflater inflater;
    private final List<?> items;

    public ItemListAdapter(Context context, List<?> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ListItem getItem(int position) {
        return (ListItem) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isSelectable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(inflater, getItem(position), this, convertView, parent);
    }

    /**
     * Reuses convertView with its holder (the list hands back only views of the same view type),
     * else inflates the layout of a new holder; then binds the item. Shared with
     * GroupedListAdapter, whose rows have no BaseAdapter to give.
     */
    static View bindView(LayoutInflater inflater, ListItem item, BaseAdapter adapter, View convertView,
            ViewGroup parent) {
        ListItemHolder holder;
        if (convertView != null && convertView.getTag() instanceof ListItemHolder) {
            holder = (ListItemHolder) convertView.getTag();
        } else {
            holder = item.createHolder(adapter);
            convertView = inflater.inflate(holder.getLayoutId(), parent, false);
            holder.bind(convertView);
            convertView.setTag(holder);
        }
        item.bindHolder(holder);
        return convertView;
    }
}
