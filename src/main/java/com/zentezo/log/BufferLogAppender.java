package com.zentezo.log;

import com.zentezo.util.ToolException;

/**
 * The log appender that prints logs to string buffer
 * 
 * <p>
 * The component appends log to string buffer.
 * <p> 
 */
public class BufferLogAppender extends LogAppender
{
	
	/**
	 * The string buffer that hold the logs
	 */
	protected StringBuffer sbLog;
	
	
	
	/**
	 * build an appender that writes the logs to the buffer
	 *   
	 * @param sbLog	    buffer to store logs
	 */
	public BufferLogAppender(StringBuffer sbLog)
	{
		// The buffer is shared with the caller, who reads the log text from it.
		this.sbLog = sbLog;
	}
		
	
	
	/**
	 * build an appender that writes the logs to the buffer
	 *   
	 * @param sbLog	    buffer to store logs
	 * @param layout 	log layout to format log event
	 */
	public BufferLogAppender(StringBuffer sbLog, LogLayout layout)
	{
		super(layout);
		this.sbLog = sbLog;
	}
	
	
	
	
	/**
	 * build an appender that writes the logs to the buffer
	 *   
	 * @param sbLog	        buffer to store logs
	 * @param layout 	    log layout to format log event
	 * @param levelFilter   filter for log level. Any log event that 
	 *                      lower than this value, it will be discard.                   
	 */
	public BufferLogAppender(StringBuffer sbLog,
			                        LogLayout layout, int levelFilter)
	{
		super(layout, levelFilter);
		this.sbLog = sbLog;
	}
	
	
	
	
	/**
	 * write log event to the buffer
	 * @param evt		log event object
	 */
	protected void write(LogEvent evt) throws ToolException
	{
		// Without a layout, or for events not needing formatting, the raw message is appended with
		// no line ending.
		if(layout != null && evt.isNeedFormat())
		{
			sbLog.append(layout.format(evt));
		}
		else
		{
			sbLog.append(evt.getMessage());
		}
	}
}
