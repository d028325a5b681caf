/*
 * Handles a pick from a list dialog: closes it and opens the customer address for the chosen
 * string.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

import java.util.ArrayList;

class RequestPageClickListener implements DialogInterface.OnClickListener {
final RequestPageActivity activity;
final ArrayList items;

RequestPageClickListener(RequestPageActivity act, ArrayList items) {
    this.activity = act;
    this.items = items;
}

@Override
public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // The which index must be in range for items, and each element must be a String.
    String selectedItem = (String) items.get(which);
    activity.openCustomerAddress(null, null, selectedItem);
}
}
