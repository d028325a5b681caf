/*
 * Click handler that shows a single-choice dialog listing the given values, with checkedItem
 * marked. The list is shown through an ArrayAdapter, which displays each entry's toString. The
 * choice goes to an ItemSelectListener built on this listener, which carries the label view,
 * marker and parameter it may update.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class ValuesChoiceListener implements View.OnClickListener {
    final List values;
    /**
     * Position marked when the dialog opens; AlertDialog marks nothing when it is -1.
     */
    final int checkedItem;
    final TextView labelView;
    final ItemMarker marker;
    final ParamItem param;

    ValuesChoiceListener(List list, int checkItem, TextView view, ItemMarker itemMarker, ParamItem paramItem) {
        values = list;
        checkedItem = checkItem;
        labelView = view;
        marker = itemMarker;
        param = paramItem;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.getContext());
        dialogBuilder.setTitle("Значения");
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1, values);
        dialogBuilder.setSingleChoiceItems(adapter, checkedItem, new ItemSelectListener(this));
        dialogBuilder.show();
    }
}
