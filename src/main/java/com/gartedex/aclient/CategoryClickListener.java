/*
 * Click handler that calls the category tree activity's goBack each time its view is clicked.
 */
package com.gartedex.aclient;

import android.view.View;

class CategoryClickListener implements View.OnClickListener
{
	final CatergoryTreeActivity activity;

	CategoryClickListener(CatergoryTreeActivity catergorytreeactivity)
	{
		activity = catergorytreeactivity;
	}

	@Override
	public void onClick(View view)
	{
		activity.goBack();
	}
}
