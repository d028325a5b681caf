/*
 * Shows a database restore dialog when the preference is clicked. The IMEI field is prefilled from
 * AppUtils.getImei, and the password field is hidden when the stored prefRestoreBackupPass is
 * empty. OK hands both fields and the stored password to RestoreBackupConfirmListener, and Cancel
 * just closes the dialog.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

class RestoreBackupClickListener implements Preference.OnPreferenceClickListener {
	
	final PreferencesActivity owner;

	RestoreBackupClickListener(PreferencesActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		ViewGroup ll = (ViewGroup) View.inflate(preference.getContext(), R.layout.restore_backup_dialog, null);
		EditText edImei = (EditText) ll.findViewById(R.id.edImei);
		EditText edPass = (EditText) ll.findViewById(R.id.edPassword);
		String pass = DatabaseHelper.getParam(preference.getContext(), "prefRestoreBackupPass", "", String.class);
		String imei = AppUtils.getImei(preference.getContext());
		edImei.setText(imei);
		if ( TextUtils.isEmpty(pass) )
			edPass.setVisibility(View.GONE);
		AlertDialog.Builder dlg = new AlertDialog.Builder(preference.getContext());
		dlg.setTitle("Восстановление БД");
		dlg.setView(ll);
		dlg.setPositiveButton("ОК", new RestoreBackupConfirmListener(this, edPass, pass, edImei));
		dlg.setNegativeButton("Отмена", null);
		dlg.show();		
		// Returns false, so the click is reported as not handled.
		return false;			
	}
}
