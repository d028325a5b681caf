/*
 * Parcelable creator behind BaseProductItem.CREATOR. createFromParcel builds a
 * ParcelableProductItem, and newArray returns a BaseProductItem array of the requested size with
 * every slot null.
 */
package com.gartedex.aclient.classes;

import android.os.Parcel;
import android.os.Parcelable;

class ProductItemCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {

        return new ParcelableProductItem(source);
    }

    @Override
    public Object[] newArray(int size) {

        return new BaseProductItem[size];
    }
}
