/*
 * Click handler that dismisses the dialog passed in at construction, whichever view was clicked.
 */
package com.gartedex.aclient;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener
{
    final Dialog dialog;

    DialogDismissListener( final VisitPlanFilterListener visitplanfilterlistener, final Dialog dialog1 )
    {
        super();
        dialog = dialog1;
    }

    @Override
    public void onClick( View view )
    {
        dialog.dismiss();
    }
}
