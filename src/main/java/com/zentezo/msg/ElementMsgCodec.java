/*
 * Decodes, encodes and formats messages built from an ordered list of elements, going through an
 * ElementMsgBase's elements by index and skipping null slots. On decode, the message creator first
 * builds an empty message from the raw bytes, and then each element reads its value at a running
 * cursor. An element that is a MsgPayload is handed to a second codec, and the current message is
 * set as that codec's parent before each call. Encode and format return how many bytes or
 * characters they appended to the caller's buffer.
 */
package com.zentezo.msg;

import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

/**
 * ElementMsgCodec类
 *
 */
public class ElementMsgCodec extends MsgCodec
{
  /**
   * ElementMsgCodec类
   */
  public ElementMsgCodec()
  {
    super();
  }

  /**
   * ElementMsgCodec类
   */
  public ElementMsgCodec(MsgCreator msgCreator)
  {
    super(msgCreator);
  }

  /**
   * ElementMsgCodec类
   */
  public ElementMsgCodec(MsgCreator msgCreator, MsgCodec payloadCodec)
  {
    super(msgCreator, payloadCodec);
  }

  /**
   * 原型: public MsgBase decode(byte[] byMsg, int start, int length) throws ToolException
   */
  @Override
  public MsgBase decode(byte[] byMsg, int start, int length) throws ToolException
  {
    // Decoding can't start without a creator, because it picks and builds the message object that
    // the elements fill.
    if(msgCreator==null)
      throw new ToolException("Message decode error: the message creator is null");

    MsgBase msgBase = msgCreator.create(byMsg, start, length);
    if(msgBase==null)
      throw new ToolException("Message decode error: can't create message object from the decoded message");

    if(!(msgBase instanceof ElementMsgBase))
      throw new ToolException("Message decode error: the message '" + msgBase.getName() + "' is not an ElementMsgBase object");

    ElementMsgBase elmMsgObj = (ElementMsgBase)msgBase;
    int elmNum = elmMsgObj.getElementNumber();
    Element element = null;
    MsgBase payload = null;
    // Each element's decode returns the bytes it consumed. For example, with start=0 and elements
    // that consume 4 and 6 bytes, the second element reads at 4 and the cursor ends at 10. The
    // same length is passed to every element.
    int cursor = start;
    for(int i=0; i<elmNum; i++)
    {
      element = elmMsgObj.getElement(i);
      if(element==null)
        continue;

      // A payload element goes to the payload codec, with the parent message set first; the
      // element's own decode then tells how many bytes the payload spans.
      if(element instanceof MsgPayload && payloadCodec!=null)
      {
        payloadCodec.setParentMsg(msgBase);
        payload = payloadCodec.decode(byMsg, cursor, length);
        ((MsgPayload)element).setPayload(payload);
        cursor += element.decode(byMsg, cursor, length);
      }
      else
      {
        cursor += element.decode(byMsg, cursor, length);
      }
    }

    return msgBase;
  }

  /**
   * 原型: public int encode(MsgBase msgBase, ByteArray baMsg) throws ToolException
   */
  @Override
  public int encode(MsgBase msgBase, ByteArray baMsg) throws ToolException
  {
    if(!(msgBase instanceof ElementMsgBase))
      throw new ToolException("Message encode error: the message '" + msgBase.getName() + "' is not an ElementMsgBase object");

    ElementMsgBase elmMsgObj = (ElementMsgBase)msgBase;
    int elmNum = elmMsgObj.getElementNumber();
    // Records the starting size, so the result counts only this message. For example, a buffer
    // holding 20 bytes that grows to 32 returns 12.
    int len = baMsg.length();
    Element element = null;
    MsgBase payload = null;
    for(int i=0; i<elmNum; i++)
    {
      element = elmMsgObj.getElement(i);
      if(element==null)
        continue;

      // A payload element with a codec and a non-null payload is encoded by that codec alone.
      // Otherwise, including when the payload is null, it falls through to its own encode.
      if(element instanceof MsgPayload)
      {
        payload = ((MsgPayload)element).getPayload();
        if(payloadCodec!=null && payload!=null)
        {
          payloadCodec.setParentMsg(msgBase);
          payloadCodec.encode(payload, baMsg);
          continue;
        }
      }

      element.encode(baMsg);
    }

    return baMsg.length() - len;
  }

  /**
   * 原型: public int format(MsgBase msgBase, StringBuffer buf) throws ToolException
   */
  @Override
  public int format(MsgBase msgBase, StringBuffer buf) throws ToolException
  {
    if(!(msgBase instanceof ElementMsgBase))
      throw new ToolException("Message format error: the message '" + msgBase.getName() + "' is not an ElementMsgBase object");

    ElementMsgBase elmMsgObj = (ElementMsgBase)msgBase;
    int elmNum = elmMsgObj.getElementNumber();
    int len = buf.length();
    Element element = null;
    MsgBase payload = null;
    // The four-space prefix indents each element's line under the message name written below.
    String sPrefix = "    ";

    buf.append(msgBase.getName());
    buf.append("\r\n");

    for(int i=0; i<elmNum; i++)
    {
      element = elmMsgObj.getElement(i);
      if(element==null)
        continue;

      // Payload formatting follows the same rule as encoding: the payload codec writes it when
      // both exist, and the element formats itself otherwise.
      if(element instanceof MsgPayload)
      {
        payload = ((MsgPayload)element).getPayload();
        if(payloadCodec!=null && payload!=null)
        {
          payloadCodec.setParentMsg(msgBase);
          payloadCodec.format(payload, buf);

          continue;
        }
      }

      element.format(buf, sPrefix);
    }

    // Returns the number of characters appended, including the name line.
    return buf.length() - len;
  }
}
