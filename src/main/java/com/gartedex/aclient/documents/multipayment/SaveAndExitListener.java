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
        // A failed save shows the error and keeps the screen open.
        if (!activity.saveTask()) {
            activity.showSaveError();
            return;
        }
        activity.finish();
    }
}
