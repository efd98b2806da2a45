package com.zentezo.msg;

import com.zentezo.util.ToolException;

import java.util.Iterator;

/**
 * FieldMsgBase类
 *
 */
public class FieldMsgBase extends MsgField implements MsgBase
{
  protected String name;

  /**
   * FieldMsgBase类
   */
  public FieldMsgBase()
  {
    this("");
  }

  /**
   * FieldMsgBase类
   */
  public FieldMsgBase(String name)
  {
    this.name = name;
  }

  /**
   * 原型: public void setName(String)
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * 原型: public String getName()
   */
  public String getName()
  {
    return name;
  }

  /**
   * 原型: public boolean verify(MsgBase msgVerified) throws ToolException
   */
  public boolean verify(MsgBase msgVerified) throws ToolException
  {
    // The same instance always verifies, even before equals() is consulted.
    if(this==msgVerified)
      return true;

    if(msgVerified==null)
      return false;

    // Otherwise verification is plain equals(), so its result depends on how equals is defined for
    // these fields.
    return equals(msgVerified);
  }

  /**
   * 原型: public boolean verifySpecified(MsgBase msgVerified) throws ToolException
   */
  public boolean verifySpecified(MsgBase msgVerified) throws ToolException
  {
    // Both the specified-only and present-only checks fall back to the full verify.
    return verify(msgVerified);
  }

  /**
   * 原型: public boolean verifyPresent(MsgBase msgVerified) throws ToolException
   */
  public boolean verifyPresent(MsgBase msgVerified) throws ToolException
  {
    return verify(msgVerified);
  }

  /**
   * 原型: public MsgBase createDefaultResponse()
   */
  public MsgBase createDefaultResponse()
  {
    // No default response is built here; callers must handle null.
    return null;
  }

  /**
   * 原型: protected static void copyBuildList(FieldMsgBase objFrom, FieldMsgBase objTo)
   */
  protected static void copyBuildList(FieldMsgBase objFrom, FieldMsgBase objTo)
  {
    // Appends every build field of objFrom to objTo without clearing objTo first, so entries
    // already in objTo are kept.
    Iterator<String> iter = objFrom.buildFields.iterator();
    while(iter.hasNext())
    {
      objTo.buildFields.add(iter.next());
    }
  }
}
