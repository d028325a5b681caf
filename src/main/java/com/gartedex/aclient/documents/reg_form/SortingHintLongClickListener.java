/*
 * Long-press handler that shows the sorting string resource as a short toast. It keeps no
 * reference to the activity and consumes the press.
 */
package com.gartedex.aclient.documents.reg_form;

import android.view.View;
import android.widget.Toast;

import com.gartedex.aclient.R;

class SortingHintLongClickListener implements View.OnLongClickListener
{
	SortingHintLongClickListener(RegFromListActivity regFromListActivity) {}
	
	public boolean onLongClick(View view)
	{
		Toast.makeText(view.getContext(), R.string.sorting, Toast.LENGTH_SHORT).show();
		return true;
	}
}
