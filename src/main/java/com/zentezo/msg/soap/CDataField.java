package com.zentezo.msg.soap;

import com.zentezo.msg.MsgField;
import com.zentezo.util.ToolException;

/**
 * The class represents one field of a CDATA matrix or sequence SOAP message node.<br>
 */
public class CDataField extends SoapMsgBase
{
    /**
     * default constructor of the message class
     */
    public CDataField()
    {
        this("");
    }

    /**
     * constructor of the message class
     *
     * @param name name of the message
     */
    public CDataField(String name)
    {
        super(name);
    }

    /**
     * Each verify variant rejects any field that is not a CDataField with a ToolException instead
     * of returning false.
     */
    public boolean verifyField(MsgField msgVerified) throws ToolException
    {
        if (!(msgVerified instanceof CDataField)){
            throw new ToolException("Message verify error: the field is not a CDataField message.");
        }

        // Delegates to the SOAP message verification, which compares the attachment lists.
        return verify((CDataField) msgVerified);
    }

    public boolean verifyPresentField(MsgField msgVerified) throws ToolException
    {
        if (!(msgVerified instanceof CDataField)){
            throw new ToolException("Message verify error: the field is not a CDataField message.");
        }

        // Same type check as verifyField, but only present fields are compared.
        return verifyPresent((CDataField) msgVerified);
    }

    public boolean verifySpecifiedField(MsgField msgVerified) throws ToolException
    {
        if (!(msgVerified instanceof CDataField)){
            throw new ToolException("Message verify error: the field is not a CDataField message.");
        }

        // Same type check as verifyField, but only specified fields are compared.
        return verifySpecified((CDataField) msgVerified);
    }
}
