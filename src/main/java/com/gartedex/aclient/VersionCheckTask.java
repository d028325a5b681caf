/*
 * Checks for a newer app version. load downloads a small text file whose first line is the version
 * code and whose second line is the version name. onError, when given no exception, records the
 * check time and shows a warning if the installed code is lower. A non-null exception is only
 * logged.
 */
package com.gartedex.aclient;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.external.CustomClasses.LoadTask;


import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Locale;

class VersionCheckTask extends LoadTask {

    final TitleActivity activity;

    VersionCheckTask(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Exception e) {
        if(e!=null) {
            e.printStackTrace();
            StringHelper.logException(e, new StringBuilder("ОШИБКА получения версии приложения из https://updates.example/mtdata/mtverinfo.txt : "));
        } else {
            // The check time is saved whenever no exception was passed, even if the file could not
            // be parsed.
            DatabaseHelper.putParam(getContext(), "check_version_time",
                    AppUtils.toDateString(Calendar.getInstance()), String.class);
            if(TextUtils.isEmpty(versionName)) return;
            // Example: installed code 40 and remote code 42 show Доступна новая версия with the
            // name and [42]; an equal or higher installed code shows nothing.
            if(AppUtils.getVersionCode(getContext())>=versionCode) return;
            activity.warningNewVersionText.setVisibility(View.VISIBLE);
            activity.warningNewVersionText.setText(String.format(Locale.US, "Доступна новая версия %s [%d]",
                    versionName, versionCode));
        }
    }

    String versionName = null;
    int versionCode = 0;

    @Override
    public void load() throws IOException {
        URL url = new URL("https://updates.example/mtdata/mtverinfo.txt");

        InputStream is = null;
        ByteArrayOutputStream ostream = null;

        URLConnection ucon = url.openConnection();
        // Connects before the try, so a connection failure leaves load with nothing open to close.
        ucon.connect();

        try {
            is = new BufferedInputStream(ucon.getInputStream(), 1024);
            ostream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int bufferLength;
            // Reads the whole body into memory in 1 KB chunks.
            while ((bufferLength = is.read(buffer)) != -1) {
                ostream.write(buffer, 0, bufferLength);
            }
            ostream.flush();
            buffer = ostream.toByteArray();

            try {
                // First line holds the version code, second line the version name
                String str = new String(buffer, Charset.forName("UTF-8"));
                Log.v("TitleActivity", "getExternalAppVersion " + str);
                // Example: a body of 42, a newline and a name gives code 42 and that name. A
                // one-line body throws at index 1 and leaves versionName null. A code line such as
                // 42 followed by a carriage return fails parseInt after the name is set and keeps
                // versionCode at 0. Both failures are only printed.
                String[] _v = str.split("\n");
                versionName = _v[1];
                this.versionCode = Integer.parseInt(_v[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (ostream != null) {
                try {
                    ostream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
