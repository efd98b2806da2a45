package com.zentezo.log;

/**
 * The log level.
 * 
 * <p>
 * The log level define all the log levels that following:
 * <li>debug
 * <li>protocol
 * <li>info
 * <li>warning
 * <li>error
 * <li>fatal
 * <li>result
 * <li>print
 * <li>print_ln
 * <p>
 *  
 */
public final class LogLevel
{
	
	/**
	 * The log level code definition
	 */
	public static final int DEBUG = 100;
	/**
	 * Codes rise with severity; comparisons such as lowestLevel <= PROTOCOL depend on this order.
	 */
	public static final int PROTOCOL = 150;
	public static final int INFO = 200;
	public static final int WARNING = 250;
	public static final int ERROR = 300;
	public static final int FATAL = 350;
	public static final int RESULT = 400;
	/**
	 * PRINT and PRINT_LN sit far above RESULT so level filters pass them.
	 */
	public static final int PRINT = 800;	
	public static final int PRINT_LN = 900;
	
	
	/**
	 * get the description of the specified log level code
	 * @param level		the specified log level code
	 * 
	 * @return the description of the specified log level
	 */
	public final static String getDescription(int level)
	{
		switch(level)
		{
		case DEBUG:
			return "DEBUG";
			
		case PROTOCOL:
			return "PROTOCOL";
			
		case INFO:
			return "INFO";
			
		case WARNING:
			return "WARNING";
			
		case ERROR:
			return "ERROR";
			
		case FATAL:
			return "FATAL";
			
		case RESULT:
			return "RESULT";
			
		case PRINT:
			return "PRINT";
			
		case PRINT_LN:
			return "PRINT_LN";
			
		default:
			// Unmatched codes still produce text rather than failing.
			return "UNKNOWN LEVEL";
		}
	}
	
	
	
	
	/**
	 * parse the specified string to a log level
	 * @param level		the specified string
	 * 
	 * @return  the log level
	 */
	public final static int parseLevel(String level)
	{
		// Matching is exact and case-sensitive; a null argument throws NullPointerException.
		if(level.equals("DEBUG"))
		{
			return DEBUG;
		}
		else if(level.equals("PROTOCOL"))
		{
			return PROTOCOL;
		}
		else if(level.equals("INFO"))
		{
			return INFO;
		}
		else if(level.equals("WARNING"))
		{
			return WARNING;
		}
		else if(level.equals("ERROR"))
		{
			return ERROR;
		}
		else if(level.equals("FATAL"))
		{
			return FATAL;
		}
		else if(level.equals("RESULT"))
		{
			return RESULT;
		}
		else if(level.equals("PRINT"))
		{
			return PRINT;
		}
		else if(level.equals("PRINT_LN"))
		{
			return PRINT_LN;
		}
		else
		{
			// Unrecognised names fall back to INFO instead of failing.
			return INFO;
		}
	}

}
