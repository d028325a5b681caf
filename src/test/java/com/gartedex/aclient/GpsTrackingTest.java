package com.gartedex.aclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * §12 GPS tracking: the service writing fixes into gps_data, its work times and events, and the
 * on/off screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTrackingTest {

    private final AClientApp app = (AClientApp) RuntimeEnvironment.getApplication();
    private ShadowLocationManager locations;
    private ServiceController<GPSTracker> controller;

    @Before
    public void setUp() {
        assertTrue(app.initDatabase());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void stopService() {
        if (controller != null)
            controller.destroy();
        // the service keeps its settings in statics
        GPSTracker.setWorkTimes("");
        GPSTracker.setRecordType("");
    }

    @Test
    public void serviceRecordsAccurateAndNetworkFixesAndAnnouncesTheLastOne() {
        GPSTracker tracker = startTracker();
        assertTrue(tracker.running);

        fix(LocationManager.GPS_PROVIDER, 55.75, 37.61, 5f);
        fix(LocationManager.GPS_PROVIDER, 55.76, 37.62, 500f);
        fix(LocationManager.NETWORK_PROVIDER, 55.77, 37.63, 800f);

        assertEquals("gps 55.75 5.0|network 55.77 800.0|", rows());
        assertEquals(String.valueOf(maxId()), app.getLocationId());
        assertEquals(55.77, app.getLatitude(), 1e-9);
    }

    @Test
    public void recordTypeFromTheServerKeepsOnlyThatProvider() {
        DatabaseHelper.putParam(app, "prefGpsRecordType", "gps", String.class);
        startTracker();
        fix(LocationManager.NETWORK_PROVIDER, 55.77, 37.63, 50f);
        fix(LocationManager.GPS_PROVIDER, 55.75, 37.61, 5f);
        assertEquals("gps 55.75 5.0|", rows());
    }

    @Test
    public void outsideTheWorkTimesNothingIsRecordedAndEventsStartAndStopTracking() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        Calendar end = (Calendar) later.clone();
        end.add(Calendar.MINUTE, 30);
        if (end.get(Calendar.HOUR_OF_DAY) < later.get(Calendar.HOUR_OF_DAY))
            end = later;
        DatabaseHelper.putParam(app, "prefGpsWorkTimes", String.format(Locale.US, "%1$tH:%1$tM-%2$tH:%2$tM", later, end), String.class);
        GPSTracker tracker = startTracker();
        assertFalse(tracker.running);
        fix(LocationManager.GPS_PROVIDER, 55.75, 37.61, 5f);
        assertEquals("", rows());

        sendEvent(5);
        assertTrue(tracker.running);
        fix(LocationManager.GPS_PROVIDER, 55.75, 37.61, 5f);
        assertEquals("gps 55.75 5.0|", rows());

        sendEvent(6);
        assertFalse(tracker.running);
        assertEquals(null, app.getLocationId());
    }

    @Test
    public void gpsScreenSwitchesTrackingOffWithoutPasswordWhenNoneIsSet() {
        GPSTracker tracker = startTracker();
        GPSTrackerActivity screen = startScreen(tracker);
        assertTrue(screen.toggleButton.isChecked());

        screen.toggleButton.performClick();
        assertFalse(screen.toggleButton.isChecked());
        assertFalse(tracker.running);

        screen.toggleButton.performClick();
        assertTrue(screen.toggleButton.isChecked());
        assertTrue(tracker.running);
    }

    @Test
    public void gpsScreenAsksTheAdminPasswordToSwitchOff() {
        DatabaseHelper.putParam(app, "prefAdminPass", "4321", String.class);
        GPSTracker tracker = startTracker();
        GPSTrackerActivity screen = startScreen(tracker);

        screen.toggleButton.performClick();
        enterPassword("1");
        assertTrue(screen.toggleButton.isChecked());
        assertTrue(tracker.running);

        screen.toggleButton.performClick();
        enterPassword("4321");
        assertFalse(screen.toggleButton.isChecked());
        assertFalse(tracker.running);
    }

    @Test
    public void gpsSwitchedOffOnTheDeviceShowsTheHomeBannerAndTheNotificationSaysSo() {
        GPSTracker tracker = startTracker();
        app.bluetoothScanner = new com.external.CustomClasses.BluetoothScanner(app, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View warning = main.getLocalActivityManager().getActivity("0").findViewById(R.id.tvWarningGps);
        assertEquals(android.view.View.GONE, warning.getVisibility());

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, warning.getVisibility());
        assertEquals("Определение координат: GPS выключено, сеть включено",
                shadowOf(shadowOf(tracker).getLastForegroundNotification()).getContentText().toString());

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, warning.getVisibility());
    }

    private GPSTracker startTracker() {
        controller = Robolectric.buildService(GPSTracker.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private GPSTrackerActivity startScreen(GPSTracker tracker) {
        Intent bind = new Intent(app, GPSTracker.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSTracker.class), tracker.onBind(bind));
        GPSTrackerActivity screen = Robolectric.buildActivity(GPSTrackerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("bound to the service", screen.service);
        return screen;
    }

    private void fix(String provider, double latitude, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendEvent(int event) {
        android.support.v4.content.LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("com.gartedex.aclient").putExtra("event", event));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enterPassword(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String rows() {
        StringBuilder rows = new StringBuilder();
        GpsDatabaseHelper db = new GpsDatabaseHelper(app);
        try {
            db.openDefault();
            Cursor c = db.database.rawQuery("SELECT provider, latitude, accuracy FROM gps_data ORDER BY id_gps", null);
            while (c.moveToNext())
                rows.append(c.getString(0)).append(' ').append(c.getDouble(1)).append(' ').append(c.getFloat(2)).append('|');
            c.close();
        } finally {
            db.close();
        }
        return rows.toString();
    }

    private int maxId() {
        GpsDatabaseHelper db = new GpsDatabaseHelper(app);
        try {
            db.openDefault();
            Cursor c = db.database.rawQuery("SELECT MAX(id_gps) FROM gps_data", null);
            c.moveToFirst();
            int id = c.getInt(0);
            c.close();
            return id;
        } finally {
            db.close();
        }
    }
}
