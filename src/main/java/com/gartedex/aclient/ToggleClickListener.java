/*
 * On each click, copies the checked state of the serial item's row checkbox into its hasRecord
 * flag.
 */
package com.gartedex.aclient;

import android.view.View;

class ToggleClickListener implements View.OnClickListener
{
final SerialItem owner;

ToggleClickListener(SerialItem x)
{
	owner = x;
}

@Override
public void onClick(View v)
{
	owner.hasRecord = owner.holder.checkBox.isChecked();
}
}
