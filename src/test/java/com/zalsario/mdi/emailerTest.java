/*
 * Tests the emailer class's main and sendmail methods against an in-process GreenMail SMTP server.
 * Each test calls emailer, then checks what arrived, either through the server's total received
 * count or through receivedBy, which looks up one recipient's inbox. The first test also swaps
 * System.out to capture what main prints.
 */
package com.zalsario.mdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.mail.AuthenticationFailedException;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Sends through GreenMail on 127.0.0.1 port 25, the SMTP port that sendmail always uses.
 */
public class emailerTest {
	/**
	 * The rule starts a fresh server before each test and stops it afterwards, so every test's
	 * received-message count starts at zero.
	 */
	@Rule
	public final GreenMailRule mail = new GreenMailRule(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	/**
	 * A one-element host array means sending with no login, while a three-element array adds a
	 * user and password.
	 */
	private static final String[] HOST = {"127.0.0.1"};

	// The one message that reached the mailbox of address.
	private MimeMessage receivedBy(String address) throws Exception {
		// A null user here means nothing was ever delivered to that address, and the assertion
		// message names the address.
		GreenMailUser        user = mail.getUserManager().getUserByEmail(address);
		assertNotNull(address, user);
		List<StoredMessage>  got  = mail.getManagers().getImapHostManager().getInbox(user).getMessages();
		// Exactly one is required, so a duplicate delivery to the same mailbox also fails.
		assertEquals(address, 1, got.size());
		return got.get(0).getMimeMessage();
	}

	@Test
	public void mainSendsTheSampleToThisMachineAndPrintsYes() throws Exception {
		PrintStream            out     = System.out;
		ByteArrayOutputStream  printed = new ByteArrayOutputStream();
		// Autoflush makes everything main prints reach the buffer, and the finally block restores
		// the real stream even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			emailer.main(HOST);
		} finally {
			System.setOut(out);
		}
		assertEquals("Yes", printed.toString().trim());
		// Two deliveries, one each for the recipient and the copy address.
		assertEquals(2, mail.getReceivedMessages().length);
		receivedBy("copy@mail.example");
		MimeMessage message = receivedBy("recipient@mail.example");
		assertEquals("S P A M", message.getSubject());
		assertEquals("Test message <a href=\"http://www.gentoo.org\">Gentoo Link</a>", GreenMailUtil.getBody(message));
	}

	@Test
	public void sendsHtmlToEveryToCcAndBccWithNoBccHeader() throws Exception {
		// Arguments run from, to, host array, subject, HTML body, cc, bcc.
		assertTrue(emailer.sendmail("from@mail.example", new String[] {"one@mail.example", "two@mail.example"}, HOST, "Hello", "<b>Hi</b>",
				new String[] {"cc@mail.example"}, new String[] {"hidden@mail.example"}));
		// Four is two To addresses plus one Cc plus one Bcc, each getting its own stored copy.
		assertEquals(4, mail.getReceivedMessages().length);
		receivedBy("one@mail.example");
		receivedBy("two@mail.example");
		receivedBy("cc@mail.example");
		MimeMessage message = receivedBy("hidden@mail.example");
		assertTrue(message.getContentType(), message.getContentType().startsWith("text/html"));
		// The Bcc recipient gets the message but no Bcc header, so that address stays hidden from
		// the others.
		assertNull(message.getHeader("Bcc"));
	}

	@Test
	public void logsInWithUserAndPasswordAndSendsWithoutLoginForHostAlone() throws Exception {
		// Registers the login and password that the first send presents.
		mail.setUser("alice@mail.example", "alice", "secret");
		assertTrue(emailer.sendmail("alice@mail.example", "one@mail.example", new String[] {"127.0.0.1", "alice", "secret"}, "Login", "text"));
		try {
			// A rejected password must surface as an exception rather than a false return.
			emailer.sendmail("alice@mail.example", "two@mail.example", new String[] {"127.0.0.1", "alice", "wrong"}, "Login", "text");
			fail("a wrong password was accepted");
		} catch (AuthenticationFailedException expected) {
		}
		assertTrue(emailer.sendmail("alice@mail.example", "three@mail.example", HOST, "No login", "text"));
		receivedBy("one@mail.example");
		receivedBy("three@mail.example");
		// Still two, because the failed login delivered nothing.
		assertEquals(2, mail.getReceivedMessages().length);
	}

	@Test
	public void missingInputReturnsFalseAndMalformedAddressThrows() throws Exception {
		String[] to = {"one@mail.example"};
		// Null or empty inputs return false instead of throwing.
		assertFalse(emailer.sendmail(null, to, HOST, "Subject", "text"));
		assertFalse(emailer.sendmail("from@mail.example", new String[] {}, HOST, "Subject", "text"));
		assertFalse(emailer.sendmail("from@mail.example", to, new String[] {}, "Subject", "text"));
		assertFalse(emailer.sendmail("from@mail.example", to, HOST, null, "text"));
		assertFalse(emailer.sendmail("from@mail.example", to, HOST, "Subject", null));
		try {
			// A malformed address throws instead of returning false.
			emailer.sendmail("from@mail.example", "not@an@address", HOST, "Subject", "text");
			fail("a malformed address was accepted");
		} catch (AddressException expected) {
		}
		// None of the calls above delivered anything.
		assertEquals(0, mail.getReceivedMessages().length);
	}
}
