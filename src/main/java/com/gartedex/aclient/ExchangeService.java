package com.gartedex.aclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Timer;

/**
 * Сервис фонового обмена: обмен по таймеру с периодом prefAutoExhchangePeriod (секунды), если
 * сервер включил prefAutoExchange. События (пауза, продолжение, закрытие приложения, запуск)
 * приходят локальными рассылками createEventIntent.
 */
public class ExchangeService extends Service {
	static final String ACTION_EVENT = "com.gartedex.aclient.exchange";
	private static final int NOTIFICATION_ID = 1925;

	AutoExchangeTask timerTask;
	//приложение закрыто: обмен по таймеру идёт и во время паузы
	boolean flag = false;

	private Timer timer;
	private HandlerThread thread;
	private ServiceHandler handler;
	private ServiceEventReceiver receiver;
	private boolean exchangeRunning = false;

	/**
	 * Событие для сервиса обмена и экранов: 0 пауза, 1 продолжение, 2 закрытие приложения,
	 * 3 обмен сразу, 4 данные сессии, 5 фоновый обмен завершён
	 */
	public static Intent createEventIntent(int event) {
		Intent intent = new Intent(ACTION_EVENT);
		intent.putExtra("event", event);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startForeground(NOTIFICATION_ID, buildNotification("Автоматический обмен"));

		thread = new HandlerThread("ExchangeService");
		thread.start();
		handler = new ServiceHandler(this, thread.getLooper());

		timerTask = new AutoExchangeTask(this);
		((AClientApp) getApplication()).uploader = timerTask;

		receiver = new ServiceEventReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(ACTION_EVENT));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Message msg = handler.obtainMessage();
		msg.obj = intent;
		handler.sendMessage(msg);
		return START_STICKY;
	}

	/**
	 * Обработка запуска сервиса: признак запуска без приложения и расписание обмена
	 */
	static void processIntent(ExchangeService service, Intent intent) {
		if (intent != null && intent.getBooleanExtra("flag", false))
			service.flag = true;

		int period = AppPreferences.from(service).getIntPreference("prefAutoExhchangePeriod", 0);
		boolean autoExchange = DatabaseHelper.getParam(service, "prefAutoExchange", false, Boolean.class);
		Log.v("ExchangeService", "processIntent auto " + autoExchange + " period " + period);

		// расписание задаётся один раз за время работы сервиса
		synchronized (service) {
			if (service.timer == null && autoExchange && period > 0) {
				service.timer = new Timer();
				service.timer.schedule(service.timerTask, period * 1000L, period * 1000L);
			}
		}
	}

	/**
	 * Запуск фонового обмена (в главном потоке), если обмен ещё не идёт
	 */
	void startServer() {
		if (exchangeRunning || ((AClientApp) getApplication()).isBusy())
			return;
		new BackgroundExchangeTask(this, this).execute();
	}

	void startExchangeTask() {
		exchangeRunning = true;
		notifyState("Идёт обмен данными...");
	}

	void stopExchangeTask() {
		exchangeRunning = false;
		notifyState("Автоматический обмен");
	}

	private void notifyState(String text) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, buildNotification(text));
	}

	private Notification buildNotification(String text) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel("exchange", "Обмен данными", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "exchange");
		} else {
			builder = new Notification.Builder(this);
		}
		return builder.setSmallIcon(android.R.drawable.stat_notify_sync)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.build();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ExchangeBinder(this);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		((AClientApp) getApplication()).uploader = null;
		thread.quit();
		stopForeground(true);
		super.onDestroy();
	}
}
