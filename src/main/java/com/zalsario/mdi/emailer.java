/*
 * Sends one HTML email through an SMTP server using JavaMail. Every sendmail overload funnels into
 * the seven-argument array form: single addresses are wrapped into one-element arrays, and an
 * omitted cc or bcc becomes an empty array. That final method checks its inputs, builds a
 * MimeMessage, connects to the host in smtp[0] with any credentials in smtp[1] and smtp[2], sends,
 * and then closes the connection.
 */
package com.zalsario.mdi;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class emailer {
	public static void main(String[] args) {
		String[] to    = { "recipient@mail.example"};
		String   from  = "sender@mailhost.example";
		String   cc    = "copy@mail.example";
		// Command-line arguments become the smtp array, so running with "host user pass" passes
		// those credentials to connect, while no arguments means the fixed host and no
		// credentials.
		String[] smtp  = args.length > 0 ? args : new String[] {"192.168.1.103"};
		String   subj  = "S P A M";
		String   text  = "Test message <a href=\"http://www.gentoo.org\">Gentoo Link</a>";
		try {
			// "No" means one of sendmail's null or empty checks rejected the input.
			if (sendmail(from, to, smtp, subj, text, cc))
				System.out.println("Yes");
			else
				System.out.println("No");
		} catch (Exception e) {
			// Address parsing, connection and send failures arrive here as exceptions, not as a
			// false return.
			e.printStackTrace();
		}
	}

	public static boolean sendmail(String from, String to, String[] smtp, String subject, String text) throws javax.mail.internet.AddressException, javax.mail.MessagingException {
		// The final overload skips empty cc and bcc arrays, so no Cc or Bcc recipients are set.
		return sendmail(from, new String[] {to}, smtp, subject, text, new String[] {}, new String[] {});
	}

	public static boolean sendmail(String from, String to, String[] smtp, String subject, String text, String cc) throws javax.mail.internet.AddressException, javax.mail.MessagingException {
		return sendmail(from, new String[] {to}, smtp, subject, text, new String[] {cc}, new String[] {});
	}

	public static boolean sendmail(String from, String to, String[] smtp, String subject, String text, String cc, String bcc) throws javax.mail.internet.AddressException, javax.mail.MessagingException {
		return sendmail(from, new String[] {to}, smtp, subject, text, new String[] {cc}, new String[] {bcc});
	}

	public static boolean sendmail(String from, String[] to, String[] smtp, String subject, String text) throws javax.mail.internet.AddressException, javax.mail.MessagingException {
		return sendmail(from, to, smtp, subject, text, new String[] {}, new String[] {});
	}

	public static boolean sendmail(String from, String[] to, String[] smtp, String subject, String text, String cc) throws javax.mail.internet.AddressException, javax.mail.MessagingException {
		return sendmail(from, to, smtp, subject, text, new String[] {cc}, new String[] {});
	}

	public static boolean sendmail(String from, String[] to, String[] smtp, String subject, String text, String cc, String bcc) throws javax.mail.internet.AddressException, javax.mail.MessagingException {
		return sendmail(from, to, smtp, subject, text, new String[] {cc}, new String[] {bcc});
	}

	public static boolean sendmail(String from, String[] to, String[] smtp, String subject, String text, String[] cc) throws javax.mail.internet.AddressException, javax.mail.MessagingException {
		return sendmail(from, to, smtp, subject, text, cc, new String[] {});
	}

	public static boolean sendmail(String from, String[] to, String[] smtp, String subject, String text, String[] cc, String bcc) throws javax.mail.internet.AddressException, javax.mail.MessagingException {
		return sendmail(from, to, smtp, subject, text, cc, new String[] {bcc});
	}

	// smtp holds the host, then optionally the user name and the password
	public static boolean sendmail(String fromAddress, String[] to, String[] smtp, String subject, String text, String[] cc, String[] bcc) throws javax.mail.internet.AddressException, javax.mail.MessagingException {
		// false is returned only for these missing inputs. Any other failure is thrown, so
		// reaching the end means the message was handed to the server.
		if (fromAddress         == null) return false;
		if (to.length           == 0)    return false;
		if (smtp.length         == 0)    return false;
		if (subject             == null) return false;
		if (text                == null) return false;

		// SMTP host property
		Properties    props    = new Properties();
		props.put("mail.smtp.host", smtp[0]);

		// Get session
		Session       session  = javax.mail.Session.getDefaultInstance(props, null);

		String        user     = null;
		String        password = null;

		// Instantiate a message
		Message       message   = new MimeMessage(session);

		// Set message attributes
		message.setFrom(new InternetAddress(fromAddress));
		InternetAddress[] toArray = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++)
			toArray[i] = new InternetAddress(to[i]);
		message.setRecipients(javax.mail.Message.RecipientType.TO,toArray);

		// With {"host"} both stay null and no login is tried; with {"host", "user"} the password stays
		// null, so no login is tried either.
		if (smtp.length > 1) {
			user     = smtp[1];
			if (smtp.length > 2)
				password = smtp[2];
		}

		// InternetAddress parses each entry, so a single malformed address throws AddressException
		// before anything is sent.
		if (cc.length  != 0) {
			InternetAddress[] ccArray = new InternetAddress[cc.length];
			for (int i = 0; i < cc.length; i++)
				ccArray[i] = new InternetAddress(cc[i]);
			message.setRecipients(javax.mail.Message.RecipientType.CC,ccArray);
		}

		if (bcc.length != 0) {
			InternetAddress[] bccArray = new InternetAddress[bcc.length];
			for (int i = 0; i < bcc.length; i++)
				bccArray[i] = new InternetAddress(bcc[i]);
			message.setRecipients(javax.mail.Message.RecipientType.BCC,bccArray);
		}

		message.setSubject(subject);
		message.setSentDate(new java.util.Date());
		// The body is sent as text/html, so markup such as the link in main is rendered, not shown
		// literally.
		message.setContent(text, "text/html");

		// Send message over the authenticated connection
		Transport transport = session.getTransport("smtp");
		transport.connect(smtp[0], user, password);
		try {
			// saveChanges updates the message headers from the fields set above before the send.
			// getAllRecipients gathers the To, Cc and Bcc addresses together.
			message.saveChanges();
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			// The finally block closes the connection even when the send throws.
			transport.close();
		}

		return true;
	}

}
