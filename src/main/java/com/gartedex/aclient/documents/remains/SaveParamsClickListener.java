/*
 * Save button handler: writes the parameter values, then finishes with RESULT_CANCELED whether or
 * not anything changed, unlike the back path, which can report RESULT_OK.
 */
package com.gartedex.aclient.documents.remains;

import android.app.Activity;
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
    this.activity.saveParams();
    this.activity.setResult(Activity.RESULT_CANCELED);
    this.activity.finish();
  }
}
