/*
 * Exercises the logging classes: one named logger with a DEBUG buffer appender and a WARNING file
 * appender checks filtering and removal, a file appender checks that a full log moves to the next
 * numbered backup, the basic layout checks millisecond padding, and the manager checks per-thread
 * default loggers.
 */
package com.zentezo.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class LoggerTest
{
	@Test
	public void appendersReceiveWhatPassesTheirFilters() throws Exception
	{
		Logger logger = LogManager.getInstance().getLogger("LoggerTest");
		// A second lookup with the same name returns the cached instance.
		assertTrue(logger == LogManager.getInstance().getLogger("LoggerTest"));
		StringBuffer sb = new StringBuffer();
		LogAppender buffer = new BufferLogAppender(sb, BasicLogLayout.getInstance(), LogLevel.DEBUG);
		File file = File.createTempFile("logger", ".log");
		file.deleteOnExit();
		LogAppender fileAppender = new FileLogAppender(file.getPath(), BasicLogLayout.getInstance(), LogLevel.WARNING);
		logger.addAppender(buffer);
		logger.addAppender(fileAppender);
		// The manager's console appender at INFO is also on this logger, but DEBUG is lower still.
		assertEquals(LogLevel.DEBUG, logger.getLowestLogLevel());

		logger.debug("debug text");
		logger.info("info text");
		logger.error("error text");
		// The file assertions below expect this line to pass the WARNING filter as well.
		logger.println("plain line");
		logger.removeAppender(buffer);
		logger.error("after removal");
		// Closed before the file is read back.
		fileAppender.close();

		String text = sb.toString();
		assertTrue(text.startsWith("DEBUG: "));
		assertTrue(text.contains("debug text") && text.contains("info text") && text.contains("error text"));
		assertTrue(text.endsWith("\r\nplain line\r\n"));
		assertFalse(text.contains("after removal"));

		String fileText = new String(Files.readAllBytes(file.toPath()));
		assertFalse(fileText.contains("debug text") || fileText.contains("info text"));
		assertTrue(fileText.contains("ERROR: ") && fileText.contains("error text"));
		assertTrue(fileText.contains("plain line\r\n") && fileText.contains("after removal"));
	}

	@Test
	public void fullLogMovesToANewBackup() throws Exception
	{
		File file = File.createTempFile("rotate", ".log");
		File oldBackup = new File(file.getPath() + "_bak1");
		Files.write(oldBackup.toPath(), "old".getBytes());
		FileLogAppender appender = new FileLogAppender(file.getPath());
		// 5 x 1024 x 1024 = 5,242,880 characters; the test expects this event to fill the log so
		// that the next event starts a new file.
		char[] big = new char[5 * 1024 * 1024];
		Arrays.fill(big, 'x');
		appender.append(new LogEvent(LogLevel.INFO, new String(big), false));
		appender.append(new LogEvent(LogLevel.INFO, "next", false));
		appender.close();

		// a backup left by an earlier run is kept
		assertEquals(3, oldBackup.length());
		File backup = new File(file.getPath() + "_bak2");
		// The new backup takes number 2 because _bak1 already exists.
		assertEquals(big.length, backup.length());
		assertEquals("next", new String(Files.readAllBytes(file.toPath())));
		for (File f : new File[] {file, oldBackup, backup})
			f.delete();
	}

	@Test
	public void layoutPrintsMillisecondsInThreeDigits()
	{
		LogEvent evt = new LogEvent(LogLevel.INFO, "x", true);
		// Truncates to a whole second and adds 5 ms, so the layout must print 005.
		evt.getDate().setTime(evt.getDate().getTime() / 1000 * 1000 + 5);
		String text = BasicLogLayout.getInstance().format(evt).toString();
		assertTrue(text, text.matches("INFO: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.005\r\nx\r\n\r\n"));
	}

	@Test
	public void defaultLoggerIsTheCallingThreads() throws Exception
	{
		Logger mine = LogManager.getInstance().getLogger();
		Logger[] other = new Logger[1];
		// The other thread has a different id and so gets a logger of its own.
		Thread t = new Thread(() -> other[0] = LogManager.getInstance().getLogger());
		t.start();
		t.join();
		assertTrue(mine == LogManager.getInstance().getLogger());
		assertFalse(mine == other[0]);
		// A new default logger holds only the console appender at INFO.
		assertEquals(LogLevel.INFO, mine.getLowestLogLevel());
	}
}
