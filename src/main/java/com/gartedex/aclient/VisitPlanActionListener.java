/*
 * Runs the action picked from the visit plan's action menu on the selected item: code 50 opens
 * documents, 101 marks a visit and 201 opens the address. Other codes, or no selected item, do
 * nothing.
 */
package com.gartedex.aclient;

import widget.action.menu.ActionMenu;
import widget.action.menu.ActionMenuListener;

class VisitPlanActionListener implements ActionMenuListener
{
final VisitPlanActivity activity;

VisitPlanActionListener(VisitPlanActivity activity)
{
	this.activity = activity;
}

@Override
public void onActionSelected(ActionMenu dialog, int actionGravity, int action)
{
	if (this.activity.selectedItem == null)
		return;

	switch (action)
	{
		case 50:
			this.activity.openDocuments();
			break;
		case 101:
		{
			// The item is flagged visited and released only when markVisited2 reports success.
			if(this.activity.markVisited2())
			{
				this.activity.selectedItem.visited = true;
				this.activity.selectedItem.release();
			}
		}
		break;
		case 201:
		{
			AppUtils.openAddress(this.activity, this.activity.selectedItem.addressId, this.activity.selectedItem.address);
			break;
		}
		default:
			break;
	}
}
}
