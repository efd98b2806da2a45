package com.zentezo.msg.soap;

import com.zentezo.msg.FieldMsgBase;
import com.zentezo.msg.MsgBase;
import com.zentezo.msg.soap.element.SoapAttachment;
import com.zentezo.res.soap.SoapAttachInfo;
import com.zentezo.res.soap.SoapAttachManager;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The class represents one SOAP message.<br>
 */
public class SoapMsgBase extends FieldMsgBase
{
    /**
     * sequence number of the message
     */
    protected int sequenceNum = 0;
    /**
     * the list of attachment messages
     */
    protected ArrayList<SoapAttachment> attachList = new ArrayList<SoapAttachment>();
    /**
     * namespace prefix for the soap message
     */
    protected String soapPrefix = "";

    /**
     * default constructor of the SOAP message class
     */
    public SoapMsgBase()
    {
        this("SOAP_MESSAGE");
    }

    /**
     * constructor of the SOAP message class
     *
     * @param name name of the SOAP message
     */
    public SoapMsgBase(String name)
    {
        super(name);
    }

    /**
     * Returns the soap action of the SOAP message.
     *
     * @return the soap action of the SOAP message.
     */
    public String getSoapAction()
    {
        // Returns an empty action by default.
        return "";
    }

    /**
     * Add an attachment to a soap message.
     *
     * @param attach the added attachment
     */
    public void addAttachment(SoapAttachment attach)
    {
        if (attach == null){
            return;
        }

        // An attachment is not added twice; contains() relies on the attachment's equals().
        if (!attachList.contains(attach)){
            attachList.add(attach);
        }
    }

    /**
     * Add a predefined attachment to a soap message and read the content from the attachment file.
     *
     * @param attachName the added attachment in the config file
     * @throws ToolException
     *         the exception throw when add the attachment error.
     */
    public void addAttachment(String attachName) throws ToolException
    {
        // The attachment must be defined in SoapAttachManager, otherwise a ToolException is
        // thrown.
        SoapAttachInfo sai = SoapAttachManager.getInstance().getSoapAttachInfo(attachName);
        if (sai == null){
            throw new ToolException("SOAP add attachment error: can't find the soap attachment '" + attachName + "'");
        }

        FileInputStream fis = null;

        // The file path is the configured directory, a "/", then the file name.
        String attachFile = sai.getPath()+"/"+sai.getFileName();
        try
        {
            fis = new FileInputStream(attachFile);
            byte[] bytes = new byte[1024];
            int len = 0;

            SoapAttachment attach = new SoapAttachment();
            // The file name serves as both the Content-ID and the Content-Location.
            attach.setContentID(sai.getFileName());
            attach.setContentLocation(sai.getFileName());
            attach.setContentType(SoapAttachInfo.getContentType(sai.getType(), sai.getFileName()));
            attach.setContentEncoding("8bit");
            ByteArray baContents = attach.getContents();
            // Reads in 1024-byte chunks and appends only the bytes read; read() returns -1 at end
            // of file.
            while((len = fis.read(bytes, 0, bytes.length)) != -1){
                baContents.append(bytes, 0, len);
            }
            // The attachment is added only after the whole file has been read, so a read error
            // adds nothing.
            addAttachment(attach);
        }
        catch(FileNotFoundException ffe){
            throw new ToolException("SOAP add attachment error: can't find the attachment file '" + attachFile + "'");
        }
        catch(IOException ioe){
            throw new ToolException("SOAP add attachment error: " + ioe.getMessage());
        }
        finally{
            // Close failures are ignored so they do not replace an exception thrown in the try
            // block.
            try
            {
                if (fis != null){
                   fis.close();
                }
            }
            catch(IOException ioe){
                //do nothing
            }
        }
    }

    /**
     * Remove an attachment from a soap message.
     *
     * @param attach the removed attachment
     */
    public void removeAttachment(SoapAttachment attach)
    {
        if (attach == null){
            return;
        }

        // Nothing changes if the attachment is not in the list.
        attachList.remove(attach);
    }

    /**
     * Remove all the attachments from a soap message.
     */
    public void removeAllAttachments()
    {
        attachList.clear();
    }

    /**
     * Returns all the attachments of a soap message.
     *
     * @return  all the attachments of a soap message
     */
    public ArrayList<SoapAttachment> getAttachments()
    {
        // The live list is returned, so changes through it affect this message.
        return attachList;
    }

    /**
     * set the namespace prefix for the soap message
     *
     * @param soapPrefix namespace prefix for the soap message
     */
    public void setSoapPrefix(String soapPrefix)
    {
        this.soapPrefix = soapPrefix;
    }

    /**
     * get the namespace prefix for the soap message
     *
     * @return the namespace prefix for the soap message
     */
    public String getSoapPrefix()
    {
        return soapPrefix;
    }

