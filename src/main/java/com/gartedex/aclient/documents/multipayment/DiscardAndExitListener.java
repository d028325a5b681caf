/*
 * Dialog button handler that runs the payment activity's saveDocument, which deletes the header
 * row of a document created in this session, and then closes the activity.
 */
package com.gartedex.aclient.documents.multipayment;

import android.content.DialogInterface;

class DiscardAndExitListener implements DialogInterface.OnClickListener
{
    final MultiPaymentActivity activity;

    DiscardAndExitListener(MultiPaymentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.saveDocument();
        activity.finish();
    }
}
