/*
 * Opens the clicked delivery address for editing through the owner. Null items and items whose
 * position is 1 or lower are ignored, so only addresses from position 2 on reach editAddress.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.AdapterView;

class DeliveryAddressItemClickListener implements AdapterView.OnItemClickListener {

	final DeliveryAddressesActivity owner;

	DeliveryAddressItemClickListener(DeliveryAddressesActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		DeliveryAddress address = (DeliveryAddress) parent.getItemAtPosition(position);
		if (address == null)
			return;
		if ( address.position <= 1 )
			return;
		owner.editAddress(address);
	}
}
