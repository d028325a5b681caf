package com.gartedex.aclient;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Задача таймера автоматического обмена. Обмен запускается в главном потоке через
 * RefreshRunnable2. Пока приложение открыто (пауза), обмен по таймеру не идёт, если только
 * приложение не закрыто (service.flag); start() запускает обмен сразу.
 */
class AutoExchangeTask extends TimerTask {
	final ExchangeService service;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean paused = false;

	AutoExchangeTask(ExchangeService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (!paused || service.flag)
			start();
	}

	void pause() {
		paused = true;
	}

	void resume() {
		paused = false;
	}

	void start() {
		handler.post(new RefreshRunnable2(this));
	}
}
