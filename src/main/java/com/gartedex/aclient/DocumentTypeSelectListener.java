/*
 * Handles a pick in the document-type dialog. It stores the chosen type in the request page's
 * filter, updates the summary line and the action button, and reloads the list. Picking the type
 * that is already set only closes the dialog.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;
import android.widget.TextView;

import java.util.ArrayList;

class DocumentTypeSelectListener implements DialogInterface.OnClickListener
{
	final RequestPageActivity activity;
	final ArrayList items;

	DocumentTypeSelectListener(RequestPageActivity requestpageactivity, ArrayList arraylist)
	{
		activity = requestpageactivity;
		items = arraylist;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		String s = (String)items.get(which);
		if(!s.equals(activity.filter.type))
		{
			activity.filter.type = s;
			TextView textview = activity.summaryView;
			int i;
			// 0 is View.VISIBLE and 8 is View.GONE, so the summary shows only when request totals
			// are enabled.
			if(activity.showRequestTotals)
			{
				i = 0;
			} else
			{
				i = 8;
			}
			textview.setVisibility(i);
			// Position 0 means no type filter, so the button gets the generic documents icon and
			// is unselected. Any other position takes the icon whose key matches the chosen type.
			if(which != 0)
			{
				for(int j = 0; j < DocumentLabels.documentTypeKeys.length; j++)
				{
					if(DocumentLabels.documentTypeKeys[j].equals(activity.filter.type))
					{
						activity.actionButton.setImageResource(DocumentLabels.documentIcons[j]);
					}
				}

				activity.actionButton.setSelected(true);
			} else
			{
				activity.actionButton.setImageResource(R.drawable.ic_documents);
				activity.actionButton.setSelected(false);
			}
			activity.runLoadTask();
		}
	}
}
