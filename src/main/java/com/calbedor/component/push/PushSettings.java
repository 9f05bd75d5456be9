package com.calbedor.component.push;

/**
 * Set by the app's PushService subclass before the service starts: how often, and where,
 * PushService polls for messages.
 */
public class PushSettings {
	/** Poll interval in ms. */
	public static int times = 60000;
	/** The push endpoint; the form fields are built by PushService. */
	public static String PUSH_URL = null;
}
