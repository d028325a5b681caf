/*
 * Background task that emails a diagnostic report. doInBackground checks for an SD card and an
 * active network, zips whichever report files, log and stack trace exist, builds a subject from
 * the user's comment, system info and location-provider state, sends the mail, then deletes the
 * log and stack trace. Every exit stores a text in resultMessage and returns true; onPostExecute
 * ignores the return value and shows resultMessage as a toast. showCommentDialog collects the
 * comment and wires the send button to SendReportClickListener.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.Toast;

import com.gartedex.gmailsender.GMailSender;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

// отправить почту с отчетом
public class SendReportTask extends AsyncTask {
	
	private Context context;
	
	/**
	 * Set on every exit of doInBackground and shown by onPostExecute.
	 */
	private String resultMessage = "";	
	
	public SendReportTask(Context context)
	{
		this.context = context;
	}
	
	@Override
	protected Object doInBackground(Object... args) 
	{
		String[] params = (String[]) args;
		String comment = "";
		// With no arguments the comment stays empty; only the first argument is used.
		if (params.length > 0)
		{
			comment = params[0];
		}

		Log.v("SendReportTask", "doInBackground " + comment);

		Context context = this.context;
		// Each failed precondition sets a message and returns early, before any file is touched.
		if (!AppUtils.isSdCardPresent())
		{
			resultMessage = "Отсутствует SD-карта!";
			return true;
		}		

		// проверить наличие подключения к интернету		
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
		{
			resultMessage = "Невозможно определить тип интернет соединения!";
			return true;			
		}
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network, or one neither connected nor connecting, counts as offline.
		boolean connected = network != null && network.isConnectedOrConnecting();
		if (!connected)
		{
			resultMessage = "Отсутствует подключение к интернету";
			return true;
		}

		String errFileName = context.getFilesDir() + "/error.stacktrace";
		String logFileName = AppUtils.getFilePath("aclient_.log", context);
		try
		{			
			GMailSender sender = new GMailSender("reports@mail.example", "APP_PASSWORD_PLACEHOLDER");			
			// архив
			String archiveFilePath = AppUtils.getFilePath("report_archive.zip", context);
			// удалить, если существует
			File archiveFile = new File(archiveFilePath);
			// An archive left from an earlier run is removed so the new zip holds only this run's
			// files.
			if (archiveFile.exists())
			{
				archiveFile.delete();
			}
			// файлы для архива, если есть
			ArrayList al = new ArrayList();
			String fileToSend = AppUtils.getReportFilePath(context);
			// Null or empty report paths are skipped; if nothing is collected, the mail goes out
			// without an attachment.
			if (fileToSend != null && !fileToSend.equals(""))
				al.add(fileToSend);
			fileToSend = AppUtils.getSecondReportFilePath(context);
			if (fileToSend != null && !fileToSend.equals(""))
				al.add(fileToSend);
			fileToSend = AppUtils.getThirdReportFilePath(context);
			if (fileToSend != null && !fileToSend.equals(""))
				al.add(fileToSend);
			// лог
			if (new File(logFileName).exists())
				al.add(logFileName);
			// стэктрейс
			if (new File(errFileName).exists())
			{
				al.add(errFileName);			
			}
			// упаковать файлы в архив и прикрепить его
			if (al.size() > 0)
			{
				AppUtils.zipFiles((String[]) al.toArray(new String[al.size()]), archiveFilePath);
				sender.addAttachment(archiveFilePath);
			}
			
			String subject = "Комментарий: " + comment;
			// системная информация
			String systemInfo = "Системная информация: " + AppUtils.getSystemInfo(context);

			// определить возможность определения координат
			int gpsEnabled = 0;
			int networkEnabled = 0;
			// The location check is best effort: a failure is only printed, leaving both flags at
			// 0, which the report shows as switched off.
			try
			{
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				
				boolean isProviderNetwork = lm.getProvider(LocationManager.NETWORK_PROVIDER) != null;
				boolean isProviderGps = lm.getProvider(LocationManager.GPS_PROVIDER) != null;
				
				if (isProviderGps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
				{
					gpsEnabled = 1;
				}
				if (isProviderNetwork && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				{
					networkEnabled = 1;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();			
			}
			String configuration = "Определение координат:\nGPS: " + (gpsEnabled != 0 ? "включено" : "выключено")
					+ "\nСеть: " + (networkEnabled != 0 ? "включено" : "выключено");
			
			subject = subject + "\n" + systemInfo + "\n" + configuration;
			// тема с инфой
			sender.addAttachmentSubject(subject);

			Log.v("sendReport", "send begin");
			
			// The title appends the current time in dd MMMM yyyy HH:mm format.
			sender.sendMail("AClient отчет " + AppUtils.formatCalendar(Calendar.getInstance(), "dd MMMM yyyy HH:mm"), 
					"\n\n\n" + systemInfo,
					"reports@mail.example", "reports@mail.example");
			
			Log.v("sendReport", "send end");
		}
		catch (Exception e)
		{
			// A send failure returns before the cleanup below, so the log and stack trace stay on
			// disk for a later report.
			e.printStackTrace();
			Log.e("sendReport", e.getMessage(), e);
			
			AppUtils.writeLog("ERROR sendReport " + e.getMessage());
			
			resultMessage = "Ошибка при отправки отчета: " + e.getMessage();
			return true;
			
		}
		
		// удалить отправленные стектрейс и лог
		File f = new File(errFileName);
		// Only after a successful send are the stack trace and log removed; the zip archive is
		// left in place.
		if (f.exists())
		{
			f.delete();
		}
		f = new File(logFileName);
		if (f.exists())
		{
			f.delete();
		}

		resultMessage = "Отчет отправлен";
		return true;
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		Log.v("SendReportTask", "onPostExecute");
		// Any exception from showing the toast is printed and swallowed.
		try
		{
			Toast.makeText(context, resultMessage, Toast.LENGTH_LONG).show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// показать диалог для ввода кометария
	public static void showCommentDialog(Context context)
	{
		// комментарий
		EditText commentView = new EditText(context);
		commentView.setHint("Комментарий");

		// создать диалог
		AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AB_Dialog));
		b.setTitle("Отчет");
		b.setMessage("Комментарий к отчету:");
		b.setView(commentView);
		// The positive button hands the EditText and context to SendReportClickListener; the
		// negative button only closes the dialog.
		b.setPositiveButton("Отправить", new SendReportClickListener(commentView, context));
		b.setNegativeButton("Отмена", null);
		b.show();
	}
}
