/*
 * Product row holder that also binds the chkInPacks check box; checkBox stays null until bind has
 * run on an inflated row.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

public class CheckBoxRow extends ProductItemHolder {
    protected CheckBox checkBox;

    public CheckBoxRow(BaseAdapter adapter) {
        super(adapter);
    }

    @Override
    public void bind(View view) {
        super.bind(view);
        checkBox = (CheckBox)view.findViewById(R.id.chkInPacks);
    }
}
