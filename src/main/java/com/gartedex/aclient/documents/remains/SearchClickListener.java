/*
 * Opens the search screen over the products table, matching on name_lower and barcode and
 * returning name and id_product, with request code 0 so the list activity's onActivityResult
 * receives the choice.
 */
package com.gartedex.aclient.documents.remains;

import android.content.Intent;
import android.view.View;

import com.gartedex.aclient.SearchActivity;

class SearchClickListener
  implements View.OnClickListener
{
  final RemainsListActivity activity;

  SearchClickListener(RemainsListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.activity, SearchActivity.class);
    intent.putExtra("search_table", "products");
    intent.putExtra("filter_field", new String[] { "name_lower", "barcode" });
    intent.putExtra("result_field", "name");
    intent.putExtra("id_field", "id_product");
    this.activity.startActivityForResult(intent, 0);
  }
}
