/*
 * Handles a tap on an entry of the discount choice dialog by applying or clearing a discount on
 * the activity's current product row. It reaches the activity through the parent listener, picks
 * the entry at the tapped index in discountItems, sets currentRow.discountId, calls recalculate
 * and then marks the activity as having pending changes.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;

import com.gartedex.aclient.DiscountItem;
import com.gartedex.aclient.DiscountItem2;
import com.gartedex.aclient.classes.ListItem;

import com.gartedex.aclient.StringHelper;

class ActionChoiceListener implements DialogInterface.OnClickListener {
    private final DiscountsDialogClickListener parent;

    ActionChoiceListener(DiscountsDialogClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ListItem item = (ListItem) parent.activity.discountItems.get(which);
        // A DiscountItem entry clears the row's discount. Any other entry is cast to DiscountItem2
        // and its discountId is applied.
        if (item instanceof DiscountItem){

            parent.activity.hasPendingChanges = true;

            parent.activity.currentRow.discountId = null;
            parent.activity.currentRow.recalculate();

            return;
        }
        DiscountItem2 current = (DiscountItem2)item;
        StringHelper.appendAndLog(StringHelper.builder("action onClick ", which, " "), current.name, "ProductChoiceActivity");
        // With no current row, nothing is applied and hasPendingChanges is left as it was.
        if (parent.activity.currentRow == null) return;
        parent.activity.currentRow.discountId = current.discountId;
        parent.activity.currentRow.recalculate();

        parent.activity.hasPendingChanges = true;
    }
}
