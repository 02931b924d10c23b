/*
 * Sends every log call to logcat at once. Calls that carry a throwable are also queued line by
 * line for a daemon thread, which appends them to Exception.log in a PerfectLolGuide folder on
 * external storage. init starts that thread; until it runs, entries only accumulate in the
 * unbounded queue. The writer opens and closes the file for each line and drops the line when
 * storage is not mounted.
 */
package com.jaltalio.lolguide.client.support;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Handles the logging & exception handling mechanism.
 * 
 */
public class Logger implements Runnable {
	private static final Logger instance = new Logger();
	private static final BlockingQueue<LogEntry> logQueue = new LinkedBlockingQueue<LogEntry>();
	private static Thread writer;

	/**
	 * The method is synchronized and guarded by the null check, so repeated calls start only one
	 * writer thread; as a daemon, it does not keep the process alive.
	 */
	public final static synchronized void init() {
		if (writer == null) {
			writer = new Thread(instance, "Logger");
			writer.setDaemon(true);
			writer.start();
		}
	}

	/**
	 * Logs for a debug.
	 */
	public static void debug(String tag, String message) {
		debug(tag, message, null);
	}

	/**
	 * Logs for a debug with an exception.
	 */
	public static void debug(String tag, String message, Throwable e) {
		Log.d(tag, message, e);
		enqueue(Log.DEBUG, tag, message, e);
	}

	/**
	 * Logs for an error.
	 */
	public static void error(String tag, Throwable e) {
		error(tag, null, e);
	}

	/**
	 * Logs for an error with the message.
	 */
	public static void error(String tag, String message, Throwable e) {
		Log.e(tag, message, e);
		enqueue(Log.ERROR, tag, message, e);
	}

	/**
	 * Logs for an info.
	 */
	public static void info(String tag, String message) {
		info(tag, message, null);
	}

	/**
	 * Logs for an info with an exception.
	 */
	public static void info(String tag, String message, Throwable e) {
		Log.i(tag, message, e);
		enqueue(Log.INFO, tag, message, e);
	}

	private synchronized static void enqueue(int level, String tag,
			String message, Throwable ex) {
		if (ex == null)
			return;
		// Example: message "x" with a three-line stack trace gives four entries, each ending in a
		// newline, and a null message adds no leading line. The method is synchronized so that the
		// lines of one trace are queued together.
		String text = (message == null ? "" : message + "\n") + Log.getStackTraceString(ex);
		for (String line : text.split("\n"))
			logQueue.offer(new LogEntry(tag, line + "\n"));
	}

	@Override
	/*
	 * Consumes the log and writes to the file.
	 */
	public void run() {
		try {
			while (true) {
				// take blocks until an entry arrives; an interrupt while waiting ends the loop and
				// the thread.
				LogEntry log = logQueue.take();
				try {
					File file = getLogFile();
					if (file != null) {
						BufferedWriter writer = null;
						try {
							writer = new BufferedWriter(new FileWriter(file, true));
							writer.write(log.message);
						} finally {
							if (writer != null) {
								try {
									writer.close();
								} catch (Exception e2) {
								}
							}
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static File getLogFile() {
		File file = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), "PerfectLolGuide");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			file = new File(dir, "Exception.log");
		}
		return file;
	}
}
