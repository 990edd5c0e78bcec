package org.slf4j;

public class AndroidLoggerFactory {
	/**
	 * Built with the default tag; setName here retags every caller's messages.
	 */
	public static final AndroidLogger SINGLETON = new AndroidLogger();

	// All callers share one logger, whatever name they ask for.
	public static final AndroidLogger getLogger(String arg) {
		return SINGLETON;
	}
}
