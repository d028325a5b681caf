package com.gartedex.aclient;

import android.view.View;

class SeriesCloseListener implements View.OnClickListener {

    final SeriesActivity activity;

    SeriesCloseListener(SeriesActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(View view) {
        // Closes the series screen and returns to the previous one.
        activity.finish();
    }

}
