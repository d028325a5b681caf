/*
 * Long-press handler that only shows a short toast with the create-new-customer hint and consumes
 * the press by returning true.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.Toast;

class NewCustomerLongClickListener implements View.OnLongClickListener
{

	NewCustomerLongClickListener(CustomersListAcivity acivity)
	{
	}

	@Override
	public boolean onLongClick(View v)
	{
		Toast.makeText(v.getContext(), "Создать нового контрагента", Toast.LENGTH_SHORT).show();
		return true;
	}

}
