package com.zentezo.log;

import java.util.Hashtable;

/**
 * The log manager.
 * <p>
 * Keeps the loggers by name. A logger is created on first use with one
 * console appender; the default logger is the calling thread's, keyed by the
 * thread id.
 * <p>
 */
public final class LogManager
{
	private static final LogManager instance = new LogManager();
	
	
	
	protected Hashtable<String, Logger> loggers = new Hashtable<String, Logger>();
	
	
	
	private LogManager()
	{
	}
	
	
	
	public static LogManager getInstance()
	{
		return instance;
	}
	
	
	
	/**
	 * get the logger of the calling thread
	 * @return the logger keyed by the current thread id
	 */
	public Logger getLogger()
	{
		// Thread ids share the table with explicit names, so getLogger("7") returns thread 7's
		// logger.
		return getLogger(Long.toString(Thread.currentThread().getId()));
	}
	
	
	
	/**
	 * get the logger of the name, creating it with a console appender on first use
	 * @param name	the logger name
	 * @return		the logger
	 */
	public synchronized Logger getLogger(String name)
	{
		// The method is synchronized, so two callers never each create a logger for the same name.
		Logger logger = loggers.get(name);
		if(logger == null)
		{
			logger = new Logger();
			// Every new logger starts with exactly one console appender.
			logger.addAppender(new ConsoleLogAppender());
			loggers.put(name, logger);
		}
		return logger;
	}
}
