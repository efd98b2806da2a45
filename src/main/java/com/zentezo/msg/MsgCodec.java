package com.zentezo.msg;

import com.zentezo.entity.EntityInfo;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

/**
 * This is the abstract class of a message codec.<p>
 */

public abstract  class MsgCodec{
	
    protected MsgCreator msgCreator;
    protected MsgCodec payloadCodec;
    /**
     * The parent message is set by an outer codec just before it encodes a payload, so it only
     * reflects the most recent encode call.
     */
    protected MsgBase parentMsg = null;
    protected EntityInfo entityInfo = null;

    /**
     * Construct a message codec.
     */
    public MsgCodec(){
        // Both creator and payload codec start null; subclasses must handle a missing payload
        // codec.
        this(null,null);
    }
    
    /**
     * Construct a message codec with the given parameters.
     * @param   msgCreator the message creator
     */
    public MsgCodec(MsgCreator msgCreator){
        this(msgCreator,null);
    }

    /**
     * Construct a message codec with the given parameters.
     * @param   msgCreator the message creator
     * @param   payloadCodec the payload codec
     */
    public MsgCodec(MsgCreator msgCreator, MsgCodec payloadCodec){
        this.msgCreator = msgCreator;
        this.payloadCodec = payloadCodec;
    }

    /**
     * Set the message creator for the message coder. The information contain in the message byte 
     * array can be used to decide the type and format of the message.
     * @param   msgCreator message creator
     */
    public void setMsgCreator(MsgCreator msgCreator){
        this.msgCreator = msgCreator;
    }

    /**
     * Set the codec used for the payload of an element, sharing the EntityInfo between
     * this codec and the payload codec.
     * @param   payloadCodec a message payload encode/decode.
     */
    public void setPayloadCodec(MsgCodec payloadCodec){
        this.payloadCodec = payloadCodec;
		
        // Only pushes this codec's EntityInfo down when the payload codec has none of its own, so
        // one already set on the payload codec is never overwritten; the self check stops a codec
        // from treating itself as its own payload.
        if( this.payloadCodec != null && this.payloadCodec != this && this.payloadCodec.getEntityInfo() == null ){
            this.payloadCodec.setEntityInfo(entityInfo);
        }
        else if( this.payloadCodec != null && entityInfo == null && this.payloadCodec.getEntityInfo() != null ){
            entityInfo = this.payloadCodec.getEntityInfo();
        }
    }

    /**
     * Set the parent message object that the message coder belongs to.
     * @param msgObj the parent message object
     */
    public void setParentMsg(MsgBase msgObj){
        this.parentMsg = msgObj;
    }

    /**
     *  Set the EntityInfo, also for the payload codec.
     * @param entityInfo the entity information
     */
    public void setEntityInfo(EntityInfo entityInfo){
        this.entityInfo = entityInfo;
        // Cascades down the whole payload chain; the self check keeps a codec that is its own
        // payload codec from recursing forever.
        if( payloadCodec != null && payloadCodec != this ) payloadCodec.setEntityInfo(entityInfo);
    }

    /**
     * get  the EntityInfo
     * @return the entity information
     */
    public EntityInfo getEntityInfo(){
        return entityInfo;
    }

    /**
     * Decode a byte array associated a message.
     * @param 	byMsg message byte array.
     * @return 	a message object.
     * @exception ToolException
     */
    public abstract MsgBase decode(byte[] byMsg, int start, int len) throws ToolException;

    /**
     * Decode a byte array associated a message.
     * @param 	byMsg message byte array.
     * @param 	start message byte array start position.
     * @return 	a message object.
     * @exception ToolException
     */
    public final MsgBase decode(byte[] byMsg, int start) throws ToolException{
        // The third argument is the whole array length, not the bytes left after start, so a
        // subclass must not read start+len bytes without bounds checks.
        return decode(byMsg,start,byMsg.length);
    }

    /**
     * Decode a byte array associated a message.
     * @param 	byMsg message byte array.
     * @return 	a message object.
     * @exception ToolException
     */
    public final MsgBase decode(byte[] byMsg) throws ToolException{
        return decode(byMsg,0,byMsg.length);
    }
    
    /**
     * Decode a byte array associated a message.
     * @param 	baMsg message byte array buffer.
     * @param 	start message byte array start position.
     * @return 	a message object.
     * @exception ToolException
     */
    public final MsgBase decode(ByteArray baMsg, int start) throws ToolException{
        // Uses the allocated backing array, which may be longer than the logical content; the
        // length passed is baMsg.length() counted from index 0, not from start.
        return decode(baMsg.getAllocBytes(),start,baMsg.length());
    }
    
    /**
     * Decode a byte array associated a message.
     * @param 	baMsg message byte array buffer.
     * @return 	a message object.
     * @exception ToolException
     */
    public final MsgBase decode(ByteArray baMsg) throws ToolException{
        return decode(baMsg,0);
    }

    /**
     * encode a message object into a byte array buffer.
     * @param msgBase the message object to be encoded.
     * @param baMsg byte array buffer to hold the encoding result.
     * @return the encreased buffer length.
     * @exception ToolException
     */
    public abstract int encode(MsgBase msgBase, ByteArray baMsg) throws ToolException;

    /**
     * format a message object into a strinbuffer.
     * @param  msgBase the message object to be formated.
     * @param  buf     stringbuffer to hold the formating result.
     * @return the encreased buffer length.
     * @throws ToolException
     */
    public abstract int format(MsgBase msgBase, StringBuffer buf) throws ToolException;

}
