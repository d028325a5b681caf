package com.gartedex.aclient;

import android.view.KeyEvent;
import android.view.View;

// поиск, если нажат enter на строке
class EnterKeyListener3 implements View.OnKeyListener
{
	final SearchSerialsActivity activity;
	EnterKeyListener3(SearchSerialsActivity searchSerialsActivity)
	{
		activity = searchSerialsActivity;		
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// The listener receives both key down and key up, so the search runs only on key down.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			activity.search();
		}
		// Returning false leaves the key to the view's default handling.
		return false;
	}
}
