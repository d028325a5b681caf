/*
 * Dialog OK handler that stores the number typed in the input as the width of the table column at
 * the given adapter position, then refreshes the list.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.widget.TextView;

import com.gartedex.aclient.classes.TableColumn;

class QuantityDialogClickListener implements DialogInterface.OnClickListener
{
final ColumnWidthAdapter adapter;
final int position;
final TextView input;

QuantityDialogClickListener(ColumnWidthAdapter adapter, int position, TextView v)
{
	this.adapter = adapter;
	this.position = position;
	this.input = v;
}

@Override
public void onClick(DialogInterface dialog, int which)
{
	TableColumn item = (TableColumn) adapter.getItem(position);
	// Integer.parseInt throws NumberFormatException for empty or non-numeric text, so the input
	// must hold an integer.
	item.width = Integer.parseInt(input.getText().toString());
	adapter.notifyDataSetChanged();
}
}
