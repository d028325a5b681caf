/*
 * Applies the sort dialog on the product choice screen. Each attribute's checkbox, found by its id
 * tag, adds or removes that attribute in sortSettings; then the sort label is refreshed, pending
 * edits are saved and the products reload.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gartedex.aclient.ProductAttribute;

import java.util.List;

class SortApplyListener implements DialogInterface.OnClickListener {
    final SortDialogOpenListener owner;
    final ViewGroup group;

    SortApplyListener(SortDialogOpenListener owner, ViewGroup group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CheckBox attributeCheckBox;
        for (ProductAttribute attribute : owner.activity.sortSettings.attributes) {
            // This relies on SortDialogOpenListener having added a checkbox tagged with each
            // attribute's id to this group.
            attributeCheckBox = (CheckBox) group.findViewWithTag(attribute.getId());
            if (attributeCheckBox.isChecked()) {
                owner.activity.sortSettings.addAttribute(attribute.getId());
            } else {
                owner.activity.sortSettings.removeAttribute(attribute.getId());
            }
        }

        owner.activity.sortSettings.updateLabel(owner.activity.sortView);
        // Unsaved row edits are written and result 101 is set before reloadProducts runs, and the
        // flag is cleared so the same edits are not saved again.
        if (owner.activity.hasPendingChanges) {
            owner.activity.saveData();
            owner.activity.hasPendingChanges = false;
            owner.activity.setResult(101, owner.activity.getIntent());
        }

        owner.activity.reloadProducts();
    }
}
