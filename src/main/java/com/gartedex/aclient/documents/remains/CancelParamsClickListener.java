/*
 * Closes the parameters screen with finish alone: nothing is saved on this path and no result is
 * set here.
 */
package com.gartedex.aclient.documents.remains;

import android.view.View;

class CancelParamsClickListener
  implements View.OnClickListener
{
  final RemainsParamsActivity activity;

  CancelParamsClickListener(RemainsParamsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.finish();
  }
}
