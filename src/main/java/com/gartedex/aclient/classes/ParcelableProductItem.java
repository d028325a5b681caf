/*
 * Rebuilds a product row from a Parcel written by BaseProductItem.writeToParcel, reading each
 * field in the same order and with the same type. Parcel reads are positional, so any change to
 * the write order must be mirrored here, or every later field shifts. details and productId keep
 * their defaults.
 */
package com.gartedex.aclient.classes;

import android.os.Parcel;

public class ParcelableProductItem extends BaseProductItem {

    public ParcelableProductItem(Parcel data) {

        // Reading starts at the parcel's current position, so the parcel must be positioned at the
        // start of this item's data.
        title = data.readString();
        name = data.readString();
        sku = data.readString();
        description = data.readString();
        price = data.readDouble();
        netPrice = data.readDouble();
        ratio = data.readDouble();
        discount = data.readDouble();
        quantity = data.readDouble();
        taxAmount = data.readDouble();
        markup = data.readDouble();
        unitsPerPack = data.readDouble();
        width = data.readFloat();
        height = data.readFloat();
        total = data.readDouble();
        spacing = data.readFloat();
        padding = data.readFloat();
        sortOrder = data.readInt();
        category = data.readString();
        taxRate = data.readDouble();
        // The flag was written as 1 or 0; any positive int reads as true.
        checked = (data.readInt() > 0);
        url = data.readString();
        image = data.readString();
        discountPercent = data.readDouble();
        listPrice = data.readDouble();
        code = data.readString();
        useOverride = (data.readInt() > 0);
        unitName = data.readString();
        useNet = (data.readInt() > 0);
        barcode = data.readString();
        packSize = data.readInt();
        weight = data.readDouble();
        comment = data.readString();
        note = data.readString();
    }

}
