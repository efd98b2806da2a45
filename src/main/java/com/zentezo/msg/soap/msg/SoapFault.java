/*
 * Holds the four parts of a SOAP fault (faultcode, faultstring, faultactor and detail) and
 * describes them through one static XmlTypeDesc built when the class loads. That descriptor names
 * the Fault element in the SOAP namespace and gives each part its element name, XML type, nillable
 * flag and Java class. The verify, verifySpecified and verifyPresent methods first run the base
 * class's check, then compare the three text fields with those of another SoapFault; detail takes
 * part only in setAllPresent and clone.
 */
package com.zentezo.msg.soap.msg;

import com.zentezo.msg.MsgBase;
import com.zentezo.msg.XmlElementDesc;
import com.zentezo.msg.XmlTypeDesc;
import com.zentezo.msg.soap.SoapConstants;
import com.zentezo.msg.soap.SoapMsgBase;
import com.zentezo.msg.soap.element.FaultDetail;
import com.zentezo.util.ToolException;

import javax.xml.namespace.QName;

/**
 * <p>Title: Soap Fault class</p>
 * This class specify a fault occurred in soap process. This message MUST be carried on the Soap Body parameter
 */

public class SoapFault extends SoapMsgBase {

    /**
     * Each field's descriptor name is its own name with a capital first letter, the same string
     * passed to setPresent and the doVerify calls and matching the get/set suffixes.
     */
    protected String faultcode;
    protected String faultstring;
    protected String faultactor;
    protected FaultDetail detail;

    /**
     * Shared by every instance and filled once by the static block below; getTypeDesc hands out
     * this same object.
     */
    private static XmlTypeDesc xmlTypeDesc;

    static {
        xmlTypeDesc = new XmlTypeDesc(SoapFault.class, true);
        xmlTypeDesc.setXmlName(new QName(SoapConstants.SOAP_NAME_SPACE_URI, "Fault", SoapConstants.SOAP_PREFIX));

        // One descriptor per element, added in the order the elements are declared: faultcode,
        // faultstring, faultactor, detail. SOAP 1.1 leaves these elements unqualified.
        XmlElementDesc elemField = new XmlElementDesc();
        // This field name is the key the presence and verify methods pass as a literal string, so
        // renaming it here means renaming it in those calls too.
        elemField.setFieldName("Faultcode");
        elemField.setXmlName(new QName("faultcode"));
        elemField.setXmlType(new QName(SoapConstants.SOAP_SCHEMA_URI, SoapConstants.STRING_LOCAL_NAME));
        elemField.setNillable(false); //对于xsd:element，如果在wsdl中的complexType是否被设置为"nillable:true"，
                                      //则SOAP消息中无此元素，否则必须有一个空的元素。
        elemField.setTypeClass(String.class);
        xmlTypeDesc.addFieldDesc(elemField);

        elemField = new XmlElementDesc();
        elemField.setFieldName("Faultstring");
        elemField.setXmlName(new QName("faultstring"));
        elemField.setXmlType(new QName(SoapConstants.SOAP_SCHEMA_URI, SoapConstants.STRING_LOCAL_NAME));
        elemField.setNillable(false); //对于xsd:element，如果在wsdl中的complexType是否被设置为"nillable:true"，
                                      //则SOAP消息中无此元素，否则必须有一个空的元素。
        elemField.setTypeClass(String.class);
        xmlTypeDesc.addFieldDesc(elemField);

        elemField = new XmlElementDesc();
        elemField.setFieldName("Faultactor");
        elemField.setXmlName(new QName("faultactor"));
        elemField.setXmlType(new QName(SoapConstants.SOAP_SCHEMA_URI, SoapConstants.STRING_LOCAL_NAME));
        elemField.setNillable(true); //对于xsd:element，如果在wsdl中的complexType是否被设置为"nillable:true"，
                                      //则SOAP消息中无此元素，否则必须有一个空的元素。
        elemField.setTypeClass(String.class);
        xmlTypeDesc.addFieldDesc(elemField);

        elemField = new XmlElementDesc();
        elemField.setFieldName("Detail");
        elemField.setXmlName(new QName("detail"));
        // Unlike the three text elements, detail is typed as a sequence and mapped to FaultDetail
        // rather than String.
        elemField.setXmlType(new QName(SoapConstants.SOAP_SCHEMA_URI, SoapConstants.SEQUENCE_LOCAL_NAME));
        elemField.setNillable(true); //对于xsd:element，如果在wsdl中的complexType是否被设置为"nillable:true"，
        //则SOAP消息中无此元素，否则必须有一个空的元素。
        elemField.setTypeClass(FaultDetail.class);
        xmlTypeDesc.addFieldDesc(elemField);
    }

