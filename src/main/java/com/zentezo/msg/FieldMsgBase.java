package com.zentezo.msg;

import com.zentezo.util.ToolException;

import java.util.Iterator;

/**
 * FieldMsgBaseÀà
 *
 */
public class FieldMsgBase extends MsgField implements MsgBase
{
  protected String name;

  /**
   * FieldMsgBaseÀà
   */
  public FieldMsgBase()
  {
    this("");
  }

  /**
   * FieldMsgBaseÀà
   */
  public FieldMsgBase(String name)
  {
    this.name = name;
  }

  /**
   * Ô­ÐÍ: public void setName(String)
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * Ô­ÐÍ: public String getName()
   */
  public String getName()
  {
    return name;
  }

  /**
   * Ô­ÐÍ: public boolean verify(MsgBase msgVerified) throws ToolException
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
   * Ô­ÐÍ: public boolean verifySpecified(MsgBase msgVerified) throws ToolException
   */
  public boolean verifySpecified(MsgBase msgVerified) throws ToolException
  {
    // Both the specified-only and present-only checks fall back to the full verify.
    return verify(msgVerified);
  }

  /**
   * Ô­ÐÍ: public boolean verifyPresent(MsgBase msgVerified) throws ToolException
   */
  public boolean verifyPresent(MsgBase msgVerified) throws ToolException
  {
    return verify(msgVerified);
  }

  /**
   * Ô­ÐÍ: public MsgBase createDefaultResponse()
   */
  public MsgBase createDefaultResponse()
  {
    // No default response is built here; callers must handle null.
    return null;
  }

  /**
   * Ô­ÐÍ: protected static void copyBuildList(FieldMsgBase objFrom, FieldMsgBase objTo)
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
