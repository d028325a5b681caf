/*
 * Dialog button handler that copies the number in valueView into the width of the column at
 * position, then refreshes the list.
 */
package com.gartedex.aclient.reports;

import android.content.DialogInterface;
import android.widget.TextView;

import com.gartedex.aclient.classes.TableColumn;

class DialogValueListener implements DialogInterface.OnClickListener {
    final ColumnWidthAdapter owner;
    final int position;
    final TextView valueView;

    DialogValueListener(ColumnWidthAdapter owner, int position, TextView valueView) {
        this.owner = owner;
        this.position = position;
        this.valueView = valueView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((TableColumn)owner.getItem(position)).width = Integer.parseInt(valueView.getText().toString());
        // notifyDataSetChanged rebinds the rows so that the new width is shown.
        owner.notifyDataSetChanged();
    }
}
