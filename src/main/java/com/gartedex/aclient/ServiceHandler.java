/*
 * Handler bound to the given Looper that handles each message on that looper's thread by passing
 * its obj, which must be an Intent, to ExchangeService.processIntent with the owning service.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// обработчик сообщений сервиса обмена
final class ServiceHandler extends Handler
{
	final ExchangeService service;

	public ServiceHandler(ExchangeService exchangeService, Looper looper)
	{
		super(looper);
		service = exchangeService;
	}

	// передает интент из сообщения сервису
	@Override
	public void handleMessage(Message msg)
	{
		Intent intent = (Intent) msg.obj;
		ExchangeService.processIntent(service, intent);
	}
}
