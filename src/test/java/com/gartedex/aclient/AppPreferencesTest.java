package com.gartedex.aclient;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void saveDefaultsKeepsStoredValuesAndPrecisionGivesPattern() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("prefDecimalCount", "3").putString("prefCountPrecision", "abc").commit();
        AppPreferences prefs = AppPreferences.from(context);
        prefs.saveDefaults();
        assertEquals("%2.3f", prefs.getFormatPattern("prefDecimalCount", 2));
        assertEquals("%2.0f", prefs.getFormatPattern("prefCountPrecision", 2));
        assertEquals("%2.2f", prefs.getFormatPattern("prefPackPrecision", 5));
    }
}
