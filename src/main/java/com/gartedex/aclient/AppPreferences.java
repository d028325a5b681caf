/*
 * Wraps the app's default SharedPreferences and forwards each SharedPreferences call to it. When
 * there is no delegate, the typed getters return the caller's default, contains returns false and
 * listener calls are skipped. It also adds helpers for currency labels, integers kept as strings,
 * and a format pattern built from a stored digit count. saveDefaults writes every known key back
 * with its current value, or with the default listed there when absent, so later reads find each
 * key present. Instances come from from(Context), since the constructor is private.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

public class AppPreferences implements SharedPreferences {

    /**
     * Backing store. from() fills it with PreferenceManager.getDefaultSharedPreferences; the
     * getters below still check it for null before use.
     */
    private SharedPreferences delegate;

    public static final Map DEFAULTS = new PreferenceTypeMap();

    /**
     * Returns "руб." both when the key is unset and when there is no delegate, matching the value
     * saveDefaults writes.
     */
    public String getCurrencyLong() {
        return delegate!=null?delegate.getString("prefCurrencyLong", "руб."):"руб.";
    }

    /**
     * Same fallback as the long label, with "р." as the default.
     */
    public String getCurrencyShort() {
        return delegate!=null?delegate.getString("prefCurrencyShort", "р."):"р.";
    }


    /**
     * Reads an integer that the store keeps as a string. defVal is turned into text to serve as
     * the store's default, and the result is then parsed: with the key missing and defVal 3, "3"
     * becomes 3. Any exception is swallowed and leaves val at 0, not defVal. That covers
     * unparsable text such as "abc" and a key stored as a non-string type, which makes getString
     * throw.
     */
    public int getIntPreference(String name, int defVal) {

        String intStr = String.valueOf(defVal);
        int val = 0;

        try {
            intStr = delegate!=null?delegate.getString(name, intStr):intStr;
            val = Integer.valueOf(intStr);

        } catch (Exception e) {

        }
        return val;
    }

    private AppPreferences(SharedPreferences delegate) {
        this.delegate = delegate;
    }

    public static AppPreferences from(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        AppPreferences p = new AppPreferences(settings);
        return p;
    }


    /**
     * With a stored precision of 2 the pattern is "%2.2f", so 3.14159 formats as "3.14". The 2
     * before the dot is only a minimum width, so longer numbers are not cut. A value that fails to
     * parse gives precision 0 and "%2.0f".
     */
    public String getFormatPattern(String decimalCountPref, int defVal) {

        int precision = getIntPreference(decimalCountPref, defVal);
        return "%2." + String.valueOf(precision) + "f";
    }

    /**
     * Keeps every existing user value and only fills gaps, so calling it again changes nothing.
     * Returns at once without a delegate. apply() writes the batch in the background and does not
     * report failure.
     */
    public void saveDefaults() {

        if (delegate==null) return;
        SharedPreferences.Editor e = delegate.edit();

        // The precision keys are stored as strings, the form getIntPreference and getFormatPattern
        // read them in.
        e.putString("prefDecimalCount", delegate.getString("prefDecimalCount", "2"));
        e.putString("prefCountPrecision", delegate.getString("prefCountPrecision", "2"));
        e.putString("prefPackPrecision", delegate.getString("prefPackPrecision", "2"));
        e.putString("prefRestsPrecision", delegate.getString("prefRestsPrecision", "2"));

        // prefMoveDB is kept as an int, unlike the numeric settings stored as strings, so it must
        // be read with getInt; getString on it would throw.
        e.putInt("prefMoveDB", delegate.getInt("prefMoveDB", 0));
        e.putBoolean("prefUseModernInterface", delegate.getBoolean("prefUseModernInterface", false));
        e.putBoolean("prefAutosetOnSend", delegate.getBoolean("prefAutosetOnSend", false));
        e.putBoolean("prefAutoHideParams", delegate.getBoolean("prefAutoHideParams", false));
        e.putBoolean("prefCheckUpdates", delegate.getBoolean("prefCheckUpdates", false));
        e.putBoolean("prefDeleteFiles", delegate.getBoolean("prefDeleteFiles", false));
        e.putBoolean("prefUseBOM", delegate.getBoolean("prefUseBOM", false));
        e.putBoolean("prefAutocheckVisitPlan", delegate.getBoolean("prefAutocheckVisitPlan", false));
        e.putBoolean("prefUseInPacks", delegate.getBoolean("prefUseInPacks", false));

        e.putBoolean("prefCheckRemains", delegate.getBoolean("prefCheckRemains", false));
        e.putBoolean("prefCheckStorageRemains", delegate.getBoolean("prefCheckStorageRemains", false));
        e.putBoolean("prefShowSelectStorage", delegate.getBoolean("prefShowSelectStorage", false));

        e.putBoolean("prefAllowResend", delegate.getBoolean("prefAllowResend", false));
        e.putBoolean("prefShowRequestTotals", delegate.getBoolean("prefShowRequestTotals", true));
        e.putBoolean("prefAdvancedDocumentView", delegate.getBoolean("prefAdvancedDocumentView", false));
        e.putBoolean("prefDeleteNewCustomers", delegate.getBoolean("prefDeleteNewCustomers", false));
        e.putBoolean("prefOldTimePicker", delegate.getBoolean("prefOldTimePicker", false));
        e.putBoolean("prefOldDatePicker", delegate.getBoolean("prefOldDatePicker", false));
        e.putBoolean("prefShowDiscounts", delegate.getBoolean("prefShowDiscounts", true));
        e.putBoolean("prefRecentSalesByDocuments", delegate.getBoolean("prefRecentSalesByDocuments", true));
        e.putBoolean("prefShowClientTotals", delegate.getBoolean("prefShowClientTotals", false));

        // trim strips whitespace around the typed timeout and address-line count, so parsing them
        // as integers, as getIntPreference does, does not fail on input like " 120".
        e.putString("prefWaitTimeout", delegate.getString("prefWaitTimeout", "120").trim());
        e.putString("prefResponseTimeout", delegate.getString("prefResponseTimeout", "20"));
        e.putString("prefDownloadPictures", delegate.getString("prefDownloadPictures", "0"));
        e.putString("prefUploadPictures", delegate.getString("prefUploadPictures", "0"));
        e.putString("prefEncoding", delegate.getString("prefEncoding", "encodingUnicode"));
        e.putString("prefAddressLines", delegate.getString("prefAddressLines", "1").trim());

        e.putString("prefUsername", delegate.getString("prefUsername", ""));
        e.putString("prefPassword", delegate.getString("prefPassword", ""));
        e.putString("prefKey", delegate.getString("prefKey", ""));

        e.putString("prefServIP", delegate.getString("prefServIP", "10.0.2.2"));
        e.putString("prefServPort", delegate.getString("prefServPort", "1925"));
        e.putString("prefAutoExhchangePeriod", delegate.getString("prefAutoExhchangePeriod", "0"));
        e.putString("prefScaleImage", delegate.getString("prefScaleImage", "0"));

        // These defaults match the fallbacks in getCurrencyShort and getCurrencyLong, so both
        // paths give the same label.
        e.putString("prefCurrencyShort", delegate.getString("prefCurrencyShort", "р."));
        e.putString("prefCurrencyLong", delegate.getString("prefCurrencyLong", "руб."));

        e.apply();
    }

    @Override
    public boolean contains(String k) {
        return delegate != null && delegate.contains(k);
    }

    @Override
    public Editor edit() {
        return delegate.edit();
    }

    @Override
    public Map getAll() {
        return delegate.getAll();
    }

    /**
     * Each typed getter from here on returns defVal without a delegate and otherwise whatever the
     * delegate returns for the key.
     */
    @Override
    public boolean getBoolean(String key, boolean defVal) {
        return delegate==null?defVal:delegate.getBoolean(key, defVal);
    }

    @Override
    public float getFloat(String key, float defVal) {
        return delegate==null?defVal:delegate.getFloat(key, defVal);
    }

    @Override
    public int getInt(String key, int defVal) {
        return delegate==null?defVal:delegate.getInt(key, defVal);
    }

    @Override
    public long getLong(String key, long defVal) {
        return delegate==null?defVal:delegate.getLong(key, defVal);
    }

    @Override
    public String getString(String key, String defVal) {
        return delegate==null?defVal:delegate.getString(key, defVal);
    }

    @Override
    public Set getStringSet(String key, Set defVal) {
        return delegate==null?defVal:delegate.getStringSet(key, defVal);
    }

    /**
     * Without a delegate, registering and unregistering do nothing, so the listener is never
     * called.
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
        if (delegate==null) return;
        delegate.registerOnSharedPreferenceChangeListener(l);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
        if (delegate==null) return;
        delegate.unregisterOnSharedPreferenceChangeListener(l);
    }
}
