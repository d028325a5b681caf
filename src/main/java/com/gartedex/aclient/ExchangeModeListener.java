package com.gartedex.aclient;

import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * Переключатель "Полный обмен": при выборе все флажки выгрузки и загрузки недоступны
 */
class ExchangeModeListener implements CompoundButton.OnCheckedChangeListener {
    final ExchangeActivity activity;

    ExchangeModeListener(ExchangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.fullExchange = isChecked;
        if (!isChecked)
            return;
        activity.unloadFullCheck.setEnabled(false);
        activity.downloadFullCheck.setEnabled(false);
        for (CompoundButton check : (ArrayList<CompoundButton>) activity.unloadCheckBoxes)
            check.setEnabled(false);
        for (CompoundButton check : (ArrayList<CompoundButton>) activity.downloadCheckBoxes)
            check.setEnabled(false);
    }
}
