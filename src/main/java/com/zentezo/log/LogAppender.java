package com.zentezo.log;

import com.zentezo.util.ToolException;

/**
 * The base class of log appenders.
 * <p>
 * An appender writes each log event whose level is at or above its level
 * filter; lower events are discarded.
 * <p>
 */
public abstract class LogAppender
{
	/**
	 * log layout to format log event
	 */
	protected LogLayout layout;
	
	
	
	/**
	 * the lowest log level that this appender writes
	 */
	protected int levelFilter;
	
	
	
	/**
	 * build an appender with the basic layout and the INFO level filter
	 */
	public LogAppender()
	{
		// Same as LogAppender(BasicLogLayout.getInstance(), LogLevel.INFO).
		this(BasicLogLayout.getInstance(), LogLevel.INFO);
	}
	
	
	
	/**
	 * build an appender with the INFO level filter
	 * @param layout 	log layout to format log event
	 */
	public LogAppender(LogLayout layout)
	{
		this(layout, LogLevel.INFO);
	}
	
	
	
	/**
	 * build an appender
	 * @param layout 	    log layout to format log event
	 * @param levelFilter   filter for log level. Any log event that 
	 *                      lower than this value, it will be discard.
	 */
	public LogAppender(LogLayout layout, int levelFilter)
	{
		this.layout = layout;
		this.levelFilter = levelFilter;
	}
	
	
	
	/**
	 * write the log event if its level passes the level filter
	 * @param evt		log event object
	 * @throws ToolException	write error
	 */
	public synchronized void append(LogEvent evt) throws ToolException
	{
		// The filter is inclusive: an event whose level equals levelFilter is written.
		if(evt.getLevel() >= levelFilter)
		{
			// append is synchronized on this appender, so write runs for one event at a time when
			// it is called through append.
			write(evt);
		}
	}
	
	
	
	/**
	 * get the level filter
	 * @return the lowest log level that this appender writes
	 */
	public int getLevelFilter()
	{
		return levelFilter;
	}
	
	
	
	/**
	 * close the appender
	 */
	public void close()
	{
	}
	
	
	
	/**
	 * write log event
	 * @param evt		log event object
	 * @throws ToolException	write error
	 */
	protected abstract void write(LogEvent evt) throws ToolException;
}
