/*
 * Maps each preference key to the name of its value type, one of "string", "int" or "bool", with
 * every entry put in the constructor. The map is a raw HashMap, so callers get Object values and
 * must cast them, and get returns null for any key not listed here. Keys match only exactly as
 * spelled, including prefAutoExhchangePeriod.
 */
package com.gartedex.aclient;

import java.util.HashMap;

class PreferenceTypeMap extends HashMap {
    PreferenceTypeMap() {
        super();
        put("prefServIP",              "string");
        put("prefServPort",            "int");
        put("prefWaitTimeout",         "int");
        put("prefResponseTimeout",     "int");
        put("prefCheckUpdates",        "bool");
        put("prefUsername",            "string");
        put("prefPassword",            "string");
        // Both picture settings are typed as strings, so they must be read as text.
        put("prefDownloadPictures",    "string");
        put("prefUploadPictures",      "string");
        put("prefMessRecId",           "int");
        put("prefUseBOM",              "bool");
        put("prefKey",                 "string");
        put("prefCustomPrices",        "bool");
        put("prefAutosetOnSend",       "bool");
        put("prefAutocheckVisitPlan",  "bool");
        put("prefShowDiscounts",       "bool");
        // The decimal and precision settings are whole numbers.
        put("prefDecimalCount",        "int");
        put("prefRestsPrecision",      "int");
        put("prefPackPrecision",       "int");
        put("prefCountPrecision",      "int");
        put("prefOldDatePicker",       "bool");
        put("prefOldTimePicker",       "bool");
        put("prefUseModernInterface",  "bool");
        put("prefDeleteFiles",         "bool");
        put("prefAutoHideParams",      "bool");
        put("prefEncoding",            "string");
        put("prefUseInPacks",          "bool");
        put("prefCheckRemains",        "bool");
        put("prefCheckStorageRemains", "bool");
        put("prefShowSelectStorage",   "bool");
        put("prefAutoExhchangePeriod", "int");
        put("prefAllowResend",         "bool");
        put("prefAdvancedDocumentView","bool");
        put("prefDeleteNewCustomers",  "bool");
        put("prefAddressLines",        "int");
        put("prefCurrencyShort",       "string");
        put("prefCurrencyLong",        "string");
        put("prefRecentSalesByDocuments","bool");
        put("prefShowClientTotals",    "bool");
        put("prefScaleImage",          "string");
    }
}
