/*
 * Sends a tap to RemainsListActivity.onBackPressed, so an on-screen button acts like the system
 * back key.
 */
package com.gartedex.aclient.documents.remains;

import android.view.View;

class BackClickListener
  implements View.OnClickListener
{
  final RemainsListActivity activity;

  BackClickListener(RemainsListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.onBackPressed();
  }
}
