package com.jaltalio.lolguide.client.support;

/**
 * Temporarily cached log data to process them asynchronously in other worker thread.
 *
 */
public class LogEntry {
	/**
	 * Holds a tag and message; Logger.run writes only the message.
	 */
	String tag;
	String message;

	public LogEntry(String tag, String message) {
		this.tag = tag;
		this.message = message;
	}
}
