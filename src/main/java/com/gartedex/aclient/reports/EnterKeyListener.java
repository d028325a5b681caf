/*
 * Consumes key-down events with key code 66 in the comment editor and lets every other key event
 * pass through.
 */
package com.gartedex.aclient.reports;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener { EnterKeyListener(CommentColumnClickListener owner)
{
}

public boolean onKey(View view, int keyCode, KeyEvent event)
{
  // Both the action (0) and the key code (66) must match; returning true stops further handling of
  // that event.
  return (event.getAction() == 0) && (keyCode == 66);
}
}
