/*
 * Flips the hasRecord flag of the tapped serial item and then calls its release method; the
 * activity passed to the constructor is not kept.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.SerialItem;

class SerialsItemClickListener implements AdapterView.OnItemClickListener{
    SerialsItemClickListener(SerialsSupplyActivity activity) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        SerialItem item = (SerialItem) adapterView.getItemAtPosition(position);
        item.hasRecord = !item.hasRecord;
        item.release();
    }
}
