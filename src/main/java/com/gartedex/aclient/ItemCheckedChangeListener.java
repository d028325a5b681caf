/*
 * Checkbox listener for the column list: it shows or hides the table column at the row position
 * stored in the button's tag.
 */
package com.gartedex.aclient;

import android.widget.CompoundButton;

import com.gartedex.aclient.classes.TableColumn;

class ItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ColumnWidthAdapter adapter;

    ItemCheckedChangeListener(ColumnWidthAdapter adapter) {
        this.adapter = adapter;
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The tag must hold an Integer position; a null tag or a tag of another type throws here.
        int position = ((Integer)button.getTag()).intValue();
        TableColumn column = (TableColumn)this.adapter.getItem(position);
        column.visible = isChecked;
    }
}
