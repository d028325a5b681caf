package com.gartedex.aclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.Calendar;

/**
 * Сервис записи позиций в gps_data. Параметры приходят с сервера (prefGpsMinTimeMillis,
 * prefGpsMinDistanceMeters, prefGpsWorkTimes, prefGpsRecordType). Рабочее время - интервалы
 * "ЧЧ:мм-ЧЧ:мм" через ';', вне их позиции не определяются.
 */
public class GPSTracker extends Service {
    private static final int NOTIFICATION_ID = 1926;

    //точность, при которой позиция GPS записывается
    static float minAccuracyMeters = 100;
    //провайдер записываемых позиций: gps, network или all (пусто - все)
    static String recordType = "";
    private static long minTimeMillis = 60000;
    private static long minDistanceMeters = 0;
    private static String workTimes = "";

    private static GPSTracker instance;

    Location lastLocation;
    int lastGpsId;
    boolean running = false;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    int startCount;

    private LocationManager locationManager;
    private GpsLocationListener listener;
    private GpsTrackerReceiver receiver;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable restart = new Runnable() {
        @Override
        public void run() {
            applyWorkTimes();
        }
    };
    private final Runnable notificationUpdate = new Runnable() {
        @Override
        public void run() {
            showNotification();
        }
    };

    public static long getMinTimeMillis() {
        return minTimeMillis;
    }

    public static void setMinTimeMillis(long value) {
        minTimeMillis = value;
    }

    public static long getMinDistanceMeters() {
        return minDistanceMeters;
    }

    public static void setMinDistanceMeters(long value) {
        minDistanceMeters = value;
    }

    public static String getWorkTimes() {
        return workTimes;
    }

    public static void setWorkTimes(String value) {
        workTimes = value;
    }

    public static String getRecordType() {
        return recordType;
    }

    public static void setRecordType(String value) {
        recordType = value;
    }

    /**
     * Провайдер включён или выключен: текст уведомления работающего сервиса обновляется
     */
    static void onProviderChange() {
        GPSTracker tracker = instance;
        if (tracker != null && tracker.running)
            tracker.handler.post(tracker.notificationUpdate);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        showNotification();

        minTimeMillis = DatabaseHelper.getParam(this, "prefGpsMinTimeMillis", minTimeMillis, Long.class);
        minDistanceMeters = DatabaseHelper.getParam(this, "prefGpsMinDistanceMeters", minDistanceMeters, Long.class);
        workTimes = DatabaseHelper.getParam(this, "prefGpsWorkTimes", workTimes, String.class);
        recordType = DatabaseHelper.getParam(this, "prefGpsRecordType", recordType, String.class);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        listener = new GpsLocationListener(this);
        receiver = new GpsTrackerReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.gartedex.aclient"));
        applyWorkTimes();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new GpsTrackerBinder(this);
    }

    /**
     * Включение или выключение записи по рабочему времени
     */
    private void applyWorkTimes() {
        stopLocationUpdates();
        if (!scheduleWorkTimes()) {
            startTracking();
            showNotification();
        } else {
            cancelNotification();
        }
    }

    /**
     * Планирует следующую проверку рабочего времени
     *
     * @return true, если сейчас нерабочее время и запись не ведётся
     */
    boolean scheduleWorkTimes() {
        handler.removeCallbacks(restart);
        if (TextUtils.isEmpty(workTimes))
            return false;

        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        boolean inside = false;
        int next = Integer.MAX_VALUE;//минут до ближайшей границы интервала
        for (String interval : workTimes.split(";")) {
            String[] bounds = interval.trim().split("-");
            if (bounds.length != 2)
                continue;
            try {
                int begin = parseMinutes(bounds[0]);
                int end = parseMinutes(bounds[1]);
                if (begin <= minute && minute < end)
                    inside = true;
                next = Math.min(next, (begin - minute + 1440) % 1440);
                next = Math.min(next, (end - minute + 1440) % 1440);
            } catch (NumberFormatException e) {
                Crashlytics.logException(e);
                AppUtils.logError("GPSTracker: неверное рабочее время " + interval);
            }
        }
        if (next == Integer.MAX_VALUE)
            return false;
        handler.postDelayed(restart, Math.max(next, 1) * 60000L - now.get(Calendar.SECOND) * 1000L);
        return !inside;
    }

    private static int parseMinutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
    }

    void startTracking() {
        if (running)
            return;
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        try {
            for (String provider : locationManager.getAllProviders()) {
                if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider))
                    locationManager.requestLocationUpdates(provider, minTimeMillis, minDistanceMeters, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            AppUtils.logError("GPSTracker: нет разрешения на определение координат");
            return;
        }
        running = true;
        sendEvent(4);
        Log.i("GPSTracker", "startTracking " + minTimeMillis + " " + minDistanceMeters);
    }

    void stopTracking() {
        handler.removeCallbacks(restart);
        stopLocationUpdates();
        cancelNotification();
    }

    void stopLocationUpdates() {
        locationManager.removeUpdates(listener);
        if (running) {
            running = false;
            sendEvent(3);
        }
    }

    /**
     * Рассылка последней записанной позиции (событие 0)
     */
    void sendLocationBroadcast() {
        Intent intent = new Intent("com.gartedex.aclient");
        intent.putExtra("event", 0);
        intent.putExtra("id_gps", lastGpsId);
        if (lastLocation != null) {
            intent.putExtra("provider", lastLocation.getProvider());
            intent.putExtra("latitude", lastLocation.getLatitude());
            intent.putExtra("longitude", lastLocation.getLongitude());
            intent.putExtra("accuracy", lastLocation.getAccuracy());
            intent.putExtra("gps_datetime", lastLocation.getTime());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendEvent(int event) {
        Intent intent = new Intent("com.gartedex.aclient");
        intent.putExtra("event", event);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    void showNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("gps", "Определение координат", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "gps");
        } else {
            builder = new Notification.Builder(this);
        }
        String text = "Определение координат: GPS " + (gpsEnabled ? "включено" : "выключено")
                + ", сеть " + (networkEnabled ? "включено" : "выключено");
        startForeground(NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .build());
    }

    void cancelNotification() {
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(restart);
        stopLocationUpdates();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        instance = null;
        super.onDestroy();
    }
}
