/*
 * Closes the series edit screen when the attached view is clicked, by finishing the
 * SeriesEditActivity it was given.
 */
package com.gartedex.aclient;

import android.view.View;

import com.gartedex.aclient.documents.request.SeriesEditActivity;

class SeriesCloseListener implements View.OnClickListener {

    final SeriesEditActivity activity;

    SeriesCloseListener(SeriesEditActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }

}
