/*
 * Click handler that forwards every click to AppUtils.handleButtonClick, passing the stored button
 * and context rather than the clicked view.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.view.View;
import android.widget.Button;

class ButtonClickListener implements View.OnClickListener
{
	// кнопка
	final Button button;
	final Context context;

	ButtonClickListener(Button b, Context c)
	{
		button = b;
		context = c;
	}

	@Override
	public void onClick(View v)
	{
		AppUtils.handleButtonClick(button, context);
	}
}
