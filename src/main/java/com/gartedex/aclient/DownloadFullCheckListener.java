/*
 * Handles the full-download checkbox. Checking it disables every separate download option, and
 * unchecking re-enables them. The checkbox caption then lists either all data or the options that
 * are still checked.
 */
package com.gartedex.aclient;

import android.text.Html;
import android.widget.CompoundButton;


import java.util.ArrayList;
import java.util.Iterator;

class DownloadFullCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ExchangeActivity activity;

    DownloadFullCheckListener(ExchangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ArrayList<String> actions = new ArrayList();

        CompoundButton check;
        // The update clause runs after each body, so setEnabled(!isChecked) is applied to every
        // checkbox in downloadCheckBoxes.
        for(Iterator itr = this.activity.downloadCheckBoxes.iterator(); itr.hasNext(); check.setEnabled(!isChecked)) {
            check = (CompoundButton)itr.next();
            if (!isChecked && check.isChecked()) {
                actions.add(check.getText().toString());
            }
        }

        // With options A and B checked, the caption shows "[A, B]" from the list's toString; with
        // none checked, it shows "[]".
        buttonView.setText(Html.fromHtml(!isChecked ? StringHelper.builder("Загрузка:<br><font size='12' color='grey'>").append(actions.toString()).append("</font>").toString() : "Загрузка:<br><font size='12' color='grey'>Все данные</font>"));
    }
}
