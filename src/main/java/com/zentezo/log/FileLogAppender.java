package com.zentezo.log;

import com.zentezo.util.ToolException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The appender that append logs to a log file.
 * 
 * <p>
 * The component opens the log file at once and append the log to it.
 * <p>
 *  
 */
public class FileLogAppender extends LogAppender
{
	
	/**
	 * Absolute or relative log file name
	 */
	protected String fileName;
	
	
	
	/**
	 * Buffered writer of the log file
	 */
	protected BufferedWriter bufWriter = null;
	
	
	/**
	 * The maximum allowed log size in bytes
	 */
	protected static final long MAX_LOG_SIZE = Long.parseLong(System.getProperty("MaxLogSize", "5")) * 1024 * 1024;
	
	/**
	 * the number of the last backup log file
	 */
	protected static int baklogNumber = 0;
	
	
	/**
	 * build an appender that writes the logs to the file
	 *  
	 * @param fileName		absolute or relative log file name
	 *    
	 */
	public FileLogAppender(String fileName)
	  throws ToolException
	{
		this.fileName = fileName;
		
		//open the file to make sure it successful
		openFile();
	}
	
	
	
	/**
	 * build an appender that writes the logs to the file
	 *  
	 * @param fileName		absolute or relative log file name
	 * @param layout 	    log layout to format log event   
	 */
	public FileLogAppender(String fileName, LogLayout layout)
	  throws ToolException
	{
		super(layout);
		this.fileName = fileName;
		
		//open the file to make sure it successful
		openFile();
	}
	
	
	
	
	/**
	 * build an appender that writes the logs to the file
	 *  
	 * @param fileName		absolute or relative log file name
	 * @param layout 	    log layout to format log event  
	 * @param levelFilter   filter for log level. Any log event that 
	 *                      lower than this value, it will be discard.                   
	 */
	public FileLogAppender(String fileName, LogLayout layout, int levelFilter)
	  throws ToolException
	{
		super(layout, levelFilter);
		this.fileName = fileName;
		
		//open the file to make sure it successful
		openFile();
	}
	
	
	
	
	
	/**
	 * set the absolute or relative log file name
	 * @param fileName log file name
	 * @throws ToolException open error for the specified file
	 */
	public synchronized void setFileName(String fileName) throws ToolException
	{
		this.fileName = fileName;
		
		//open the file to make sure it success
		openFile();
	}
	
	
	
	
	/**
	 * close the appender
	 */
	public synchronized void close()
	{	
		try
		{
			if(bufWriter != null )
	    	{
				// bufWriter is left non-null after closing, so later writes fail with an
				// IOException.
				bufWriter.close();
	    	}
		}
		catch(IOException ie)
		{
			LogManager.getInstance().getLogger().warning(
					   "Error to close the log file " + this.fileName);
		}	
	}
	
	
	
	
	/**
	 * write log event to file
	 * @param evt		log event object
	 */
	protected void write(LogEvent evt) throws ToolException
	{
		try
		{
			if(layout != null && evt.isNeedFormat())
			{
				bufWriter.write(layout.format(evt).toString());
			}
			else
			{
				bufWriter.write(evt.getMessage());
			}
			// Flushing each event keeps the file length current for the size check that follows.
			bufWriter.flush();
			
			//after write the log message update the log file if necessary
			updateLogFile();
		}
		catch(IOException ie)
		{
			throw new ToolException("Write log error: " + ie.getMessage());
		}
	}
	
	
	
	
	
	/**
	 * open the log file
	 * @throws ToolException open error for the specified log name
	 */
	protected void openFile() throws ToolException
	{
		try
		{
			//open the file, overwriting any existing content
			FileWriter fw = new FileWriter(this.fileName);
			
	    	// The new file is opened before the old writer closes, so a failed open keeps the old
	    	// writer.
	    	if(bufWriter != null )
	    	{
	    		bufWriter.close();
	    	}
	    	bufWriter = new BufferedWriter(fw);
		}
		catch(IOException ie)
		{
			throw new ToolException("Open log file error: " + ie.getMessage());
		}		                                
	}
	
	
	
	
	
	
	
	/**
	 * The method update the log file in the following situation
	 * 
	 * <p>
	 * when the log file reaches MAX_LOG_SIZE (5 MB by default), the current
	 * file is renamed to a backup file and a new log file is started.
	 * 
	 * @throws ToolException	update log file error.
	 */
	
	
	protected synchronized void updateLogFile() throws ToolException {
		
		try 
		{			
			File logFile = new File(this.fileName);
			// MAX_LOG_SIZE is the MaxLogSize property in megabytes, 5 by default, i.e. 5 * 1024 *
			// 1024 = 5242880 bytes.
			long fileLen = logFile.length();	
			
			if (fileLen >= MAX_LOG_SIZE)
			{					
				// The counter is static, so backup numbers are shared by all file appenders in the
				// process; a number whose backup already exists, also from an earlier run, is skipped.
				File bakLogName;
				do
				{
					baklogNumber++ ;
					bakLogName = new File(this.fileName + "_bak" + baklogNumber);
				} while (bakLogName.exists());
								
				// The writer is closed before renaming so the backup holds all flushed content.
				bufWriter.close() ;							
				bufWriter = null ;			
				if (!logFile.renameTo(bakLogName))
				{
					// The log is kept and appended to, not truncated, when it can't be renamed.
					bufWriter = new BufferedWriter(new FileWriter(this.fileName, true));
					throw new ToolException("Update log file name error: can't rename the log file to " + bakLogName);
				}
				openFile();
			}
		}
		catch (IOException ex)
		{
			throw new ToolException("Update log file name error: "
					+ ex.getMessage());
		}
	}
}
