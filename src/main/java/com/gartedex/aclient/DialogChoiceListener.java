/*
 * Handles a pick in a single-choice dialog for a refund item; keys and labels are parallel lists,
 * both read at the chosen position.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

import java.util.ArrayList;

class DialogChoiceListener implements android.content.DialogInterface.OnClickListener {
    final RefundItem owner;
    final ArrayList keys;
    final ArrayList labels;

    DialogChoiceListener(RefundItem refunditem, ArrayList arraylist, ArrayList arraylist1) {
        this.owner = refunditem;
        this.keys = arraylist;
        this.labels = arraylist1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        String s = (String)this.keys.get(i);
        // Picking the key already set does nothing; otherwise the key, its label and the changed
        // flag are stored before release is called.
        if(!s.equals(owner.dataType)) {
            owner.dataType = s;
            owner.dataName = ((CharSequence)labels.get(i)).toString();
            owner.changed = true;
            owner.release();
        }
    }
}
