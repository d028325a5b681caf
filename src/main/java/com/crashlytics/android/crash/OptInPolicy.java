/*
 * Report policy that asks the user before a report goes ahead. It shows an opt-in dialog on the
 * activity's UI thread, waits on the calling thread until the dialog is done, and returns the
 * user's choice.
 */
package com.crashlytics.android.crash;

import android.app.Activity;
import android.util.Log;

final class OptInPolicy implements ReportPolicy {
    private final c.a.a.a.q kit;
    final ReportController controller;
    private final c.a.a.a.u.g.p settingsData;

    public OptInPolicy(c.a.a.a.q kit, ReportController controller, c.a.a.a.u.g.p settingsData) {
        this.kit = kit;
        this.controller = controller;
        this.settingsData = settingsData;
    }

    @Override
    public boolean shouldProceed() {
        Activity activity = this.kit.e().a();
        // A missing or finishing activity cannot host the dialog, so the answer defaults to true.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        OptInDialogListener listener = new OptInDialogListener(this);
        OptInDialog dialog = OptInDialog.create(activity, this.settingsData, listener);
        activity.runOnUiThread(new OptInDialogRunner(this, dialog));
        if (c.a.a.a.i.c().a(3)) {
            Log.d("CrashlyticsCore", "Waiting for user opt-in.", null);
        }
        dialog.await();
        return dialog.isOptedIn();
    }
}
