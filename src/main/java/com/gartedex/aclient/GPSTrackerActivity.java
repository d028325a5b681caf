package com.gartedex.aclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ToggleButton;

/**
 * Включение и выключение записи координат. Выключение требует пароля администратора, если он
 * задан.
 */
public class GPSTrackerActivity extends AbstractActivity {
    GPSTracker service;
    ToggleButton toggleButton;
    private GpsServiceConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Определение координат");
        toggleButton = new ToggleButton(this);
        toggleButton.setTextOn("GPS включен");
        toggleButton.setTextOff("GPS выключен");
        toggleButton.setOnClickListener(new GpsToggleListener(this));
        setContentView(toggleButton);
    }

    @Override
    protected void onStart() {
        super.onStart();
        connection = new GpsServiceConnection(this);
        bindService(new Intent(this, GPSTracker.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        unbindService(connection);
        service = null;
        super.onStop();
    }
}
