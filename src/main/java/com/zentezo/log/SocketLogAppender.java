/*
 * Sends formatted log events over a socket: the constructor wraps the socket's output stream in a
 * PrintWriter, and each write appends one event's text to it and flushes it.
 */
package com.zentezo.log;

import com.zentezo.util.ToolException;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * SocketLogAppender类。<br>
 *
 */
public class SocketLogAppender extends LogAppender
{
  /**
   * Stays null when the socket is null or its output stream can't be opened; every later write
   * then throws ToolException.
   */
  protected PrintWriter pw;

  /**
   * SocketLogAppender类。<br>
   */
  public SocketLogAppender(Socket socket)
  {
    this(socket, BasicLogLayout.getInstance(), LogLevel.INFO);
  }

  /**
   * SocketLogAppender类。<br>
   */
  public SocketLogAppender(Socket socket, LogLayout layout)
  {
    this(socket, layout, LogLevel.INFO);
  }

  /**
   * SocketLogAppender类。<br>
   */
  public SocketLogAppender(Socket socket, LogLayout layout, int levelFilter)
  {
    super(layout, levelFilter);

    try
    {
      if(socket!=null)
        pw = new PrintWriter(socket.getOutputStream());
    }
    catch(IOException ex)
    {
      pw = null;
    }
  }

  @Override
  protected void write(LogEvent evt) throws ToolException
  {
    if(pw==null)
      throw new ToolException("Write log error: the print writer object is null");

    // With no layout, only the event's raw message is written.
    if(layout!=null)
      pw.append(layout.format(evt));
    else
      pw.append(evt.getMessage());
    
    // Flushing after each event sends it at once instead of leaving it in the writer's buffer.
    pw.flush();
  }

}