    /**
     * Text fields start empty rather than null and detail starts null, so setAllPresent on a
     * default fault leaves the Detail flag untouched.
     */
    public SoapFault() {
        faultcode = "";
        faultstring = "";
        faultactor = "";
        detail = null;
    }

    /**
     * Values are stored as given, so null text fields are possible here, unlike with the default
     * constructor.
     */
    public SoapFault(String faultcode, String faultstring, String faultactor, FaultDetail detail) {
        this.faultcode = faultcode;
        this.faultstring = faultstring;
        this.faultactor = faultactor;
        this.detail = detail;
    }

    public void setFaultcode(String faultcode) { this.faultcode = faultcode; }

    public String getFaultcode() { return this.faultcode; }

    public void setFaultstring(String faultstring) { this.faultstring = faultstring; }

    public String getFaultstring() { return this.faultstring; }

    public void setFaultactor(String faultactor) { this.faultactor = faultactor; }

    public String getFaultactor() { return this.faultactor; }

    public void setDetail(FaultDetail detail) { this.detail = detail; }

    public FaultDetail getDetail() { return this.detail; }

    public static XmlTypeDesc getTypeDesc() { return xmlTypeDesc; }

    /**
     * Marks the three text fields, and the detail when this fault has one.
     */
    public void setAllPresent(boolean bPresent) {
        setPresent("Faultcode", bPresent);
        setPresent("Faultstring", bPresent);
        setPresent("Faultactor", bPresent);
        // With no detail, the Detail flag keeps whatever value it held before, even when bPresent
        // is false.
        if (detail != null) {
            setPresent("Detail", bPresent);
        }
    }

    public boolean verify(MsgBase msgVerified) throws ToolException {
        super.verify(msgVerified);
        // The cast throws ClassCastException if the argument is not a SoapFault, and it does so
        // only after the base check has already run.
        SoapFault fault = (SoapFault)msgVerified;
        doVerifyField("Faultcode", faultcode, fault, fault.faultcode);
        doVerifyField("Faultstring", faultstring, fault, fault.faultstring);
        doVerifyField("Faultactor", faultactor, fault, fault.faultactor);
        return true;
    }

    public boolean verifySpecified(MsgBase msgVerified) throws ToolException {
        super.verifySpecified(msgVerified);
        SoapFault fault = (SoapFault)msgVerified;
        doVerifySpecifiedField("Faultcode", faultcode, fault, fault.faultcode);
        doVerifySpecifiedField("Faultstring", faultstring, fault, fault.faultstring);
        doVerifySpecifiedField("Faultactor", faultactor, fault, fault.faultactor);
        return true;
    }

    public boolean verifyPresent(MsgBase msgVerified) throws ToolException {
        super.verifyPresent(msgVerified);
        SoapFault fault = (SoapFault)msgVerified;
        doVerifyPresentField("Faultcode", faultcode, fault, fault.faultcode);
        doVerifyPresentField("Faultstring", faultstring, fault, fault.faultstring);
        doVerifyPresentField("Faultactor", faultactor, fault, fault.faultactor);
        return true;
    }

    /**
     * Make a deep copy of this object.
     * @return Object
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // The string fields can be shared because String is immutable; detail is cloned only when
        // set, since calling clone on a null reference would throw NullPointerException.
        SoapFault obj = (SoapFault)super.clone();
        if (detail != null) {
            obj.detail = (FaultDetail)detail.clone();
        }
        return obj;
    }
}
