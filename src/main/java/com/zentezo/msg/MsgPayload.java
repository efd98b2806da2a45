package com.zentezo.msg;

/**
 * MsgPayload
 */
public interface MsgPayload{

    /**
     * Get the payload message object.
     * @return message object.
     */
    public MsgBase getPayload();

    /**
     * Set the payload message object.
     * @param msgObj message object.
     */
    public void setPayload(MsgBase msgObj);

}
