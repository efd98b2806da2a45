package com.zentezo.log;

import java.text.SimpleDateFormat;

/**
 * Basic log layout.  
 *
 */
public class BasicLogLayout implements LogLayout
{
    /**
     * <p>the Singleton method for Log Layout</p>
     */
	private final static BasicLogLayout instance = new BasicLogLayout();
	
	
	/**
	 * <p>Private constructor. The layout must be load by "getInstance()"
	 * method.</P>
	 */
	private BasicLogLayout()
	{
	}
	
	
	
	
	/**
	 * get the Singleton of log layout
	 * @return the log layout
	 */
	public static BasicLogLayout getInstance()
	{
		return instance;
	}
	
	
	
	
	/**
	 * format the log event to human-friendly text 
	 * @param evt   log event
	 * @return      formatted text
	 */
	public StringBuffer format(LogEvent evt)
	{
		switch(evt.getLevel())
		{
		// PRINT and PRINT_LN events bypass the level, date and spacing; PRINT_LN only adds CRLF.
		case LogLevel.PRINT:
			return new StringBuffer(evt.getMessage());
			
		case LogLevel.PRINT_LN:
		    return new StringBuffer(evt.getMessage() + "\r\n");
		    
		default:
	        StringBuffer sbMsg = new StringBuffer();
	        sbMsg.append(LogLevel.getDescription(evt.getLevel()));
	        sbMsg.append(": ");
	        //add date information if necessary
	        if(evt.getLevel() != LogLevel.RESULT)
	        {
	            // Created per call because SimpleDateFormat is not thread-safe; "SSS" gives the
	            // milliseconds in three digits.
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	            sbMsg.append(sdf.format(evt.getDate()));
	            sbMsg.append("\r\n");
	        }
	        sbMsg.append(evt.getMessage());
	        sbMsg.append("\r\n\r\n");
        
	        return sbMsg;
		}
	}
}
