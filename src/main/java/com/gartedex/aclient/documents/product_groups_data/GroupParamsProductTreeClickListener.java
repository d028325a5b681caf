/*
 * Opens the category tree in mode 8 for the current parameters screen, with the record, group,
 * customer, address and urlico ids as extras. It starts for a result with request code 0, like the
 * category tree button.
 */
package com.gartedex.aclient.documents.product_groups_data;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.CatergoryTreeActivity;

class GroupParamsProductTreeClickListener implements View.OnClickListener {
    final GroupParamsActivity activity;

    GroupParamsProductTreeClickListener(GroupParamsActivity groupParamsActivity) {
        this.activity = groupParamsActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Intent intent = new Intent(view.getContext(), CatergoryTreeActivity.class);
        // Mode 8 is the only difference from the category tree button, which sends mode 9 with the
        // same extras.
        intent.putExtra("mode", 8);
        intent.putExtra("id_record", this.activity.recordId);
        intent.putExtra("id_group", this.activity.groupId);
        intent.putExtra("id_customer", this.activity.customerId);
        intent.putExtra("id_address", this.activity.addressId);
        intent.putExtra("id_urlico", this.activity.urlicoId);
        this.activity.startActivityForResult(intent, 0);
    }
}
