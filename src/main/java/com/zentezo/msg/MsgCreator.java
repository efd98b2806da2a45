package com.zentezo.msg;

/**
 * MsgCreator is the interface to create a message.<p>
 * In general, the class parses a the byte array and constructs a message based on the given data. 
 */
public interface MsgCreator {

	/**
	 * Create a message instance.
	 * @param 	byMsg	message byte array
	 * @param 	start	start position in the byte array
	 * @param		len	length of the message data
	 * @return	a message instance.
	 */
	public MsgBase create(byte[] byMsg, int start, int len);
	
}
