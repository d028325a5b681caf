/*
 * Action-menu handler for RequestPageActivity: every selection first marks the application session
 * active, then y picks an operation on the activity's selected item and id.
 */
package com.gartedex.aclient;

import widget.action.menu.ActionMenu;
import widget.action.menu.ActionMenuListener;

import com.gartedex.aclient.classes.RecordInfo;

// слушатель выбора действия на странице запроса
class RequestPageListener implements ActionMenuListener
{
	final RequestPageActivity activity;
	RequestPageListener(RequestPageActivity activity)
	{
		this.activity = activity;
	}

	// y - код выбранного действия
	@Override
	public void onActionSelected(ActionMenu viewBehind, int x, int y)
	{
		((AClientApp)activity.getApplication()).getSession().markActive();
		// Codes 100 and 104 both open the selected item, which must implement RecordInfo; its
		// getPhone() and getName() are passed to editDocument.
		if (y == 100 || y == 104)
		{			
			RecordInfo ri = (RecordInfo) activity.selectedItem;
			// new product pictures (type 30) open in the picture screen by their record
			if (activity.selectedItem.getViewType() == 30)
				activity.startActivityForResult(new android.content.Intent(activity, ProductImageActivity.class).putExtra("idRecord", ri.getPhone()), 0);
			else
			activity.editDocument(ri.getPhone(), ri.getName());
		}
		else if (y == 101)
		{
			// Codes 101 and 108 both queue the item with "(На отправку)", and 109 sets "(В
			// работе)"; each passes the item's view type along.
			activity.updateRequestStatus(activity.selectedId, activity.selectedItem.getViewType(), "(На отправку)");
		}
		else if (y == 102)
		{
			activity.confirmDelete(activity.selectedId, activity.selectedItem.getViewType());
		}
		else if (y == 103)
		{
			activity.copyRequest(activity.selectedId, activity.selectedItem.getViewType());                
		}
		else if (y == 105)
		{
			activity.openLocationOnMap(activity.selectedItem);
		}
		else if (y == 106)
		{
			activity.openMessageScreen(activity.selectedItem);
		}
		else if (y == 107)
		{
			// The boolean parameter prefUPDForm, false when unset, chooses between the UPD form
			// and the summary for the selected id.
			if (DatabaseHelper.getParam(activity.getBaseContext(), "prefUPDForm", Boolean.valueOf(false), Boolean.class))
			{
				RequestPageActivity.openUpdForm(activity, activity.selectedId);
			}
			else
			{
				activity.openSummary(activity.selectedId);
			}
		}
		else if (y == 108)
		{
			activity.updateRequestStatus(activity.selectedId, activity.selectedItem.getViewType(), "(На отправку)");
		}
		else if (y == 109)
		{
			activity.updateRequestStatus(activity.selectedId, activity.selectedItem.getViewType(), "(В работе)");
		}
		else if (y == 110)
		{
			activity.openItem(activity.selectedItem);
		}
	}	
}
