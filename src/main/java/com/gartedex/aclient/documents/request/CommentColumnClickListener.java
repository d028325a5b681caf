/*
 * Opens an edit dialog for the comment of a product row in the choice list. The tapped row becomes
 * the activity's current row. A single-line editor is prefilled with the existing comment, and
 * confirming hands the editor to CommentConfirmListener.
 */
package com.gartedex.aclient.documents.request;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gartedex.aclient.CommonClasses;
import com.gartedex.aclient.CommonClasses.ProductChoiceItem;

import com.gartedex.aclient.StringHelper;

class CommentColumnClickListener implements View.OnClickListener {
    final ProductChoiceActivity activity;

    CommentColumnClickListener(ProductChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view){
        ProductChoiceActivity.hideKeyboard(activity);
        // The index tag sits on the row view that contains the tapped cell, not on the cell
        // itself.
        View row = (View)view.getParent();
        int idx = (int)row.getTag();

        StringHelper.logValue("onCommentColClick ", idx, "ProductChoiceActivity");
        activity.selectedPosition = idx;
        activity.currentRow = (ProductRow) activity.rows.get(idx);

        EditText edit = new EditText(view.getContext());
        // The Enter key listener gets this listener, so it can reach the same activity and current
        // row.
        edit.setOnKeyListener(new EnterKeyListener2(this));

        edit.setText(activity.currentRow.comment);
        // The caret goes to the end of the existing comment, or to position 0 when the comment is
        // null or empty.
        edit.setSelection(TextUtils.isEmpty(activity.currentRow.comment) ? 0 : activity.currentRow.comment.length());

        AlertDialog.Builder adb = new AlertDialog.Builder(view.getContext());
        adb.setTitle("Комментарий");
        adb.setView(edit);
        // Only the OK button stores the text. Cancel has no listener and just closes the dialog.
        adb.setPositiveButton("ОК", new CommentConfirmListener(this, edit));
        adb.setNegativeButton("Отмена", null);
        adb.show();
    }
}
