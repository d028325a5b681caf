/*
 * Click handler that copies the item's checkbox state into checked. It highlights the row when the
 * item has a positive price or is checked; otherwise it sets the background to 0, which is
 * transparent.
 */
package com.gartedex.aclient;

import android.view.View;

class TaskBackgroundListener implements View.OnClickListener{
    final PassOnChoiceItem choiceItem;

    TaskBackgroundListener(PassOnChoiceItem choiceItem2) {
        this.choiceItem = choiceItem2;
    }

    public void onClick(View view) {
        this.choiceItem.checked = this.choiceItem.holder.checkBox.isChecked();
        this.choiceItem.holder.itemView.setBackgroundColor(!(this.choiceItem.price > 0.0f) && !this.choiceItem.checked ? 0 : DocumentLabels.highlightColor);
    }
}
