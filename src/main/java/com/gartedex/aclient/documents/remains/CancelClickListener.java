/*
 * Dialog button handler that calls RemainsActivity.discard, whichever button fired it and whatever
 * the dialog.
 */
package com.gartedex.aclient.documents.remains;

import android.content.DialogInterface;

class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final RemainsActivity activity;

  CancelClickListener(RemainsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.discard();
  }
}
