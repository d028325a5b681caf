/*
 * Long-pressing a row asks the remains activity to confirm deleting that row's product, found by
 * its list position.
 */
package com.gartedex.aclient.documents.remains;

import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.BaseItem;

class ItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final RemainsActivity activity;

  ItemLongClickListener(RemainsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Position indexes activity.rows directly, so it must match the adapter's order.
    BaseItem item = (BaseItem)this.activity.rows.get(position);
    RemainsActivity.confirmDeleteRow(this.activity, item.productId, item.name);
    // Returning false leaves the long press unhandled as far as the list view is concerned.
    return false;
  }
}
