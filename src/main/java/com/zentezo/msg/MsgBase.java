package com.zentezo.msg;

import com.zentezo.util.ToolException;

/**
 * MsgBaseÀà
 *
 */
public interface MsgBase extends Cloneable
{
  /**
   * Ô­ÐÍ: public void setName(String)
   */
  public void setName(String name);

  /**
   * Ô­ÐÍ: public String getName()
   */
  public String getName();

  /**
   * Ô­ÐÍ: public boolean verify(MsgBase msgVerified)  throws ToolException
   */
  public boolean verify(MsgBase msgVerified)  throws ToolException;

  /**
   * Ô­ÐÍ: public boolean verifySpecified(MsgBase msgVerified)  throws ToolException
   */
  public boolean verifySpecified(MsgBase msgVerified)  throws ToolException;

  /**
   * Ô­ÐÍ: public boolean verifyPresent(MsgBase msgVerified)  throws ToolException
   */
  public boolean verifyPresent(MsgBase msgVerified)  throws ToolException;
  
  /**
   * Ô­ÐÍ: public void setAllPresent(boolean allPresent)
   */
  public void setAllPresent(boolean allPresent);
  
  /**
   * Ô­ÐÍ: public MsgBase createDefaultResponse()
   */
  public MsgBase createDefaultResponse();
  
  /**
   * Ô­ÐÍ: public Object clone() throws CloneNotSupportedException
   */
  public Object clone() throws CloneNotSupportedException;
  
}
