package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

/**
 * View holder of one category row of the catalogue (category_item). The gallery cell
 * (CategoryGalleryItem) has no count view, so countView stays null there.
 */
public class CategoryItemHolder extends ListItemHolder {

    TextView nameView;
    TextView countView;

    public CategoryItemHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.category_item;
    }

    @Override
    public void bind(View view) {
        nameView = (TextView) view.findViewById(R.id.tvName);
        countView = (TextView) view.findViewById(R.id.tvCount);
    }
}
