package com.gartedex.aclient.documents.remains;

import android.view.View;

class SaveParamsClickListener
  implements View.OnClickListener
{
  final RemainsParamsActivity activity;

  SaveParamsClickListener(RemainsParamsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    // Saves, then finishes with result 0 whether or not anything was written.
    this.activity.saveParams();
    this.activity.setResult(0);
    this.activity.finish();
  }
}
