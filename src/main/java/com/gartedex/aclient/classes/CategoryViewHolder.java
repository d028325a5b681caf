/*
 * Holds the name TextView of a category row, looked up by bind in an inflated categories_plan row
 * so that CategoryItem.bindHolder can set its text.
 */
package com.gartedex.aclient.classes;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.gartedex.aclient.R;

public class CategoryViewHolder extends ListItemHolder {

    TextView nameView;

    public CategoryViewHolder(BaseAdapter adapter) {

    }

    @Override
    public int getLayoutId() {

        return R.layout.categories_plan;
    }

    @Override
    public void bind(View rowView) {

        // nameView stays null until bind runs, so an item must not be bound to this holder before
        // then.
        nameView = (TextView) rowView.findViewById(R.id.tvName);
        EditText ed = (EditText) rowView.findViewById(R.id.edValue);
    }
}
