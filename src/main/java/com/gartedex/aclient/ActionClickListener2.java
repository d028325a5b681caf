/*
 * Click handler that ignores which view was clicked and calls undo() on the SimpleDrawView
 * captured at construction.
 */
package com.gartedex.aclient;

import android.view.View;

import com.external.CustomClasses.SimpleDrawView;

// по нажатию вызывает undo() у SimpleDrawView
class ActionClickListener2 implements View.OnClickListener
{
	final SimpleDrawView action;

	ActionClickListener2(ParamValueClickListener paramValueClickListener, SimpleDrawView action)
	{
		this.action = action;		
	}

	@Override
	public void onClick(View v)
	{
		action.undo();
	}	
}
