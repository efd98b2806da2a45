package com.zentezo.util;

/**
 * The checked exception thrown by the tool library.
 */
public class ToolException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ToolException(String message)
	{
		super(message);
	}

	public ToolException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * check if the exception tells that the peer reset or aborted the connection
	 * @param ex	the exception
	 * @return		true for a reset or aborted connection
	 */
	public static boolean isSocketCloseException(Exception ex)
	{
		String message = ex.getMessage();
		// The check is on message text and is case-sensitive: the message must be exactly
		// "Connection reset" or contain "connection abort". A null message gives false.
		return message != null
			&& ("Connection reset".equals(message) || message.contains("connection abort"));
	}
}
