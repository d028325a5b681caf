package com.gartedex.aclient;

import action.menu.view.ActionView;
import action.menu.view.OnActionSelectedListener;

import com.gartedex.aclient.classes.RecordInfo;

// слушатель выбора действия на странице запроса
class RequestPageListener implements OnActionSelectedListener
{
	final RequestPageActivity activity;
	RequestPageListener(RequestPageActivity activity)
	{
		this.activity = activity;
	}

	// y - код выбранного действия
	@Override
	public void onActionSelected(ActionView viewBehind, int x, int y)
	{
		((AClientApp)activity.getApplication()).getActionTracker().onAction();
		// y selects the action, and x is unused. Codes 100 and 104 both open the record.
		if (y == 100 || y == 104)
		{			
			RecordInfo ri = (RecordInfo) activity.item;
			RequestPageActivity.openRecord(activity, ri.getPhone(), ri.getName());
		}
		else if (y == 101)
		{
			// Codes 101 and 108 do the same thing and queue the item for sending.
			activity.changeStatus(activity.recordId, activity.item.getViewType(), "(На отправку)");
		}
		else if (y == 102)
		{
			activity.markDone(activity.recordId, activity.item.getViewType());
		}
		else if (y == 103)
		{
			activity.cancelStatus(activity.recordId, activity.item.getViewType());                
		}
		else if (y == 105)
		{
			activity.processItem(activity.item);
		}
		else if (y == 106)
		{
			RequestPageActivity.handleItemAction(activity, activity.item);
		}
		else if (y == 107)
		{
			// The preference defaults to false, in which case the document is created directly
			// instead of opening the form.
			if ((Boolean) DatabaseHelper.getParam(activity.getBaseContext(), "prefUPDForm", Boolean.valueOf(false), Boolean.class))
			{
				RequestPageActivity.openUpdForm(activity, activity.recordId);
			}
			else
			{
				activity.createUpdDocument(activity.recordId);
			}
		}
		else if (y == 108)
		{
			activity.changeStatus(activity.recordId, activity.item.getViewType(), "(На отправку)");
		}
		else if (y == 109)
		{
			activity.changeStatus(activity.recordId, activity.item.getViewType(), "(В работе)");
		}
		else if (y == 110)
		{
			RequestPageActivity.handleItemCommand(activity, activity.item);
		}
	}	
}
