/*
 * Saves the server chosen in the exchange screen's spinner to the default shared preferences under
 * prefSelectedServer, so the choice outlasts the screen. A null item or a cleared selection writes
 * nothing.
 */
package com.gartedex.aclient;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

class ExchangeServerSelectedListener implements AdapterView.OnItemSelectedListener
{
	final ExchangeActivity activity;

	ExchangeServerSelectedListener(ExchangeActivity exchangeactivity)
	{
		activity = exchangeactivity;
	}

	@Override
	public void onItemSelected(AdapterView adapterview, View view, int i, long l)
	{
		HighlightedText highlightedtext = (HighlightedText)adapterview.getItemAtPosition(i);
		if(highlightedtext != null)
		{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).edit();
			// The highlight part is stored when it is set, otherwise the plain text. apply writes
			// in the background without blocking the UI thread.
			SharedPreferences.Editor editor1 = editor.putString("prefSelectedServer", highlightedtext.highlight != null ? highlightedtext.highlight : highlightedtext.text);
			editor1.apply();
		}
	}

	@Override
	public void onNothingSelected(AdapterView adapterview)
	{
	}
}
