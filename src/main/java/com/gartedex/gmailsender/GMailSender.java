package com.gartedex.gmailsender;

import android.app.AppGlobals;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends the report mail over SMTP with the given login. The server comes from the app's default
 * settings: prefSmtpHost (default "localhost") and prefSmtpPort (default "25").
 */
public class GMailSender extends Authenticator {

	public static final String PREF_SMTP_HOST = "prefSmtpHost";
	public static final String PREF_SMTP_PORT = "prefSmtpPort";

	private final String user;
	private final String password;
	private final Multipart multipart = new MimeMultipart();

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	// прикрепить файл
	public void addAttachment(String filename) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(new FileDataSource(filename)));
		part.setFileName(new File(filename).getName());
		multipart.addBodyPart(part);
	}

	// текст (комментарий и системная информация) отдельной частью письма
	public void addAttachmentSubject(String text) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.setText(text, "UTF-8");
		multipart.addBodyPart(part);
	}

	public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppGlobals.getInitialApplication());
		Properties props = new Properties();
		props.put("mail.smtp.host", prefs.getString(PREF_SMTP_HOST, "localhost"));
		props.put("mail.smtp.port", prefs.getString(PREF_SMTP_PORT, "25"));
		props.put("mail.smtp.auth", "true");
		Session session = Session.getInstance(props, this);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject, "UTF-8");
		// текст письма идет первой частью, перед прикрепленными
		MimeBodyPart bodyPart = new MimeBodyPart();
		bodyPart.setText(body, "UTF-8");
		multipart.addBodyPart(bodyPart, 0);
		message.setContent(multipart);
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		Transport.send(message);
	}
}
