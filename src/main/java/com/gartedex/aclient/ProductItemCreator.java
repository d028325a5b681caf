/*
 * Parcelable creator that rebuilds a CommonClasses.ProductItem through its Parcel constructor and
 * allocates typed arrays of it.
 */
package com.gartedex.aclient;

import android.os.Parcel;
import android.os.Parcelable;

class ProductItemCreator implements Parcelable.Creator {
   @Override
   public CommonClasses.ProductItem createFromParcel(Parcel parcel) {
      return new CommonClasses.ProductItem(parcel);
   }

   @Override
   public CommonClasses.ProductItem[] newArray(int size) {
      return new CommonClasses.ProductItem[size];
   }
}
