package com.google.firebase.iid.e;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Declares no members, so implementing it adds no methods.
 */
@KeepForSdk
public interface a_2 {
}
