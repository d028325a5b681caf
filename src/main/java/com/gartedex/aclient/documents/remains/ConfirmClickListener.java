/*
 * Dialog button handler that calls RemainsActivity.confirm, whichever button was pressed and
 * whatever the dialog.
 */
package com.gartedex.aclient.documents.remains;

import android.content.DialogInterface;

class ConfirmClickListener
  implements DialogInterface.OnClickListener
{
  final RemainsActivity activity;

  ConfirmClickListener(RemainsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.confirm();
  }
}
