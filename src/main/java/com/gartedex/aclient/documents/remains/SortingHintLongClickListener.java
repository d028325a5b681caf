/*
 * Long press shows the sorting hint string as a short toast and consumes the event; the activity
 * passed to the constructor is not kept.
 */
package com.gartedex.aclient.documents.remains;

import android.view.View;
import android.widget.Toast;

import com.gartedex.aclient.R;

class SortingHintLongClickListener
  implements View.OnLongClickListener
{
  SortingHintLongClickListener(RemainsListActivity activity)
  {
  }

  @Override
  public boolean onLongClick(View view)
  {
    Toast.makeText(view.getContext(), R.string.sorting, Toast.LENGTH_SHORT).show();
    return true;
  }
}
