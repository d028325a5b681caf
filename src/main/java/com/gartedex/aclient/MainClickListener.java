/*
 * Click handler that hides the DatabaseRestoreTask dialog and, only when a status message exists,
 * resets the task state and refreshes the main screen.
 */
package com.gartedex.aclient;

import android.text.TextUtils;
import android.view.View;

// обработчик клика: скрывает окно и при наличии результата обновляет главную активити
class MainClickListener implements View.OnClickListener
{
	final DatabaseRestoreTask owner;

	MainClickListener(DatabaseRestoreTask item)
	{
		owner = item;
	}

	@Override
	public void onClick(View v)
	{		
		owner.dialog.hide();	
		if (!TextUtils.isEmpty(owner.statusMessage))
		{
			// The getClass() comparison matches MainActivity exactly, so a subclass context is not
			// refreshed.
			if (owner.context.getClass() == MainActivity.class)
			{			
				owner.state.reset();
				((MainActivity) owner.context).refreshContent();
			}						
		}
	}
}
