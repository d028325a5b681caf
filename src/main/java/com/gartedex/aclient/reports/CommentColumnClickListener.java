/*
 * Opens a comment editor for a row of ExpiredDebtReportActivity. The row becomes the activity's
 * selected position and item, and a dialog shows an EditText holding the item's current comment.
 * CommentSaveListener stores the text on OK, and Cancel closes the dialog without changes.
 */
package com.gartedex.aclient.reports;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gartedex.aclient.StringHelper;

import com.gartedex.aclient.classes.SalesPlanItem;

class CommentColumnClickListener implements View.OnClickListener { CommentColumnClickListener(ExpiredDebtReportActivity activity) {
      this.activity = activity;
  }

  public void onClick(View v) {
      // The position is read from the tag of the clicked view's parent, not of the view itself, so
      // the cell must sit directly inside the tagged row view.
      int pos = (int)((View)v.getParent()).getTag();
      StringHelper.logValue("onCommentColClick ",pos,"ExDebtReportActivity");
      activity.selectedPosition = pos;
      activity.selectedItem = (SalesPlanItem)activity.items.get(pos);
      EditText input = new EditText(v.getContext());
      // EnterKeyListener consumes key-down events for its one key code, so those do not reach the
      // text field.
      input.setOnKeyListener(new EnterKeyListener(this));
      input.setText(activity.selectedItem.comment);
      // Places the cursor after the existing text. TextUtils.isEmpty also covers a null comment,
      // which would otherwise throw on length().
      input.setSelection(TextUtils.isEmpty(activity.selectedItem.comment) ? 0 : activity.selectedItem.comment.length());
      AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
      builder.setTitle("Комментарий");
      builder.setView(input);
      builder.setPositiveButton("ОК", new CommentSaveListener(this, input));
      builder.setNegativeButton("Отмена", null);
      builder.show();
  }

  ExpiredDebtReportActivity activity;
}
