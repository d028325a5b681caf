/*
 * Opens the category tree screen for the current remains document, passing mode 2 and the record,
 * customer, address and urlico ids.
 */
package com.gartedex.aclient.documents.remains;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.CatergoryTreeActivity;

class CategoryTreeClickListener
  implements View.OnClickListener
{
  final RemainsActivity activity;

  CategoryTreeClickListener(RemainsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    // Called before launching so the current edits are stored while the tree screen is open; its
    // answer returns with request code 0.
    this.activity.saveTempChanges();
    Intent intent = new Intent(this.activity, CatergoryTreeActivity.class);
    intent.putExtra("mode", 2);
    intent.putExtra("id_record", this.activity.remainId);
    intent.putExtra("id_customer", this.activity.customerId);
    intent.putExtra("id_address", this.activity.addressId);
    intent.putExtra("id_urlico", this.activity.urlicoId);
    this.activity.startActivityForResult(intent, 0);
  }
}
