package com.google.firebase.h;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Interface with one method, get, which takes no arguments and returns an Object.
 */
@KeepForSdk
public interface a_2 {
    @KeepForSdk
    Object get();
}
