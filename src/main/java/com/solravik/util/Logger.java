package com.solravik.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A simple logging facility that writes diagnostic/debug messages to a file.
 */
public class Logger {

	/**
	 * Classic debug level
	 */
	public static final int DEBUG = 1;

	/**
	 * Classic info level
	 */
	public static final int INFO = 2;

	/**
	 * Classic warning level
	 */
	public static final int WARNING = 3;

	/**
	 * Classic error level
	 */
	public static final int ERROR = 4;

	private static final String FILENAME = "solravik.txt"; // log文件名

	/**
	 * The current singleton. Writes to a file on the sd card, falling back to a
	 * ByteArrayOutputStream if the file cannot be opened.
	 *
	 * @see #install(Logger)
	 */
	private static Logger instance = new Logger();

	/**
	 * Install your own singleton to handle logging.
	 */
	public static void install(Logger newInstance) {
		// enable, setLevel and p act on whichever instance is installed when they run.
		Logger.instance = newInstance;
	}

	/**
	 * Enable or disable logging based on the "enabled" parameter. When disabled,
	 * no messages are written.
	 */
	public static void enable(boolean enabled) {
		instance.enabled = enabled;
	}

	/**
	 * Log a debug-level message.
	 *
	 * @param text
	 *            to write to the file
	 * @see #p(String, int)
	 */
	public static void p(String text) {
		p(text, DEBUG);
	}

	/**
	 * Log a message
	 *
	 * @param text
	 *            to write to the file
	 * @param level
	 *            must be DEBUG, INFO, WARNING or ERROR
	 */
	public static void p(String text, int level) {
		instance.print(text, level);
	}

	/**
	 * Writes to a log file.
	 *
	 * @param text
	 *            to write to the file
	 * @param level
	 *            must be DEBUG, INFO, WARNING or ERROR
	 */
	protected void print(String text, int level) {
		// Levels below the instance level are dropped. For example, at INFO (2) a DEBUG (1)
		// message is skipped.
		if (enabled && this.level <= level) {
			text = getThreadAndTimeStamp() + " - " + text;
			try {
				synchronized (this) {
					// The writer is opened per message, then closed and nulled. The next call
					// therefore reopens it, which re-runs the 64K size check.
					Writer w = getWriter();
					try {
						w.write(text + "\n");
					} finally {
						output = null;
						w.close();
					}
				}
			} catch (Throwable err) {
				err.printStackTrace();
			}
		}
	}

	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	private Date date = new Date(0);
	private Writer output;
	private int level = DEBUG;
	private String fileURL=null;

	private boolean enabled = true;

	/**
	 * Opens the log file on the SD card, recreating it once it reaches 64K. If
	 * that fails, it defaults to memory storage. There are no mechanisms in this
	 * class for retrieving data from the ByteArrayOutputStream, so those logs are
	 * lost.
	 */
	protected Writer createWriter() throws IOException {
		try {
			// The path is built on first use and stored on the singleton; getLogContent builds it
			// the same way.
			if(instance.getFileURL()==null){
				File sdcard = Environment.getExternalStorageDirectory();
				instance.setFileURL(sdcard.getAbsolutePath()+ "/" + FILENAME);
			}
			File file = new File(instance.getFileURL());
			if (!file.exists())
				file.createNewFile();
			else if (file.length() >= 1 << 16) { // Max size 64K.
				file.delete();
				file.createNewFile();
			}
			return new OutputStreamWriter(new FileOutputStream(file, true));
		} catch (Exception e) {
			// Text written to this in-memory fallback is never read back.
			return new OutputStreamWriter(new ByteArrayOutputStream());
		}
	}

	/**
	 * Checks for instantiated writer, creating one if needed.
	 */
	private Writer getWriter() throws IOException {
		if (output == null)
			output = createWriter();
		return output;
	}

	/**
	 * Builds a prefix from the thread ID and the current time.
	 *
	 * @return thread id timestamp
	 */
	protected String getThreadAndTimeStamp() {
		// One Date is reused for every stamp. Output looks like "[T1] 14:03:07", with time only
		// and no day.
		synchronized (this) {
			date.setTime(System.currentTimeMillis());
			return "[T" + Thread.currentThread().getId() + "] "
					+ sdf.format(date);
		}
	}

	/**
	 * Assigns the log level for debug messages to be recorded. By default, it's
	 * set to DEBUG level.
	 *
	 * @param level
	 *            to set; must be DEBUG, INFO, WARNING or ERROR
	 */
	public static void setLevel(int level) {
		instance.level = level;
	}

	/**
	 * Gets the currently assigned message level.
	 *
	 * @return debug level
	 */
	public static int getLevel() {
		return instance.level;
	}

	/**
	 * A convenience function to get all of the file contents as one string.
	 *
	 * @return string text of the log
	 */
	public static String getLogContent() {
		// Any failure, including a missing file, yields "". Reading uses the default charset, as
		// the writer does.
		try {
			String text = "";
			if(instance.getFileURL()==null){
				File sdcard = Environment.getExternalStorageDirectory();
				instance.setFileURL(sdcard.getAbsolutePath()+ "/" + FILENAME);
			}
			File file = new File(instance.getFileURL());
			Reader r = new InputStreamReader(new FileInputStream(file));
			int size;
			char[] buffer = new char[1024];

			try {
				for (size = r.read(buffer); size > -1; size = r.read(buffer))
					text += new String(buffer, 0, size);
			} finally {
				r.close();
			}
			return text;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static Logger getInstance() {
		return instance;
	}

	public String getFileURL() {
		return fileURL;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}
}
