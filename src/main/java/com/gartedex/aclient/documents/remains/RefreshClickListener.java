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
    // The store is loaded and applied before the reload, which receives both whether a documentId
    // exists and the id itself.
    this.activity.populate(this.activity.store.load());
    this.activity.reload(this.activity.mode, this.activity.documentId != null, this.activity.documentId);
  }
}
