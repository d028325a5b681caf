/*
 * Checkbox handler that logs the new state, stores it in the item's checked field and then calls
 * the item's release, in that order.
 */
package com.gartedex.aclient;

import android.util.Log;
import android.widget.CompoundButton;

class WriteoffCheckListener implements CompoundButton.OnCheckedChangeListener{
    final QuantityItem choiceItem;

    WriteoffCheckListener(QuantityItem choiceItem2) {
        this.choiceItem = choiceItem2;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        Log.v("WriteoffChoiceItem", "onCheckedChanged " + checked);
        this.choiceItem.checked = checked;
        this.choiceItem.release();
    }
}
