/*
 * Saves the edited comment when OK is pressed: the text goes into the selected item's comment, is
 * written through setFieldValue under the key "comment", and release() is called on the item.
 */
package com.gartedex.aclient.reports;

import android.content.DialogInterface;
import android.widget.EditText;

class CommentSaveListener implements DialogInterface.OnClickListener { CommentSaveListener(CommentColumnClickListener owner, EditText input) {
      this.owner = owner;
      this.input = input;
  }

  public void onClick(DialogInterface dialog, int whichButton) {
      // Uses the activity's selectedItem as it is when OK is pressed, not an item captured when
      // the dialog opened.
      owner.activity.selectedItem.comment = this.input.getText().toString();
      owner.activity.selectedItem.setFieldValue("comment", owner.activity.selectedItem.comment);
      owner.activity.selectedItem.release();
  }

  private final CommentColumnClickListener owner;
  private EditText input;
}
