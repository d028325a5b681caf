/*
 * Dialog button handler that hands the customer name captured at construction to
 * CustomersListAcivity.handleDialogChoice, whichever button was pressed.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

// передает сохраненное имя клиента активити по нажатию кнопки диалога
class CustomerClickListener implements DialogInterface.OnClickListener
{
	final CustomersListAcivity activity;
	String customerName;
	CustomerClickListener(CustomersListAcivity customersListAcivity, String cn)
	{
		activity = customersListAcivity;
		customerName = cn;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		activity.handleDialogChoice(customerName);
	}
}
