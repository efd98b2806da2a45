package com.zentezo.log;

/**
 * The log layout. 
 * <p>
 * The logger uses layout to format log event
 * <p>
 *  
 */
public interface LogLayout
{
	
	/**
	 * format the log event
	 * @param evt   log event to format
	 * @return      formatted result
	 */
	StringBuffer format(LogEvent evt);

}