    /**
     * Verifies with the specified SOAP message.All message fields must be verified
     * even if it is not specified in the verifySpecifiedFields list.
     *
     * @param msgVerified the SOAP message to be verified with.
     * @return true if the messages are equals, otherwise false
     * @throws ToolException
     *         the exception warp the other exception when verifying the SOAP message.
     */
    public boolean verify(MsgBase msgVerified) throws ToolException
    {
        // The same instance always verifies as true, before the null and type checks.
        if (this == msgVerified){
            return true;
        }

        if (msgVerified == null){
            throw new ToolException("Message verify error: the message to be verified is null");
        }

        if (!(msgVerified instanceof SoapMsgBase)){
            throw new ToolException("Message verify error: the message to be verified is not a SOAP message.");
        }

        SoapMsgBase soapMsg = (SoapMsgBase)msgVerified;
        // A different attachment count throws a ToolException instead of returning false.
        if (attachList.size() != soapMsg.attachList.size()){
            throw new ToolException("Message verify error: the expected SOAP attachment number is '" + attachList.size() + "' in the SOAP message '" + getName() + "', but the real attachment number is '" + soapMsg.attachList.size() + "'");
        }

        // Attachments are matched by position, so the same attachments in a different order do not
        // match.
        for(int i = 0; i < attachList.size(); i++)
        {
            // The result of verifyField is ignored, so only exceptions make verification fail;
            // otherwise this returns true.
            attachList.get(i).verifyField(soapMsg.attachList.get(i));
        }

        return true;
    }

    /**
     * Verifies with the specified SOAP message.All specified fields must be verified
     * besides the message fields are all to be verified.
     *
     * @param msgVerified the SOAP message to be verified with.
     * @return true if the specified fields are equal, otherwise false
     * @throws ToolException
     *         the exception warp the other exception when verifying the SOAP message.
     */
    public boolean verifySpecified(MsgBase msgVerified) throws ToolException
    {
        if (this == msgVerified){
            return true;
        }

        if (msgVerified == null){
            throw new ToolException("Message verify error: the message to be verified is null");
        }

        if (!(msgVerified instanceof SoapMsgBase)){
            throw new ToolException("Message verify error: the message to be verified is not a SOAP message.");
        }

        SoapMsgBase soapMsg = (SoapMsgBase)msgVerified;
        if (attachList.size() != soapMsg.attachList.size()){
            throw new ToolException("Message verify error: the expected SOAP attachment number is '" + attachList.size() + "' in the SOAP message '" + getName() + "', but the real attachment number is '" + soapMsg.attachList.size() + "'");
        }

        for(int i = 0; i < attachList.size(); i++)
        {
            // As in verify(), only exceptions from the attachment check make this fail.
            attachList.get(i).verifySpecifiedField(soapMsg.attachList.get(i));
        }

        return true;
    }

    /**
     * Verifies with the specified SOAP message.All present fields must be verified
     * besides the message fields are all to be verified.
     *
     * @param msgVerified the SOAP message to be verified with.
     * @return true if the present fields are equal, otherwise false
     * @throws ToolException
     *         the exception warp the other exception when verifying the SOAP messages.
     */
    public boolean verifyPresent(MsgBase msgVerified) throws ToolException
    {
        if (this == msgVerified){
            return true;
        }

        if (msgVerified == null){
            throw new ToolException("Message verify error: the message to be verified is null");
        }

        if (!(msgVerified instanceof SoapMsgBase)){
            throw new ToolException("Message verify error: the message to be verified is not a SOAP message.");
        }

        SoapMsgBase soapMsg = (SoapMsgBase)msgVerified;
        if (attachList.size() != soapMsg.attachList.size()){
            throw new ToolException("Message verify error: the expected SOAP attachment number is '" + attachList.size() + "' in the SOAP message '" + getName() + "', but the real attachment number is '" + soapMsg.attachList.size() + "'");
        }

        for(int i = 0; i < attachList.size(); i++)
        {
            // As in verify(), only exceptions from the attachment check make this fail.
            attachList.get(i).verifyPresentField(soapMsg.attachList.get(i));
        }

        return true;
    }

    /**
     * Returns a deep copy of the message.
     *
     * return the message copy
     */
    public Object clone() throws CloneNotSupportedException
    {
        SoapMsgBase msg =  (SoapMsgBase)super.clone();

        // Attachments are cloned one by one, so the copy does not share its attachment list.
        msg.attachList = new ArrayList<SoapAttachment>();
        for(int i = 0; i < attachList.size(); i++)
        {
            msg.attachList.add((SoapAttachment) attachList.get(i).clone());
        }

        return msg;
    }

    /**
     * Returns the transaction id of the soap message.
     *
     * @return the transaction id of the soap message.
     */
    public String getTransactionID()
    {
        // Returns "1" for every message.
        return "1";
    }

    /**
     * Marks the transaction id for verification; the given value is not stored.
     *
     * @param transactionID the transaction id of the soap message
     */
    public void setTransactionID(String transactionID)
    {
        // The transactionID argument is not stored; only the verify flag for "TransactionID" is
        // set.
        setVerify("TransactionID", true);
    }

    /**
     * Returns the sequence number of the soap message.
     *
     * @return the sequence number of the soap message.
     */
    public int getSequenceNumber()
    {
        return sequenceNum;
    }

    /**
     * Sets the sequence number of the soap message.
     *
     * @param sequenceNum the sequence number of the soap message.
     */
    public void setSequenceNumber(int sequenceNum)
    {
        this.sequenceNum = sequenceNum;
    }
}
