package com.zentezo.log;

import com.zentezo.util.ToolException;

/**
 * The appender that prints logs to console.
 *  
 */
public class ConsoleLogAppender extends LogAppender
{
	
	
    /**
     * build an appender that writes the logs to the console
     *    
     */
	public ConsoleLogAppender()
	{
		super();
	}
	
	
	
	/**
	 * build an appender that writes the logs to the console
	 *   
	 * @param layout 	log layout to format log event   
	 */
	public ConsoleLogAppender(LogLayout layout)
	{
		super(layout);
	}
	
	
	
	
	/**
	 * build an appender that writes the logs to the console
	 *   
	 * @param layout 	    log layout to format log event 
	 * @param levelFilter   filter for log level. Any log event that 
	 *                      lower than this value, it will be discard.                   
	 */
	public ConsoleLogAppender(LogLayout layout, int levelFilter)
	{
		super(layout, levelFilter);
	}
	
	
	
	
	/**
	 * write log event to console
	 * @param evt		log event object
	 */
	protected void write(LogEvent evt) throws ToolException
	{
		// Uses print, not println; any line break must come from the layout or the message itself.
		if(layout != null && evt.isNeedFormat())
		{
			System.out.print(layout.format(evt));
		}
		else
		{
			System.out.print(evt.getMessage());
		}
	}

}
