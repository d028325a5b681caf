/*
 * Row holder for a discount list: it names the discount_item2 layout and, on bind, caches the
 * selection toggle and the label, start date, end date and description text views.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class DiscountItemHolder2 extends ListItemHolder {
    CompoundButton checkBox;
    TextView labelView;
    TextView dateBeginView;
    TextView dateEndView;
    TextView descriptionView;

    public DiscountItemHolder2(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.discount_item2;
    }

    @Override
    public void bind(View view) {
        // The toggle is typed as CompoundButton, so cbSelected in the layout may be any checkable
        // widget, such as a CheckBox or a Switch.
        this.checkBox = (CompoundButton) view.findViewById(R.id.cbSelected);
        this.labelView = (TextView) view.findViewById(R.id.tvLabel);
        this.dateBeginView = (TextView) view.findViewById(R.id.tvDateBegin);
        this.dateEndView = (TextView) view.findViewById(R.id.tvDateEnd);
        this.descriptionView = (TextView) view.findViewById(R.id.tvDescription);
    }
}
