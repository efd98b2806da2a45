/*
 * Turns an HttpMsgBase into wire bytes or into readable text. The body is produced first into its
 * own buffer, so the Content-Length header can be added before the header elements are written.
 * Each element is then written in order, followed by a CRLF and then the buffered body. The body
 * comes from the payload codec when there is a payload, otherwise it is the text of msgBody's
 * name; format follows the same path but writes to a StringBuffer.
 */
package com.zentezo.msg.http.codec;

import com.zentezo.msg.Element;
import com.zentezo.msg.ElementMsgCodec;
import com.zentezo.msg.MsgBase;
import com.zentezo.msg.MsgCreator;
import com.zentezo.msg.MsgPayload;
import com.zentezo.msg.http.HttpConstants;
import com.zentezo.msg.http.msg.HttpMsgBase;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

/**
 * HttpMsgCodec encodes and formats HTTP messages.
 */

public class HttpMsgCodec extends ElementMsgCodec {

	/**
	 * Construct a message codec.
	 */
	public HttpMsgCodec(){
            super();
	}

	/**
	 * Construct a message codec with the given parameters.
	 * @param 	msgCreator the message creator
	 */
	public HttpMsgCodec(MsgCreator msgCreator){
            super(msgCreator);
	}

	/**
	 * encode a message object into a byte array buffer.
	 * @param msgBase message object to be encoded.
	 * @param baMsg byte array buffer to hold the result.
	 * @return a encoded byte length.
	 * @exception ToolException
	 */
	@Override
	public int encode(MsgBase msgBase, ByteArray baMsg) throws ToolException{
            // The starting length is kept so that the return value counts only the bytes appended
            // by this call, not the whole buffer.
            int len = baMsg.length();			
            if( msgBase != null && msgBase instanceof HttpMsgBase ){
                 HttpMsgBase httpMsg = (HttpMsgBase) msgBase;

                 int elmNum = httpMsg.getElementNumber();
                 MsgBase msgBody = httpMsg.msgBody.getPayload();
				 ByteArray msgBodyBuf = new ByteArray();
									
                if( msgBody != null && payloadCodec != null ){
                    // The parent message is set before encoding, so the payload codec can see the
                    // enclosing HTTP message. Content-Length is the byte length of the encoded
                    // body, e.g. a 57-byte payload adds "Content-Length: 57".
                    payloadCodec.setParentMsg(msgBase);
                    payloadCodec.encode(msgBody, msgBodyBuf);
					httpMsg.headers.addHeader(HttpConstants.HEADER_CONTENT_LENGTH,Integer.toString(msgBodyBuf.length()));
                }
				else {
					// With no payload or no payload codec, the body is the name string converted
					// with the platform default charset. Content-Length is its byte count in that
					// charset, and an empty name gives "0" and no body bytes.
					byte[] byBody = httpMsg.msgBody.getName().getBytes();
					httpMsg.headers.addHeader(HttpConstants.HEADER_CONTENT_LENGTH, String.valueOf(byBody.length));
					if( byBody.length > 0 ) msgBodyBuf.append(byBody);
				}

                Element element = null;
                for( int i = 0; i < elmNum; i++ ){
                    element = httpMsg.getElement(i);
                    if( element != null ){
                            if( element instanceof MsgPayload ){
                                MsgBase payload = ((MsgPayload)element).getPayload();
                                // The element holding the body payload is skipped here because
                                // that payload is already in msgBodyBuf; writing it again would
                                // duplicate it. Other payloads are encoded straight into baMsg in
                                // element order.
                                if( msgBody != payload && payload != null && payloadCodec != null ){
                                    payloadCodec.setParentMsg(msgBase);
                                    payloadCodec.encode(payload,baMsg);
                                }
                            }
                            else{
                                    element.encode(baMsg);
                            }

                    }
                }
                // This CRLF ends the header section, and the body buffered above follows it.
                baMsg.append("\r\n");
				baMsg.append(msgBodyBuf);
                return baMsg.length()-len;
         }
         // Reached when the message is null or is not an HttpMsgBase.
         throw new ToolException("HTTP message encode error: Invalid HTTP message object");
    }

    /**
      * format a message object into a strinbuffer.
      * @param msgBase message object to be formated.
      * @param buf stringbuffer to hold the result.
      * @return the increased buffer length.
      * @exception ToolException
      */
     @Override
     public int format(MsgBase msgBase, StringBuffer buf) throws ToolException{
        int len = buf.length();
        if( msgBase != null && msgBase instanceof HttpMsgBase ){
            HttpMsgBase httpMsg = (HttpMsgBase) msgBase;

            int elmNum = httpMsg.getElementNumber();
            MsgBase msgBody = httpMsg.msgBody.getPayload();
            StringBuffer msgBodyBuf = new StringBuffer();
            if( msgBody != null && payloadCodec != null ){
				ByteArray baBody = new ByteArray();
                payloadCodec.setParentMsg(msgBase);
				payloadCodec.encode(msgBody, baBody);
				// The body is formatted into its own buffer so it can be appended after the
				// headers and the blank line, the same order as encode uses.
				payloadCodec.format(msgBody, msgBodyBuf);
            }
			else {
				// This mirrors encode's fallback, but it appends the name as text; format adds no
				// Content-Length header.
				byte[] byBody = httpMsg.msgBody.getName().getBytes();	
				if( byBody.length > 0 ) msgBodyBuf.append(httpMsg.msgBody.getName());
			}

            Element element = null;
            for( int i = 0; i < elmNum; i++ ){
                  element = httpMsg.getElement(i);
                  if( element != null ){
                      if( element instanceof MsgPayload ){
                          MsgBase payload = ((MsgPayload)element).getPayload();
                          if( msgBody != payload && payload != null && payloadCodec != null ){
                              payloadCodec.format(payload,buf);
                          }
                      }
                      else{
                          element.format(buf,"");
                      }
                  }
            }
			// The CRLF marks the blank line between headers and body in the text output.
			buf.append("\r\n");
			buf.append(msgBodyBuf);
            return buf.length()-len;
        }
        throw new ToolException("HTTP message format error: Invalid HTTP message object");
    }

}
