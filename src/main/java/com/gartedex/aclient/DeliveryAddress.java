/*
 * A delivery-address row in a list. readCursor fills name, address and sector from a query row,
 * where non-null data_* columns take precedence. bindHolder writes these values into an
 * AddressItemHolder2, with label prefixes and a placeholder for a missing name. isIncomplete then
 * reports whether any of the three values is empty.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Locale;

public class DeliveryAddress implements ListItem {
	String name;
	String address;
	String sector;

	public String addressId;

	int position;

	/**
	 * The context argument is not used.
	 */
	public DeliveryAddress(Context context) {
	}

	@Override
	public int getLayoutId() {
		return R.layout.delivery_address_table_item;
	}

	@Override
	public ListItemHolder createHolder(BaseAdapter adapter) {
		return new AddressItemHolder2(adapter);
	}

	public void readCursor(Cursor cursor) {
		// The cursor must contain every column read here; the data_* columns hold a second set of
		// name, address and sector values.
		addressId = cursor.getString(cursor.getColumnIndex("id_address"));

		name = cursor.getString(cursor.getColumnIndex("name"));
		address = cursor.getString(cursor.getColumnIndex("address"));
		sector = cursor.getString(cursor.getColumnIndex("sector"));

		position = cursor.getInt(cursor.getColumnIndex("position"));

		String tempName;
		String tempAddress;
		String tempSector;

		tempName = cursor.getString(cursor.getColumnIndex("data_name"));
		tempAddress = cursor.getString(cursor.getColumnIndex("data_address"));
		tempSector = cursor.getString(cursor.getColumnIndex("data_sector"));

		// Locally edited values override the original ones
		if (tempName != null)
			name = tempName;
		if (tempAddress != null)
			address = tempAddress;
		if (tempSector != null)
			sector = tempSector;
	}

	@Override
	public void fillValues(ContentValues cv) {
	}

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public void bindHolder(ListItemHolder holder) {
		AddressItemHolder2 hld = (AddressItemHolder2) holder;

		// An empty or null name shows the placeholder "Не задано"; the address and sector are
		// shown with a prefix even when empty.
		hld.nameView.setText(!TextUtils.isEmpty(name) ?
				String.format(Locale.getDefault(), "%s", name) :
				"Не задано");

		hld.addressView.setText(String.format(Locale.getDefault(),
				"Адрес: %s", address));

		hld.sectorView.setText(String.format(Locale.getDefault(),
				"Сектор: %s", sector));
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public int getViewType() {
		return 61;
	}

	@Override
	public void release() {

	}

	/**
	 * Checks the values left after readCursor's overrides; one null or empty field is enough to
	 * return true.
	 */
	public boolean isIncomplete(){
		return TextUtils.isEmpty(name) ||
				TextUtils.isEmpty(address) ||
				TextUtils.isEmpty(sector);
	}
}
