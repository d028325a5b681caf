/*
 * Long-pressing a row in the write-off item list asks for confirmation before deleting that
 * product, using the product id and name of the row's entry in the activity's items list.
 */
package com.gartedex.aclient.documents.writeoff;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.BaseItem;
import com.gartedex.aclient.QuantityItem;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final WriteOffActivity activity;

    ItemLongClickListener(WriteOffActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        BaseItem item = (QuantityItem) activity.items.get(position);
        WriteOffActivity.confirmDeleteItem(activity, item.productId, item.name);
        // Returning false leaves the long click unconsumed, as AdapterView defines for this
        // callback.
        return false;
    }
}
