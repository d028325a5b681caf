/*
 * Copies a checkbox's state into the visible flag of the TableColumn at the checkbox's position in
 * the adapter.
 */
package com.gartedex.aclient.documents.request;

import android.widget.CompoundButton;

import com.gartedex.aclient.classes.TableColumn;

class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ColumnAdapter adapter;

    ItemCheckedListener(ColumnAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
        // The checkbox's tag must hold an Integer row position; any other tag makes the cast
        // throw.
        int pos = ((Integer) paramCompoundButton.getTag()).intValue();
        ((TableColumn) this.adapter.getItem(pos)).visible = paramBoolean;
    }
}
