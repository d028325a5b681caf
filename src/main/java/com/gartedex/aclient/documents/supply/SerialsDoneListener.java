/*
 * Closes the serials screen with a result: code 1001 when saved is false, otherwise code 1000 with
 * the activity's count added to its own intent as the "count" extra.
 */
package com.gartedex.aclient.documents.supply;

import android.view.View;

class SerialsDoneListener implements View.OnClickListener {
    final SerialsSupplyActivity activity;

    SerialsDoneListener(SerialsSupplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.saved)
        {
            activity.setResult(1001);
        } else {
            activity.getIntent().putExtra("count", activity.count);
            activity.setResult(1000, activity.getIntent());
        }
        activity.finish();
    }
}
