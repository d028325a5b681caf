package com.gartedex.aclient;

import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * Флажок "Выгрузка: все документы": при отметке отдельные документы недоступны, иначе в подписи
 * перечислены отмеченные видимые документы
 */
class DownloadCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ExchangeActivity activity;

    DownloadCheckListener(ExchangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ArrayList<String> documents = new ArrayList<String>();
        for (CompoundButton check : (ArrayList<CompoundButton>) activity.unloadCheckBoxes) {
            check.setEnabled(!isChecked);
            if (!isChecked && check.isChecked() && check.getVisibility() == View.VISIBLE)
                documents.add(check.getText().toString());
        }
        buttonView.setText(Html.fromHtml("Выгрузка:<br><font size='12' color='grey'>"
                + (isChecked ? "Все документы" : documents.toString()) + "</font>"));
    }
}
