/*
 * Reapplies the current sort rule to the toggle and reloads products for the current category,
 * filtering only when a filter is set.
 */
package com.gartedex.aclient.documents.remains;

import android.view.View;

class RefreshClickListener
  implements View.OnClickListener
{
  final RemainsListActivity activity;

  RefreshClickListener(RemainsListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.updateSortToggle(this.activity.sortSettings.sortRule);
    this.activity.loadProducts(this.activity.categoryId, this.activity.filter != null, this.activity.filter);
  }
}
