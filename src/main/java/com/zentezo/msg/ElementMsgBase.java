package com.zentezo.msg;

import com.zentezo.util.ToolException;

import java.util.ArrayList;

/**
 * ElementMsgBase: a message made of ordered elements
 *
 */
public class ElementMsgBase implements MsgBase
{
  protected String name;
  protected ArrayList<Element> elements = new ArrayList<Element>();

  /**
   * ElementMsgBase
   */
  public ElementMsgBase()
  {
    // The default name is the empty string.
    this("");
  }

  /**
   * ElementMsgBase
   */
  public ElementMsgBase(String name)
  {
    // The field is set directly: subclasses override setName to write into elements that don't
    // exist yet.
    this.name = name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public void addElement(Element element)
  {
    elements.add(element);
  }

  public void insertElement(int index, Element element)
  {
    // The index may equal getElementNumber() to append at the end. ArrayList throws beyond that.
    elements.add(index, element);
  }

  /**
   * @return the element at index, or null when index is out of range
   */
  public Element getElement(int index)
  {
    // An out-of-range index returns null instead of throwing.
    if(index < 0 || index >= elements.size())
      return null;
    return elements.get(index);
  }

  public int getElementNumber()
  {
    return elements.size();
  }

  public boolean verify(MsgBase msgVerified) throws ToolException
  {
    // The same object passes without calling equals, and null always fails.
    if(this==msgVerified)
      return true;

    if(msgVerified==null)
      return false;

    return equals(msgVerified);
  }

  /**
   * Both the specified and present checks are plain verify at this level.
   */
  public boolean verifySpecified(MsgBase msgVerified) throws ToolException
  {
    return verify(msgVerified);
  }

  public boolean verifyPresent(MsgBase msgVerified) throws ToolException
  {
    return verify(msgVerified);
  }

  public void setAllPresent(boolean allPresent)
  {
    for(Element element : elements)
    {
      element.setPresent(allPresent);
    }
  }

  /**
   * There is no default response at this level.
   */
  public MsgBase createDefaultResponse()
  {
    return null;
  }

  /**
   * The copy gets a new, empty element list: subclasses add their cloned elements to it.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // super.clone copies the field reference, so without the new list the copy would share, and
    // change, the original's elements.
    ElementMsgBase msg = (ElementMsgBase)super.clone();
    msg.elements = new ArrayList<Element>();
    return msg;
  }
}
