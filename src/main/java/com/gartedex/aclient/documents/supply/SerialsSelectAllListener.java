/*
 * Checking or unchecking the select-all box sets hasRecord on every serial in the activity's list
 * to the same state.
 */
package com.gartedex.aclient.documents.supply;

import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.gartedex.aclient.SerialItem;

import java.util.Iterator;

class SerialsSelectAllListener implements CompoundButton.OnCheckedChangeListener{
    final SerialsSupplyActivity activity;
    SerialsSelectAllListener(SerialsSupplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean marked) {
        Iterator iterator = activity.serials.iterator();
        while (iterator.hasNext()) {
            ((SerialItem) iterator.next()).hasRecord = marked;
        }
        ((BaseAdapter) activity.lvSerials.getAdapter()).notifyDataSetChanged();
    }
}
