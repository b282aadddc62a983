/*
 * Sends one email through a given SMTP host using JavaMail and reports the outcome as a string.
 * SendMessage sets sender, one recipient and subject, then either a single body with the given
 * MIME type or, when multipart parses as true, a plain-text part and an HTML part as alternatives.
 * Messaging errors are printed and turned into a "not sent" result instead of being thrown. main
 * sends a sample order confirmation.
 */
package com.lornenix;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendEmail
{
	public void SendEmail()
	{
	}

	public static String SendMessage(
			String to, String from, String mailhost, String subject,
			String multipart, String text_msg, String text_mime_type,
			String html_msg, String html_mime_type)
	{
		boolean debug = false;

		// Set the host smtp address
		Properties props = new Properties();
		// mailhost is the only property set, so every other session setting takes JavaMail's
		// default.
		props.put( "mail.smtp.host", mailhost );

		// A new session for each call, so each message goes to its own mailhost.
		Session session = Session.getInstance( props, null );
		session.setDebug( debug );

		try
		{
			// create a message
			Message msg = new MimeMessage( session );

			// set the from and to address
			InternetAddress addressFrom = new InternetAddress( from );
			msg.setFrom( addressFrom );

			InternetAddress[] addressTo = new InternetAddress[1];
			// A malformed address throws AddressException, a kind of MessagingException, so it
			// lands in the catch below.
			addressTo[ 0 ] = new InternetAddress( to );
			msg.setRecipients( Message.RecipientType.TO, addressTo );

			// Setting the Subject and Content Type
			msg.setSubject( subject );

			// Boolean.valueOf is true only for "true" in any letter case; null or any other text,
			// such as "yes", selects the single-part body, and the HTML arguments are then
			// ignored.
			if( Boolean.valueOf( multipart ) == false )
			{
				msg.setContent( text_msg, text_mime_type );
			}
			else
			{
				MimeBodyPart plainText = new MimeBodyPart();
				plainText.setContent( text_msg, text_mime_type );

				MimeBodyPart HTMLText = new MimeBodyPart();
				HTMLText.setContent( html_msg, html_mime_type );

				// Plain text is added first, then HTML, in a multipart with the "alternative"
				// subtype, so a client shows the one version it prefers.
				Multipart mp = new MimeMultipart( "alternative" );
				mp.addBodyPart( plainText );
				mp.addBodyPart( HTMLText );

				msg.setContent( mp );
			}

			// Connects to the mailhost, sends and closes; a failure here also returns the "not
			// sent" string.
			Transport.send( msg );

		} catch (MessagingException mex) { mex.printStackTrace(); return "Email not sent to " + to; }

		return "Email sent to " + to;
	}

	public static void main(String args[])
	{
		String subject = "Example Shop order confirmation, ";
		String text_msg = "this is just the text part of the email";

		String html_msg = "";
		html_msg += "<html>\n";
			html_msg += "<head>\n";
			html_msg += "</head>\n";
			html_msg += "<body bgcolor=\"#FFFFFF\" text=\"#000000\" link=\"#000099\" vlink=\"#CC0000\" alink=\"#000099\" topmargin=\"0\">\n";
				html_msg += "<div align=\"center\">\n";
					html_msg += "  <table width=\"600\" border=\"0\" bgcolor=\"#333366\">\n";
						html_msg += "    <tr>\n";
							html_msg += "      <td bgcolor=\"#333366\"><a href=\"http://ww2.weatherbug.com/sponsor/ascentive/august19.asp\" target=\"_blank\"><img src=\"http://ww3.weatherbug.com/values/NEWValuesHeader-600.gif\" border=\"0\"></a></td>\n";
						html_msg += "    </tr>\n";
					html_msg += "  </table>\n";
				html_msg += "</div>\n";
			html_msg += "</body>\n";
		html_msg += "</html>\n";

		// Passes "true" so the sample goes out as plain text plus HTML alternatives.
		SendMessage( "customer@mail.example", "orders@shop.example", "smtp-server.nc.rr.com",
				subject, "true",
				text_msg, "text/plain",
				html_msg, "text/html" );
	}
}
