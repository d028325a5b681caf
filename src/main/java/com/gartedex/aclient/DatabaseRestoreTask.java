/*
 * Runs a server exchange that either restores the database from a named backup or, when no backup
 * path is given, makes a backup. The constructor resets the shared session state to a single
 * "full" request and response. processPacket answers the code 2 reply by queuing packet 30, then
 * either packet 33 with the path or the backup upload, and passes other codes to the base
 * exchange. finishExchange then shows success or the error message in the dialog.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.gartedex.aclient.packet.PacketBuilder;
import com.gartedex.aclient.packet.PacketReader;
import com.gartedex.aclient.packet.SessionState;


public class DatabaseRestoreTask extends ExchangeTask {
	/**
	 * Empty or null selects backup mode; any other value names the backup to restore and is sent
	 * to the server.
	 */
	String backupPath = null;
	
	public DatabaseRestoreTask(Context context, String backupPath) {
		super(context, false);
		this.backupPath = backupPath;
		
		// Both lists are cleared first, so only the "full" entry is exchanged, whatever an earlier
		// exchange left in the shared session state.
		SessionState state = this.app.getSessionState();
		state.requests.clear();
		state.responses.clear();
		
		state.requests.add("full");
		state.responses.add("full");
	}

	@Override
	protected void finishExchange(Boolean result) {
		// A cancelled task returns before dispose and before any dialog update.
		if(cancelled)
			return;
		
		Log.v("ExchangeServer", "onPostExecute " + result);
		
		dispose();
		
		String operation = !TextUtils.isEmpty(backupPath) ? "Восстановление БД" : "Резервное копирование";
		if(result)
		{
			AppUtils.showMessage(operation + " прошло успешно!");
			
			// On success the action button becomes an OK button whose listener is a
			// MainClickListener built from this task.
			Button btnMain = this.dialog.getActionButton();

			if(btnMain != null)
			{
				btnMain.setText("OK");
				btnMain.invalidate();
				btnMain.setOnClickListener(new MainClickListener(this));
			}
			
			if (this.finished)
				dialog.setMessageText(StringHelper.appendToString(new StringBuilder(), TextUtils.isEmpty(backupPath) ? "Резервное копирование" : operation, " прошло успешно!"));
			dialog.setMaxValue(100);
			dialog.setProgressValue(100);
		}
		else
		{
			dialog.setMessageText(errorMessage);
			StringHelper.appendAndLog(new StringBuilder().append(TextUtils.isEmpty(backupPath) ? "Резервное копирование" : operation).append(" прошло с ОШИБКОЙ: "), errorMessage);
		}
		// This runs in both branches, so the progress bar ends at its second maximum even after an
		// error.
		dialog.setProgressValue(dialog.getMax2());
	}

	@Override
	protected boolean processPacket(PacketReader reader) {
		Log.v("ExchangeServer", StringHelper.builder("ProcessDataReceived opcode ").append(reader.getCode()).append(" length ").append(reader.getLength()).toString());
		
		if(cancelled)
			return false;
		
		try 
		{
			switch (reader.getCode())
			{
				case 2:
				{
					// The session id is read whenever bytes remain, before the result is checked,
					// so it is stored even when a result other than 1 ends processing with false.
					byte result = reader.readByte();
					
					if(reader.hasRemaining())
						this.sessionId = reader.readInt();
					
					if (result != 1)
						return false;
					Log.v("ExchangeServer", "AUTH_OK " + this.sessionId);
					this.statusMessage = !TextUtils.isEmpty(backupPath) ? "Начинаем восстанавление БД из резервной копии..." : "Начинаем резервное копирование...";

					publishProgress(new Integer[]{++progress});
					
					// Session ids below 40 stop the task with an error message before any request
					// is queued.
					if(sessionId < 40)  // not supported
					{
						errorMessage = "Сервер не поддерживает резервное копирование";
						return false;
					}
					
					// Packet 30 is always queued before the restore or backup request.
					enqueueMessage(new PacketBuilder(30));
					
					if (!TextUtils.isEmpty(backupPath)) {
						PacketBuilder packet = new PacketBuilder(33);
						packet.writeString(this.backupPath);
						this.enqueueMessage(packet);
					} else
						this.sendBackup();
					return true;
				}
				default:
					return super.processPacket(reader);			
			}
		} 
		catch (Exception e) 
		{
			// Any exception while reading is logged, and the method then falls through to return
			// false.
			e.printStackTrace();
			Log.v("ExchangeServer", "Ошибка при обработки пакета (2)" + e.getMessage());
		}
		
		return false;
	}

	@Override
	protected void createDialog() {
		// Mode 1 and a cancel button bound to CancelBackupListener set up the dialog for this
		// task.
		dialog = new ExchangeDialog(this, this.context);
		this.dialog.setMode(1);
		this.dialog.setButton("Отмена", new CancelBackupListener(this));
	}
	
	@Override
	protected void onPostExecute(Object result) {
		this.finishExchange((Boolean) result);
	}
}
