package com.google.firebase.g;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.concurrent.Executor;

/**
 * Registers a b_2 listener for a given Class, with an optional Executor in the second overload.
 */
@KeepForSdk
public interface d_2 {
    @KeepForSdk
    void a(Class type, b_2 listener);

    @KeepForSdk
    void a(Class type, Executor executor, b_2 listener);
}
