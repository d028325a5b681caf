/*
 * Holds app identity values from an AppSettings instance in a HashMap under fixed string keys,
 * filled once in the constructor, and keeps the settings object as a field.
 */
package com.crashlytics.android.crash;

import android.text.TextUtils;

import java.util.HashMap;

class AppInfoMap extends HashMap<String, Object> {

    final AppSettings settings;

    AppInfoMap(AppSettings appSettings) {
        this.settings = appSettings;
        put("app_identifier", appSettings.appIdentifier);
        put("api_key", appSettings.kit.appData.apiKey);
        put("version_code", appSettings.versionCode);
        put("version_name", appSettings.versionName);
        put("install_uuid", appSettings.installUuid);
        put("delivery_mechanism", appSettings.deliveryMechanism);
        // A null or empty Unity version is stored as an empty string, so the key never holds null.
        put("unity_version", TextUtils.isEmpty(appSettings.kit.unityVersion) ? "" : appSettings.kit.unityVersion);
    }
}
