/*
 * Downloads one named file from the server as an ExchangeTask with its own progress dialog. The
 * constructor resets the shared session's request and response lists to a single "full" entry
 * before the exchange starts. After a successful authorization packet it records the file as a
 * pending entry, with the local copy's modification time, and queues packet 27. Packet 39 ends the
 * exchange with a missing-file error, and other packets go to the base handler. finishExchange
 * then closes the dialog and runs the callback on success, or leaves the dialog open with the
 * error text.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.util.Log;

import com.gartedex.aclient.packet.PacketBuilder;
import com.gartedex.aclient.packet.PacketReader;
import com.gartedex.aclient.packet.SessionState;

import java.io.File;
import java.util.Calendar;

// Получение одного файла с сервера
public class FileDownloadTask extends ExchangeTask {
    /**
     * Passed to AppUtils.getFilePath to find the local copy and sent in the pending entry.
     */
    String fileName = null;
    private TaskCallback callback;

    public FileDownloadTask(Context context, String fileName, TaskCallback callback) {
		super(context, false);
        this.fileName = fileName;
        this.callback = callback;
        SessionState session = app.getSession();
		session.requests.clear();
		session.responses.clear();
		session.requests.add("full");
		session.responses.add("full");
    }

    @Override
    protected void finishExchange(Boolean success) {
		// A cancelled download reports nothing and skips dispose and the callback.
		if (cancelled)
			return;

		Log.v("ExchangeServer", "onPostExecute " + success);

        dispose();

		if (success) {
            AppUtils.showMessage("ExchangeFileServer:загрузка " + fileName + " прошла успешно!");
			dialog.closeDialog();
            callback.execute();

		} else {
            dialog.setMessageText(errorMessage);
            AppUtils.showMessage("ExchangeFileServer:загрузка прошла с ОШИБКОЙ: " + errorMessage);
		}
       	// Runs on both outcomes, so the bar always ends full.
       	dialog.setProgressValue(dialog.getMax2());

	}
	@Override
	protected boolean processPacket(PacketReader reader) {
		Log.v("ExchangeServer", "ProcessDataReceived opcode " + reader.getCode() +
				" length " + reader.getLength());
		if (cancelled)
			return false;

		try {
			int code = reader.getCode();
			switch (code) {
				case 2: // авторизация
				{
					boolean OK;
					// A first byte of 1 means the login was accepted; any other value fails the
					// exchange.
					OK = (reader.readByte() == 1);

					// The session id is optional; when it is absent, the earlier sessionId is kept
					// and used in the check below.
					if (reader.hasRemaining())
						sessionId = reader.readInt();

					if (!OK )
						return false;

					Log.v("ExchangeServer", "AUTH_OK " + sessionId);
					statusMessage = "Загружаем файл...";
					publishProgress(new Integer[]{++progress});
					// A value below 4 is taken to mean the server cannot send files.
					if (sessionId < 4) {
						errorMessage = "Сервер не поддерживает загрузку файлов";
						return false;
					}

					File file = new File(AppUtils.getFilePath(fileName, context));
					Calendar calendar = Calendar.getInstance();
					// If the local file does not exist, File.lastModified returns 0, so the date
					// sent is the epoch start.
					calendar.setTimeInMillis(file.lastModified());
                    pendingFiles.add(
                            new FileEntry("1", fileName, AppUtils.formatDate(calendar), true)
                    );
					enqueueMessage(new PacketBuilder(27)); // запрос файла на загрузку
					break;
				}

				case 39: // файл отсутствует на сервере
					errorMessage = "Не удалось загрузить файл. (Файл не существует)";
					return false;

                default:
                    return super.processPacket(reader);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("ExchangeServer", "Ошибка при обработки пакета (2)" + e.getMessage());
			return false;
		}

		return true;
	}

	@Override
	protected void createDialog() {
        dialog = new ExchangeDialog(this, context);
		dialog.setMode(1);
		dialog.setButton("Отмена", new CancelDownloadClickListener(this));
	}

	@Override
	protected void onPostExecute(Object result) {
		// result must be a non-null Boolean, since finishExchange unboxes it.
		finishExchange((Boolean) result);
	}
	
}
