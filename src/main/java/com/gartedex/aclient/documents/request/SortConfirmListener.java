/*
 * Applies the product list sort dialog: the checked radio button picks the sort rule, the
 * attribute checkboxes found by their id tags update sortHelper's attribute set, and the list is
 * reloaded.
 */
package com.gartedex.aclient.documents.request;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.gartedex.aclient.ProductAttribute;
import com.gartedex.aclient.R;

import java.util.List;

class SortConfirmListener implements DialogInterface.OnClickListener {
    final ProductListSortClickListener owner;
    final RadioGroup group;
    final ViewGroup container;

    SortConfirmListener(ProductListSortClickListener owner, RadioGroup group, ViewGroup container) {
        this.owner = owner;
        this.group = group;
        this.container = container;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // radio0 to radio3 map to rules 0 to 3. When no button is checked (id -1) or another id is
        // returned, sortRule keeps its previous value.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.radio0:
                owner.activity.sortHelper.sortRule = 0;
                break;
            case R.id.radio1:
                owner.activity.sortHelper.sortRule = 1;
                break;
            case R.id.radio2:
                owner.activity.sortHelper.sortRule = 2;
                break;
            case R.id.radio3:
                owner.activity.sortHelper.sortRule = 3;
        }

        // Each attribute needs a checkbox tagged with its id in container. Checked ones are added
        // and unchecked ones removed, so for every listed attribute the set ends up matching its
        // checkbox.
        for (ProductAttribute attribute : owner.activity.sortHelper.attributes) {
            CheckBox attributeCheckBox = (CheckBox) container.findViewWithTag(attribute.getId());
            if (attributeCheckBox.isChecked()) {
                owner.activity.sortHelper.addAttribute(attribute.getId());
            } else {
                owner.activity.sortHelper.removeAttribute(attribute.getId());
            }
        }

        // The label is updated, then the list is loaded again in the new order.
        owner.activity.sortHelper.updateLabel(owner.activity.sortLabel);
        owner.activity.reloadProducts();
    }
}
