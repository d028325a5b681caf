/*
 * Parcelable creator that rebuilds a CommonClasses.FilterResult through its Parcel constructor and
 * allocates typed arrays of it.
 */
package com.gartedex.aclient;

import android.os.Parcel;
import android.os.Parcelable;

class FilterResultCreator implements Parcelable.Creator {
   @Override
   public CommonClasses.FilterResult createFromParcel(Parcel parcel) {
      return new CommonClasses.FilterResult(parcel);
   }

   @Override
   public CommonClasses.FilterResult[] newArray(int size) {
      return new CommonClasses.FilterResult[size];
   }
}
