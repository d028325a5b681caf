/*
 * Sets a forceClose extra on the list activity's own intent, then runs its back handling, which
 * can read the flag from getIntent.
 */
package com.gartedex.aclient.documents.remains;

import android.view.View;

class ForceCloseLongClickListener
  implements View.OnLongClickListener
{
  final RemainsListActivity activity;

  ForceCloseLongClickListener(RemainsListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View view)
  {
    this.activity.getIntent().putExtra("forceClose", true);
    this.activity.onBackPressed();
    // Consuming the long press keeps a normal click from following it.
    return true;
  }
}
