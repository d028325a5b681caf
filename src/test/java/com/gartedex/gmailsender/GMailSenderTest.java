package com.gartedex.gmailsender;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class GMailSenderTest {

	@Rule
	public final GreenMailRule smtp = new GreenMailRule(ServerSetupTest.SMTP);

	@Test
	public void sendsSubjectBodyAndAttachmentThroughTheConfiguredServer() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(GMailSender.PREF_SMTP_HOST, "localhost")
				.putString(GMailSender.PREF_SMTP_PORT, String.valueOf(ServerSetupTest.SMTP.getPort())).commit();
		smtp.setUser("reports@mail.example", "secret");
		File zip = File.createTempFile("report_archive", ".zip");
		FileOutputStream out = new FileOutputStream(zip);
		out.write(new byte[] {'P', 'K', 3, 4});
		out.close();

		GMailSender sender = new GMailSender("reports@mail.example", "secret");
		sender.addAttachment(zip.getPath());
		sender.addAttachmentSubject("Комментарий: тест");
		sender.sendMail("AClient отчет", "Системная информация", "reports@mail.example", "reports@mail.example");

		MimeMessage[] received = smtp.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("AClient отчет", received[0].getSubject());
		Multipart parts = (Multipart) received[0].getContent();
		assertEquals(3, parts.getCount());
		assertEquals("Системная информация", parts.getBodyPart(0).getContent());
		BodyPart attachment = parts.getBodyPart(1);
		assertEquals(zip.getName(), attachment.getFileName());
		byte[] data = new byte[8];
		assertEquals(4, attachment.getInputStream().read(data));
		assertEquals('K', data[1]);
		assertEquals("Комментарий: тест", parts.getBodyPart(2).getContent());
	}
}
