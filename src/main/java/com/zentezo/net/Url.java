/*
 * Holds a protocol, host, port and service, and parse builds one from text with a
 * character-by-character state machine. Parts absent from the text stay empty strings, and a
 * missing port stays -1.
 */
package com.zentezo.net;

import com.zentezo.util.ToolException;

public class Url
{
	protected String protocol;
	protected String host;
	protected int port = -1;
	protected String service;
	
	public Url(String protocol, String host, int port, String service)
	{
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.service = service;
	}
	
	public Url(String protocol, String host, int port)
	{
		this(protocol, host, port, "");
	}
	
	public Url(String protocol, String host)
	{
		this(protocol, host, -1, "");
	}
	
	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}
	
	public String getProtocol()
	{
		return this.protocol;
	}
	
	public void setHost(String host)
	{
		this.host = host;
	}
	
	public String getHost()
	{
		return this.host;
	}
	
	public void setPort(int port)
	{
		this.port = port;
	}
	
	public int getPort()
	{
		return this.port;
	}
	
	public void setService(String service)
	{
		this.service = service;
	}
	
	public String getService()
	{
		return this.service;
	}
	
	public static Url parse(String url) throws ToolException
	{
		StringBuffer sbMsg = new StringBuffer();
		final int sLen = url.length();
		final int PARSE_STATE_START = 65;
		final int PARSE_STATE_PROTOCOL = 66;
		final int PARSE_STATE_SERVICE = 67;
		final int PARSE_STATE_AFTER_PROTOCOL = 68;
		final int PARSE_STATE_PORT = 69;
		int state = PARSE_STATE_START;
		boolean seenSlash = false;

		int i;
		String sProtocol = "";
		String sHost = "";
		int nPort = -1;
		String sService = ""; 
		char ch;
		
		for(i=0;i<sLen;i++)
		{
			ch = url.charAt(i);
			
			switch(state)
			{
			case PARSE_STATE_START:
				if(ch == ':')
				{
					//protocol
					state = PARSE_STATE_PROTOCOL;
				}
				else if(ch == '/')//no protocol and server port
				{
					// A slash before any colon ends the host, as in "h/s", and the slash itself
					// starts the service.
					sHost = sbMsg.toString();
					sbMsg.delete(0, sbMsg.length());
					sbMsg.append(ch);
					state = PARSE_STATE_SERVICE;
				}
				else
				{
					sbMsg.append(ch);
				}
				break;
			case PARSE_STATE_PROTOCOL:
				// The first slash is only noted and the second ends the protocol, so "a:/b" throws
				// at 'b'.
				if(ch == '/')
				{
					if(seenSlash == true)
					{
						sProtocol = sbMsg.toString();
						sbMsg.delete(0, sbMsg.length());
						state = PARSE_STATE_AFTER_PROTOCOL;
					}
					else
					{
						seenSlash = true;
					}
				}
				else if((ch >= '0' && ch <= '9'))//no protocol and server port
				{
					sHost = sbMsg.toString();
					sbMsg.delete(0, sbMsg.length());
					sbMsg.append(ch);
					state = PARSE_STATE_PORT;
				}
				else
				{
					throw new ToolException("Error format of url string:" + url);
				}
				break;
				
			case PARSE_STATE_SERVICE:
				sbMsg.append(ch);
				break;
				
			case PARSE_STATE_AFTER_PROTOCOL:
				if(ch == ':')
				{
					//server port
					sHost = sbMsg.toString();
					sbMsg.delete(0, sbMsg.length());
					state = PARSE_STATE_PORT;
				}
				else if(ch == '/')//no server port and service
				{
					sHost = sbMsg.toString();
					sbMsg.delete(0, sbMsg.length());
					sbMsg.append(ch);
					state = PARSE_STATE_SERVICE;
				}
				else
				{
					sbMsg.append(ch);
				}
				break;
				
			case PARSE_STATE_PORT:
				if(ch == '/')
				{
					// More digits than an int holds make Integer.parseInt throw
					// NumberFormatException, not ToolException.
					nPort = Integer.parseInt(sbMsg.toString());
					sbMsg.delete(0, sbMsg.length());
					sbMsg.append(ch);
					state = PARSE_STATE_SERVICE;
				}
				else if(ch >= '0' && ch <= '9')
				{
					sbMsg.append(ch);
				}
				else
				{
					throw new ToolException("Error format of url string:" + url);
				}
				break;
			}
		}
		
		switch(state)
		{
		case PARSE_STATE_PORT:
			// A colon with no digits after it is no port.
			if(sbMsg.length() == 0)
			{
				throw new ToolException("Error format of url string:" + url);
			}
			nPort = Integer.parseInt(sbMsg.toString());
			break;
			
		case PARSE_STATE_SERVICE:
			sService = sbMsg.toString();
			break;
			
		default:
			if((sbMsg.length() > 0) && (sHost.length() == 0))
			{
				sHost = sbMsg.toString();
			}
			break;
		}
		
		return new Url(sProtocol, sHost, nPort, sService);
	}
}
