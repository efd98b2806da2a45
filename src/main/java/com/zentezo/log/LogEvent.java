package com.zentezo.log;

import java.util.Date;

/**
 * The log event. 
 */
public final class LogEvent
{   
    
	/**
     * log date
     */
    protected Date date = new Date();
	
	
	
	/**
	 * the log level
	 */
	protected int level;
	
	
	
	/**
	 * log message
	 */
	protected String message;
	
	
	
	/**
	 * indicate if necessary to format this log event
	 */
	protected boolean bNeedFormat;
	
	
	
	/**
	 * build a log event
	 *  
	 * @param level		 log level
	 * @param message	 log message
	 * @param bNeedFormat  
	 *              indicate the log message if necessary to format                
	 */
	public LogEvent(int level, String message, boolean bNeedFormat)
	{
		this.level = level;
		this.message = message;
		// Appenders write the raw message when this is false, even if they have a layout.
		this.bNeedFormat = bNeedFormat;
	}
	
	
    /**
     * Return the log date.
     */
    public Date getDate()
    {
        // The date is captured when the event is built, not when an appender writes it.
        return date;
    }
	
	
	/**
	 * get the log level
	 * @return		log level
	 */
	public int getLevel()
	{
		return level;
	}
	
	
	
	/**
	 * get the log message
	 * @return      log message
	 */
	public String getMessage()
	{
		return message;
	}
	
	
	
	/**
	 * check if necessary to format this log message
	 * @return indicate if necessary to format this log message
	 */
	public boolean isNeedFormat()
	{
		return bNeedFormat;
	}
}
