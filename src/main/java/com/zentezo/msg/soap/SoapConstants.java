/*
 * Holds string constants for SOAP messages: the encoding, schema and envelope namespace URIs, the
 * envelope prefix and element names, and the local names of the SOAP value types; interface fields
 * are implicitly public, static and final.
 */
package com.zentezo.msg.soap;

public interface SoapConstants
{
    public static String QNAME_PREFIX_ENC = "enc";
    public static String ENC_TYPE_ARRAYTYPE = "arrayType";
    public static String SOAP_NS_URI_ENC = "http://schemas.xmlsoap.org/soap/encoding/";


    public static String SOAP_SCHEMA_URI = "http://www.w3.org/2001/XMLSchema";
    public static String SOAP_NAME_SPACE_URI = "http://schemas.xmlsoap.org/soap/envelope/";
    public static String SOAP_PREFIX = "SOAP-ENV";
    /**
     * SoapElement writes this before a namespace declaration, giving "xmlns:p=\"uri\"" for a
     * prefixed name and "xmlns=\"uri\"" for an unprefixed one.
     */
    public static String XML_NS = "xmlns";
    public static String SOAP_ENVELOPE = "Envelope";
    public static String SOAP_HEADER = "Header";
    public static String SOAP_BODY = "Body";

    //soap types
    public static String SHORT_LOCAL_NAME = "short";
    public static String INT_LOCAL_NAME = "integer";
    public static String LONG_LOCAL_NAME = "long";
    public static String FLOAT_LOCAL_NAME = "float";
    public static String DOUBLE_LOCAL_NAME = "double";
    public static String STRING_LOCAL_NAME = "string";
    public static String SEQUENCE_LOCAL_NAME = "sequence";
    public static String ARRAY_LOCAL_NAME = "array";
    public static String CDATA_LOCAL_NAME = "CDATA";
}
