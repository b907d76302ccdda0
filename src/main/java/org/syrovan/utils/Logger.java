package org.syrovan.utils;

import android.util.Log;

import org.syrovan.config.ConfigBase;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;

/**
 * android.util.Log plus the last 1000 lines kept in memory (read by AboutActivity and LogsUtils).
 * Only the static ConfigBase getters are used here: Config.getInstance() logs from its constructor.
 */
public final class Logger {
	private static final int MAX_LINES = 1000;

	private static final ArrayDeque<String> lines = new ArrayDeque<String>(MAX_LINES);
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
	// getNextMessage() hands out a snapshot of the buffer, one line per call, over passes of MAX_LINES calls
	private static String[] snapshot = new String[0];
	private static int readIndex = 0;

	private Logger() {
	}

	public static void trace(String tag, String msg) {
		Integer traceLevel = ConfigBase.getTraceLevel();
		if (traceLevel != null && traceLevel > 0) {
			Log.v(tag, msg);
			store("T", tag, msg, null);
		}
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
		store("D", tag, msg, null);
	}

	public static void debug(String tag, String msg, Throwable t) {
		Log.d(tag, msg, t);
		store("D", tag, msg, t);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
		store("I", tag, msg, null);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
		store("W", tag, msg, null);
	}

	public static void warn(String tag, String msg, Throwable t) {
		Log.w(tag, msg, t);
		store("W", tag, msg, t);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
		store("E", tag, msg, null);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
		store("E", tag, msg, t);
	}

	/**
	 * @return the next stored line, or null past the last one; every MAX_LINES calls start again from the oldest line
	 */
	public static String getNextMessage() {
		synchronized (lines) {
			if (readIndex == 0) {
				snapshot = lines.toArray(new String[0]);
			}
			String message = readIndex < snapshot.length ? snapshot[readIndex] : null;
			readIndex = (readIndex + 1) % MAX_LINES;
			return message;
		}
	}

	public static void clearLogs() {
		synchronized (lines) {
			lines.clear();
			snapshot = new String[0];
			readIndex = 0;
		}
	}

	private static void store(String level, String tag, String msg, Throwable t) {
		Boolean storeLog = ConfigBase.getStoreLog();
		if (storeLog == null || !storeLog) {
			return;
		}
		synchronized (lines) {
			if (lines.size() >= MAX_LINES) {
				lines.removeFirst();
			}
			lines.addLast(timeFormat.format(new Date()) + " " + level + "/" + tag + ": " + msg + (t != null ? " " + t : ""));
		}
	}
}
