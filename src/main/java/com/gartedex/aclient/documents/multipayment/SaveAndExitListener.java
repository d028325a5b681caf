package com.gartedex.aclient.documents.multipayment;

import android.content.DialogInterface;

class SaveAndExitListener implements DialogInterface.OnClickListener
{
    final MultiPaymentActivity activity;

    SaveAndExitListener(MultiPaymentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The save result is ignored, so the activity closes even if the save failed.
        activity.saveTask();
        activity.finish();
    }
}
