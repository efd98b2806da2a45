package com.zentezo.msg;

import com.zentezo.util.ToolException;

/**
 * MsgBase类
 *
 */
public interface MsgBase extends Cloneable
{
  /**
   * 原型: public void setName(String)
   */
  public void setName(String name);

  /**
   * 原型: public String getName()
   */
  public String getName();

  /**
   * 原型: public boolean verify(MsgBase msgVerified)  throws ToolException
   */
  public boolean verify(MsgBase msgVerified)  throws ToolException;

  /**
   * 原型: public boolean verifySpecified(MsgBase msgVerified)  throws ToolException
   */
  public boolean verifySpecified(MsgBase msgVerified)  throws ToolException;

  /**
   * 原型: public boolean verifyPresent(MsgBase msgVerified)  throws ToolException
   */
  public boolean verifyPresent(MsgBase msgVerified)  throws ToolException;
  
  /**
   * 原型: public void setAllPresent(boolean allPresent)
   */
  public void setAllPresent(boolean allPresent);
  
  /**
   * 原型: public MsgBase createDefaultResponse()
   */
  public MsgBase createDefaultResponse();
  
  /**
   * 原型: public Object clone() throws CloneNotSupportedException
   */
  public Object clone() throws CloneNotSupportedException;
  
}
