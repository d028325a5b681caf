package com.gartedex.aclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * §1 start-up: database init and its failure, the services MainActivity starts, the boot start
 * under the licence check, the push token, and the app-wide GPS event receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private final AClientApp app = (AClientApp) RuntimeEnvironment.getApplication();
    private final long sessionTimeout = AClientApp.getSessionTimeout();

    @After
    public void restoreSessionTimeout() {
        AClientApp.setSessionTimeout(sessionTimeout);
    }

    @Test
    public void initDatabaseOpensBothDatabasesReadsSessionTimeAndLoadsPrices() {
        // the price rows an earlier exchange left in the database
        DatabaseHelper db = new DatabaseHelper(app);
        try {
            db.openDefault();
            db.upgradeSchema();
        } finally {
            db.close();
        }
        DatabaseHelper.putParam(app, "prefExchangeSessionTime", 90000L, Long.class);
        DatabaseHelper.execSql(app, "INSERT INTO product_pt(id_product,id_pt,price,id_storage) VALUES(?,?,?,?)",
                new Object[] {"P1", "PT", 10.5, ""});
        DatabaseHelper.execSql(app, "INSERT INTO product_pt(id_product,id_pt,price,id_storage) VALUES(?,?,?,?)",
                new Object[] {"P1", "PT", 12.0, "S1"});

        assertTrue(app.initDatabase());

        assertEquals(90000L, AClientApp.getSessionTimeout());
        assertEquals(12.0, app.getProductPrice("P1", "PT", "S1"), 0.001);
        assertEquals(10.5, app.getProductPrice("P1", "PT", "S2"), 0.001);
        GpsDatabaseHelper gps = new GpsDatabaseHelper(app);
        try {
            gps.openDefault();
            assertTrue(gps.tableExists("gps_data"));
        } finally {
            gps.close();
        }
        // the defaults of the settings are saved
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("prefDecimalCount"));
    }

    @Test
    public void initDatabaseIsRetriedAfterAFailedRun() {
        File dbFile = app.getDatabasePath("client_data.db");
        assertTrue(dbFile.mkdirs());
        assertFalse(app.initDatabase());
        assertTrue(dbFile.delete());

        assertTrue(app.initDatabase());
        assertTrue("the database is opened on the second run", dbFile.isFile());
    }

    @Test
    public void splashShowsInitErrorWhenTheDatabaseCannotOpenAndClosesOnOk() throws Exception {
        File dbFile = app.getDatabasePath("client_data.db");
        assertTrue(dbFile.mkdirs());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        splash.onRequestPermissionsResult(100, asked, new int[asked.length]);

        Dialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull("the init error is shown", dialog);
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; )
            assertFalse(started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName()));
        Button ok = dialog.findViewById(android.R.id.button1);
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionClosesTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        results[0] = -1;
        splash.onRequestPermissionsResult(100, asked, results);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenStartsExchangeAndGpsServicesAndStoresThePushToken() throws Exception {
        assertTrue(app.initDatabase());
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Intent first = shadowOf(app).getNextStartedService();
        Intent second = shadowOf(app).getNextStartedService();
        assertEquals(ExchangeService.class.getName(), first.getComponent().getClassName());
        assertEquals(GPSTracker.class.getName(), second.getComponent().getClassName());

        String token = "";
        for (int i = 0; i < 100 && token.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            token = (String) DatabaseHelper.getParam(app, "gcm_registration_id", "", String.class);
        }
        assertFalse("the push token is stored", token.isEmpty());
    }

    @Test
    public void bootStartsNoExchangeWithoutAValidLicenceKey() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "358240051111110");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefKey", "0123456789ABCDEF").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the boot receiver is declared", shadowOf(app).getReceiversForIntent(
                new Intent(Intent.ACTION_BOOT_COMPLETED)).get(0) instanceof StartupServiceReceiver);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void gpsEventsUpdateTheLastFixAndTheServiceState() {
        Intent fix = new Intent("com.gartedex.aclient").putExtra("event", 0).putExtra("id_gps", 7)
                .putExtra("provider", "gps").putExtra("latitude", 55.755826).putExtra("longitude", 37.6173)
                .putExtra("accuracy", 5f).putExtra("gps_datetime", 1000L);
        LocalBroadcastManager.getInstance(app).sendBroadcast(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("7", app.getLocationId());
        assertEquals(55.755826, app.getLatitude(), 1e-9);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("55.75582600", prefs.getString("prefLatitude", ""));
        assertEquals("37.61730000", prefs.getString("prefLongitude", ""));

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.gartedex.aclient").putExtra("event", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no location while the GPS service is off", app.getLocationId());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.gartedex.aclient").putExtra("event", 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", app.getLocationId());
    }
}
