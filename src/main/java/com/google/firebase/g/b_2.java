package com.google.firebase.g;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Has a single method, a, which takes one a_2 argument.
 */
@KeepForSdk
public interface b_2 {
    @KeepForSdk
    void a(a_2 event);
}
