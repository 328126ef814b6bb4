import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements MessageListener
{
	/**
	 * Ring buffer that keeps only the last 16 messages.
	 */
	private static TextMessage[] messages = new TextMessage[16];
	private static int messageCount = 0;
	private static boolean started;

	static
	{
		new SmsSender();
		started = false;
	}

	private SmsSender() {}

	/**
	 * Sends a text message to a phone number
	 * @param message the message to send
	 * @param number phone number
	 * @param result unused
	 * @return true if message was sent
	 */
	public static boolean sendSms(final String message,
			final String number, final int result)
	{
		boolean done = false;
		MessageConnection mc = null;
		
		try
		{
			mc = (MessageConnection) Connector.open("sms://" + number);
			TextMessage txtMessage = (TextMessage)
					mc.newMessage(MessageConnection.TEXT_MESSAGE);

			txtMessage.setPayloadText(message);
			mc.send(txtMessage);

			done = true;
		}
		catch(Exception e) {}

		// Closed in its own try, so a close failure cannot change the result, and the connection
		// is closed even when sending failed.
		try { if(mc != null) mc.close(); }
		catch(Exception e) {}

		return done;
	}

	public final void notifyIncomingMessage(MessageConnection mc)
	{
		try
		{
			final TextMessage m = (TextMessage) mc.receive();
			// Masking keeps the index within 0..15 even after messageCount wraps negative.
			messages[messageCount&0xf] = m;
			messageCount++;
		}
		catch(Exception e) {}
	}
}
