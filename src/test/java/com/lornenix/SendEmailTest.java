/*
 * Checks SendEmail.SendMessage and main against a local GreenMail SMTP server: a single-part plain
 * message, a two-part text and HTML message from main, and a refused empty address. The server
 * starts once for the class and is emptied before each test, so index 0 of the received messages
 * is always the one that test sent.
 */
package com.lornenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

// The SMTP server listens on 127.0.0.1 port 25, which needs root; the host that main names
// resolves there through src/test/hosts.
class SendEmailTest
{
	static GreenMail mail = new GreenMail( new ServerSetup( 25, "127.0.0.1", "smtp" ) );

	@BeforeAll
	static void start()
	{
		mail.start();
	}

	@AfterAll
	static void stop()
	{
		mail.stop();
	}

	@BeforeEach
	void purge() throws Exception
	{
		// Without this purge, a message left over from an earlier test would sit at index 0 and
		// the asserts would read the wrong one.
		mail.purgeEmailFromAllMailboxes();
	}

	@Test
	void sendsSinglePartMessage() throws Exception
	{
		// The arguments are recipient, sender, SMTP host, subject, a flag, the text body and its
		// type, then the HTML body and its type; the result string ends with the recipient.
		assertEquals( "Email sent to buyer@mail.example", SendEmail.SendMessage( "buyer@mail.example",
				"orders@shop.example", "127.0.0.1", "Order 17", "false",
				"Thanks for your order", "text/plain", "<p>unused</p>", "text/html" ) );
		assertTrue( mail.waitForIncomingEmail( 5000, 1 ) );
		MimeMessage msg = mail.getReceivedMessages()[ 0 ];
		assertEquals( "Order 17", msg.getSubject() );
		assertEquals( "orders@shop.example", msg.getFrom()[ 0 ].toString() );
		assertEquals( "buyer@mail.example", msg.getAllRecipients()[ 0 ].toString() );
		assertTrue( msg.isMimeType( "text/plain" ) );
		assertEquals( "Thanks for your order", ((String) msg.getContent()).trim() );
	}

	@Test
	void mainSendsTextThenHtml() throws Exception
	{
		SendEmail.main( new String[0] );
		assertTrue( mail.waitForIncomingEmail( 5000, 1 ) );
		MimeMessage msg = mail.getReceivedMessages()[ 0 ];
		assertEquals( "customer@mail.example", msg.getAllRecipients()[ 0 ].toString() );
		// main sends both bodies as alternatives, text first and HTML second, so a client can
		// choose one.
		assertTrue( msg.isMimeType( "multipart/alternative" ) );
		MimeMultipart parts = (MimeMultipart) msg.getContent();
		assertEquals( 2, parts.getCount() );
		assertTrue( parts.getBodyPart( 0 ).isMimeType( "text/plain" ) );
		assertEquals( "this is just the text part of the email", parts.getBodyPart( 0 ).getContent() );
		assertTrue( parts.getBodyPart( 1 ).isMimeType( "text/html" ) );
		assertTrue( ((String) parts.getBodyPart( 1 ).getContent()).contains( "<table width=\"600\"" ) );
	}

	@Test
	void refusedAddressSendsNothing() throws Exception
	{
		// An empty recipient returns "Email not sent to " followed by that empty address, and null
		// HTML arguments are accepted.
		assertEquals( "Email not sent to ", SendEmail.SendMessage( "", "orders@shop.example", "127.0.0.1",
				"Order 18", "false", "Thanks", "text/plain", null, null ) );
		// Nothing at all reaches the server, so the address is refused before any delivery.
		assertEquals( 0, mail.getReceivedMessages().length );
	}
}
