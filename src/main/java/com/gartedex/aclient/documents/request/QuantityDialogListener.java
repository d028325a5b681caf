/*
 * Stores the width picked in the column width dialog in the column at the given position and
 * redraws the adapter's list.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.widget.TextView;

import com.gartedex.aclient.classes.TableColumn;

class QuantityDialogListener implements android.content.DialogInterface.OnClickListener {
    private final ColumnAdapter owner;
    private final int position;
    private final TextView valueView;

    QuantityDialogListener(ColumnAdapter owner, int position, TextView valueView) {
        this.owner = owner;
        this.position = position;
        this.valueView = valueView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TableColumn column = (TableColumn)owner.getItem(position);
        // The width is parsed from the dialog's text. Text that is not an integer makes parseInt
        // throw NumberFormatException.
        column.width = Integer.parseInt(valueView.getText().toString());
        // Without this notification the list would keep showing the old width.
        owner.notifyDataSetChanged();
    }
}
