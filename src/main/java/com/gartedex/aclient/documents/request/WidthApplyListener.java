package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.widget.TextView;

import com.gartedex.aclient.classes.TableColumn;

/**
 * Ok of the column width dialog: the shown width becomes the column's width.
 */
class WidthApplyListener implements DialogInterface.OnClickListener {
    final ColumnAdapter adapter;
    final int position;
    final TextView widthText;

    WidthApplyListener(ColumnAdapter adapter, int position, TextView widthText) {
        this.adapter = adapter;
        this.position = position;
        this.widthText = widthText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TableColumn column = (TableColumn) adapter.getItem(position);
        column.width = Integer.parseInt(widthText.getText().toString());
        adapter.notifyDataSetChanged();
    }
}
