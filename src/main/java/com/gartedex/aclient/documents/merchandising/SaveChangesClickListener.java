/*
 * Dialog button handler for the merchandising screen: any button it is attached to just calls the
 * activity's reloadDocument, ignoring which button was pressed.
 */
package com.gartedex.aclient.documents.merchandising;

import android.content.DialogInterface;

class SaveChangesClickListener implements DialogInterface.OnClickListener
{
    final MerchandisingActivity activity;

    SaveChangesClickListener(MerchandisingActivity _activity)
    {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        activity.reloadDocument();
    }
}
