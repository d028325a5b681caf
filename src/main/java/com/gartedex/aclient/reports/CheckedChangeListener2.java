/*
 * Copies a checkbox's checked state into the visible flag of the TableColumn at the adapter
 * position stored in the checkbox's tag.
 */
package com.gartedex.aclient.reports;

import android.widget.CompoundButton;

import com.gartedex.aclient.classes.TableColumn;

class CheckedChangeListener2 implements CompoundButton.OnCheckedChangeListener {
    final ColumnWidthAdapter owner;

    CheckedChangeListener2(ColumnWidthAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag must hold an Integer position set when the row was bound, or the cast fails.
        int position = (int) buttonView.getTag();
        ((TableColumn)owner.getItem(position)).visible = isChecked;
    }
}
