package com.zentezo.msg;

import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

/**
 * Element类
 */
public class Element implements Cloneable
{
  protected String name;
  protected boolean optional;
  protected boolean present;

  /**
   * Element类
   */
  public Element()
  {
    // Default element: empty name, optional and not present, so isPresent() is false until
    // setPresent(true) is called.
    this("", true, false);
  }

  /**
   * Element类
   */
  public Element(String name)
  {
    // A named element defaults to mandatory and present.
    this(name, false, true);
  }

  /**
   * Element类
   */
  public Element(String name, boolean optional)
  {
    this(name, optional, true);
  }

  /**
   * Element类
   */
  public Element(String name, boolean optional, boolean present)
  {
    this.name = name;
    this.optional = optional;
    this.present = present;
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
   * 原型: public void setOptional(boolean)
   */
  public void setOptional(boolean optional)
  {
    this.optional = optional;
  }

  /**
   * 原型: public boolean isOptional()
   */
  public boolean isOptional()
  {
    return optional;
  }

  /**
   * 原型: public void setPresent(boolean)
   */
  public void setPresent(boolean present)
  {
    this.present = present;
  }

  /**
   * 原型: public boolean isPresent()
   */
  public boolean isPresent()
  {
    // A mandatory element always counts as present whatever the flag holds; the present flag only
    // matters for optional elements.
    if(!optional)
      return true;
    return present;
  }

  /**
   * 原型: public Object clone() throws CloneNotSupportedException
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  /**
   * 原型: public final int decode(ByteArray byMsg, int start) throws ToolException
   */
  public final int decode(ByteArray byMsg, int start) throws ToolException
  {
    // Decodes from the backing bytes of byMsg, bounded by its length; start only sets where
    // reading begins.
    return decode(byMsg.getAllocBytes(), start, byMsg.length());
  }

  /**
   * 原型: public int decode(byte[] byMsg, int start, int length) throws ToolException
   */
  public int decode(byte byMsg[], int start, int length) throws ToolException
  {
    // The base element consumes nothing and returns 0; subclasses return the byte count read,
    // which callers add to their cursor.
    return 0;
  }

  /**
   * 原型: public int encode(ByteArray baMsg) throws ToolException
   */
  public int encode(ByteArray baMsg) throws ToolException
  {
    // The base element writes nothing and reports 0 bytes appended.
    return 0;
  }

  /**
   * 原型: public int format(StringBuffer buf, String sPrefix) throws ToolException
   */
  public int format(StringBuffer buf, String sPrefix)  throws ToolException
  {
    return 0;
  }

}
