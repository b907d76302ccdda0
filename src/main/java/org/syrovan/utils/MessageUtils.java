package org.syrovan.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MessageUtils
{
	private static final String TAG = MessageUtils.class.getSimpleName();

	/**
	 * Holds only one message. With 1 ms waits, a push while a message is pending usually drops the
	 * new one, and a pull on an empty queue returns null after about 1 ms.
	 */
	private final static int BUFFER_CAPACITY = 1;
    private final static int MILLIS_TO_WAIT_ON_READ = 1;
    private final static int MILLIS_TO_WAIT_ON_WRITE = 1;

	// Pending messages
	private LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>(BUFFER_CAPACITY);

	private static MessageUtils instance;
	private static LockUtils lock = new LockUtils("lockMessageUtils");

	/**
	 * Private constructor. All access through singleton instance
	 */
	private MessageUtils()
	{
	}

	/**
	 * Singleton
	 */
	public static MessageUtils getInstance()
	{
		// Created under the lock so concurrent first calls still produce a single instance.
		synchronized (lock) {
			if (instance == null) {
				instance = new MessageUtils();
			}
		}
		return instance;
	}
	
	/**
	 * Push a new message
	 * Waits briefly if buffer is full, then drops the message
	 * @param message the text message
	 */
	public static void pushMessage(String message)
	{
    	getInstance().pushOneMessage(message);
	}

	/**
	 * Pull one message
	 * Waits briefly if buffer is empty
	 * @return the text message, or null if none is available
	 */
	public static String pullMessage()
	{
    	return getInstance().pullOneMessage();
	}
	
	/**
	 * Push a new message
	 * Waits briefly if buffer is full, then drops the message
	 * @param message the text message
	 */
	private void pushOneMessage(String message)
	{
		try {
			// The result of offer is ignored, so a message dropped on timeout is not logged; only
			// an interrupt is.
			messages.offer(message, MILLIS_TO_WAIT_ON_WRITE, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException ex) {
			Logger.debug(TAG, "Message not written :" + ex);
		}
	}

	/**
	 * Pull one message
	 * Waits briefly if buffer is empty
	 * @return the text message, or null if none is available
	 */
	private String pullOneMessage()
	{
	    String text = null;
		try {
			text = messages.poll(MILLIS_TO_WAIT_ON_READ, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException ex) {
			Logger.debug(TAG, "Message not read :" + ex);
		}
	    return text;
	}
}
