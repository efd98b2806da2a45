package com.zentezo.log;

import com.zentezo.util.ToolException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * The logger.
 * <p>
 * Each log call builds a log event and hands it to every appender of the
 * logger.
 * <p>
 */
public class Logger
{
	/**
	 * the appenders of this logger
	 */
	protected Vector<LogAppender> appenders = new Vector<LogAppender>();
	
	
	
	public void addAppender(LogAppender appender)
	{
		appenders.add(appender);
	}
	
	
	
	public void removeAppender(LogAppender appender)
	{
		appenders.remove(appender);
	}
	
	
	
	/**
	 * get the lowest level filter among the appenders
	 * @return the lowest level that any appender writes
	 */
	public int getLowestLogLevel()
	{
		// With no appenders the result stays Integer.MAX_VALUE, which is above every level.
		int lowest = Integer.MAX_VALUE;
		// Vector's add and remove lock the Vector itself, so adding or removing an appender waits
		// until the loop ends.
		synchronized(appenders)
		{
			for(LogAppender appender : appenders)
			{
				lowest = Math.min(lowest, appender.getLevelFilter());
			}
		}
		return lowest;
	}
	
	
	
	public void debug(String message)
	{
		log(LogLevel.DEBUG, message);
	}
	
	
	
	public void protocol(String message)
	{
		log(LogLevel.PROTOCOL, message);
	}
	
	
	
	public void info(String message)
	{
		log(LogLevel.INFO, message);
	}
	
	
	
	public void warning(String message)
	{
		log(LogLevel.WARNING, message);
	}
	
	
	
	public void error(String message)
	{
		log(LogLevel.ERROR, message);
	}
	
	
	
	public void error(String message, Throwable t)
	{
		StringWriter sw = new StringWriter();
		// The stack trace follows the message after a CRLF, as one ERROR event.
		t.printStackTrace(new PrintWriter(sw));
		log(LogLevel.ERROR, message + "\r\n" + sw);
	}
	
	
	
	/**
	 * print the message as it is, with CRLF added by the layout
	 * @param message	the text to print
	 */
	public void println(String message)
	{
		log(LogLevel.PRINT_LN, message);
	}
	
	
	
	/**
	 * build a log event and hand it to every appender; an appender's error is
	 * written to the standard error, not thrown
	 */
	protected void log(int level, String message)
	{
		// One event object is built and shared by every appender.
		LogEvent evt = new LogEvent(level, message, true);
		synchronized(appenders)
		{
			for(LogAppender appender : appenders)
			{
				try
				{
					// A failing appender does not stop the appenders after it from getting the
					// event.
					appender.append(evt);
				}
				catch(ToolException ex)
				{
					System.err.println(ex.getMessage());
				}
			}
		}
	}
}
