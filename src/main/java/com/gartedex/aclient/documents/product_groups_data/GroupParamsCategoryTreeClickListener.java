/*
 * Opens the category tree in mode 9 for the current parameters screen, passing the record, group,
 * customer, address and urlico ids as extras. It starts for a result with request code 0, so the
 * result comes back to GroupParamsActivity.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.CatergoryTreeActivity;

class GroupParamsCategoryTreeClickListener implements View.OnClickListener {
    final GroupParamsActivity activity;

    GroupParamsCategoryTreeClickListener(GroupParamsActivity groupParamsActivity) {
        this.activity = groupParamsActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Intent intent = new Intent(view.getContext(), CatergoryTreeActivity.class);
        // Mode 9 sets this launch apart from the product tree button, which opens the same
        // activity with the same extras and mode 8.
        intent.putExtra("mode", 9);
        intent.putExtra("id_record", this.activity.recordId);
        intent.putExtra("id_group", this.activity.groupId);
        intent.putExtra("id_customer", this.activity.customerId);
        intent.putExtra("id_address", this.activity.addressId);
        intent.putExtra("id_urlico", this.activity.urlicoId);
        this.activity.startActivityForResult(intent, 0);
    }
}
