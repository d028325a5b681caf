/*
 * Dialog button that marks the remains document changed, deletes the temporary row for the chosen
 * item and reloads the rows.
 */
package com.gartedex.aclient.documents.remains;

import android.content.DialogInterface;

class SelectionDialogListener
  implements DialogInterface.OnClickListener
{
  final RemainsActivity activity;
  final String selectedText;

  SelectionDialogListener(RemainsActivity activity, String selectedText)
  {
    this.activity = activity;
    this.selectedText = selectedText;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.changed = true;
    RemainsActivity.deleteTempRow(this.activity, this.selectedText);
    // Reloading after the delete is what makes the removed row disappear from the list.
    this.activity.loadRows();
    dialog.dismiss();
  }
}
