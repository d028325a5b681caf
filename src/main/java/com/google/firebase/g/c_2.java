package com.google.firebase.g;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Declares no members, so implementing it adds no methods.
 */
@KeepForSdk
public interface c_2 {
}
