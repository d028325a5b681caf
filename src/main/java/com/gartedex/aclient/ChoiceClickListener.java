/*
 * Dialog choice handler that writes the picked refund type into a RefundItem; ids and names are
 * parallel lists read at the same which index.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

import java.util.ArrayList;

// выбор значения из списка в диалоге
class ChoiceClickListener implements DialogInterface.OnClickListener
{
	final RefundItem owner;
	final ArrayList ids;
	final ArrayList names;
	ChoiceClickListener(RefundItem item, ArrayList ids, ArrayList names)
	{
		owner = item;
		this.ids = ids;
		this.names = names;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		String id = (String) ids.get(which);
		// Picking the current type only closes the dialog; otherwise the item is marked changed
		// and released.
		if (!id.equals(owner.refundType))
		{
			owner.refundType = id.toString();
			owner.refundName = ((CharSequence)names.get(which)).toString();				
			owner.changed = true;
			owner.release();
		}
	}
}
