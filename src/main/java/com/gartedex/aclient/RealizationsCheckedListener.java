/*
 * On each change of the period radio group, records whether the first option is chosen, hides the
 * date range for it, shows it otherwise, and reloads.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.RadioGroup;

class RealizationsCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final RealizationsActivity activity;

    RealizationsCheckedListener(RealizationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio0) {
            activity.periodActive = true;
            activity.periodLayout.setVisibility(View.GONE);
        } else {
            activity.periodActive = false;
            activity.periodLayout.setVisibility(View.VISIBLE);
        }

        // The reload runs after periodActive and the layout are updated, so it sees the new
        // choice.
        activity.loadData(false);
    }
}
