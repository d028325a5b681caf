/*
 * Runs whenever a download check box changes and rebuilds the summary label from scratch: the
 * texts of all checked boxes, in list order, are shown under a fixed heading in small grey type.
 * The changed button and its new state are not read.
 */
package com.gartedex.aclient;

import android.text.Html;
import android.widget.CompoundButton;


import java.util.ArrayList;
import java.util.Iterator;

class ExchangeCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final ExchangeActivity exchangeActivity;

    ExchangeCheckedListener(ExchangeActivity exchangeactivity) {
        this.exchangeActivity = exchangeactivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        ArrayList arraylist = new ArrayList();
        for(Iterator iterator = exchangeActivity.downloadCheckBoxes.iterator(); iterator.hasNext();) {
            CompoundButton compoundbutton1 = (CompoundButton)iterator.next();
            if(compoundbutton1.isChecked())
                arraylist.add(compoundbutton1.getText().toString());
        }
        // ArrayList.toString gives the bracketed comma-separated form, e.g. [A, B], or [] when
        // nothing is checked; Html.fromHtml turns the markup into styled text.
        exchangeActivity.downloadFullCheck.setText(Html.fromHtml(StringHelper.builder("\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430:<br><font size='12' color='grey'>").append(arraylist.toString()).append("</font>").toString()));
    }
}
