/*
 * OK handler for the product attribute filter dialog. For each attribute it finds the checkbox
 * tagged with that attribute's id in the dialog container, then adds or removes that attribute on
 * the activity's ProductFilter. It then recomputes whether the filter is active, shows that as the
 * filter button's selected state and reloads the products.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gartedex.aclient.ProductAttribute;
import com.gartedex.aclient.ProductFilter;

import java.util.List;

class GroupProductDialogOkListener implements DialogInterface.OnClickListener {
    final ViewGroup container;
    final ProductFilterClickListener owner;

    GroupProductDialogOkListener(ProductFilterClickListener productFilterClickListener, ViewGroup viewGroup) {
        this.owner = productFilterClickListener;
        this.container = viewGroup;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        for (ProductAttribute productAttribute : (List<ProductAttribute>) this.owner.activity.productFilter.attributes) {
            // Every attribute needs a checkbox tagged with its id in the container. If
            // findViewWithTag finds none, isChecked is called on null and throws
            // NullPointerException.
            if (((CheckBox) this.container.findViewWithTag(productAttribute.getId())).isChecked()) {
                this.owner.activity.productFilter.addAttribute(productAttribute.getId());
            } else {
                this.owner.activity.productFilter.removeAttribute(productAttribute.getId());
            }
        }
        ProductFilter productFilter = this.owner.activity.productFilter;
        // filterActive is recomputed from the new selection instead of kept from before, so the
        // button state and the next load follow the boxes just ticked.
        productFilter.filterActive = productFilter.isFilterActive();
        GroupProductListActivity groupProductListActivity = this.owner.activity;
        groupProductListActivity.filterButton.setSelected(groupProductListActivity.productFilter.filterActive);
        // loadProducts stops the current load first, so results from the old filter are not
        // mixed in.
        this.owner.activity.loadProducts();
    }
}
