/*
 * Handles taps on the customer list's group rows by reading and writing the owning activity's
 * fields directly. Category rows drive a drill-down: entering one pushes it onto
 * activity.categoryStack, a back row pops it, and both redraw through showCategory. Customer rows
 * either select the customer at once and call onCustomerSelected, or return false so the list view
 * handles the tap itself.
 */
package com.gartedex.aclient;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

class CustomerGroupClickListener implements ExpandableListView.OnGroupClickListener{
    final CustomersListAcivity activity;

    CustomerGroupClickListener(CustomersListAcivity listAcivity) {
        activity = listAcivity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long id) {
        Object item = activity.items.get(groupPosition);

        if (item == null)
            return false;

        if (item instanceof CategoryItem2) {
            CategoryItem2 item1 = ((CategoryItem2) item);

            // An item without id navigates back to the parent category
            if (TextUtils.isEmpty(item1.categoryId)) {
                // Assumes the stack is not empty. With entries [A, B], the back row removes B and
                // shows B's parent id.
                CategoryItem2 lastItem = (CategoryItem2) activity.categoryStack
                        .remove(activity.categoryStack.size() - 1);
                activity.currentCategoryId = lastItem.parentId;
            } else {
                activity.categoryStack.add(item1);
                activity.currentCategoryId = item1.categoryId;
            }

            activity.showCategory(activity.currentCategoryId);
        } else {
            CustomerListItem otem = (CustomerListItem)item;

            // The child count decides the case. Two or more children fall to default and return
            // false, so the group expands and the user picks one.
            switch (otem.getChildCount()){
                case 0:
                    activity.customerSource = otem.source;
                    activity.customerId = otem.customerId;

                    activity.customerName = otem.name;
                    // With no child, the selection carries a fixed address id and a placeholder
                    // address text.
                    activity.addressId = "00000000-0000-0000-0000-000000000000";
                    activity.address = "---";

                    activity.onCustomerSelected();
                    break;
                case 1:
                    boolean autoEnable = DatabaseHelper.getParam(activity
                                    .getBaseContext(), "prefNewDocumentOneAddress", false,
                            Boolean.class);

                    // When this preference is off, returning false lets the group expand to show
                    // its one child instead of picking it.
                    if (autoEnable) {
                        activity.customerSource = otem.source;
                        activity.customerId = otem.customerId;

                        activity.customerName = otem.name;

                        AddressItem item2 = (AddressItem) otem.getItem(0);

                        // If the child is null, no customer is selected, but the click is still
                        // consumed.
                        if (item2 != null) {
                            activity.addressId = item2.addressId;
                            activity.address = item2.address;

                            activity.onCustomerSelected();
                        }
                    } else
                        return false;
                    break;
                default:
                    return false;
            }
        }

        // Returning true tells ExpandableListView the click was handled, so the group does not
        // expand.
        return true;
    }
}
