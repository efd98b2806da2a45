/*
 * Collects the string constants used to build HTTP and SOAP messages: protocol name and version,
 * request methods, header names, multipart content types, MIME boundary parts, and status codes
 * paired with reason phrases by their numeric suffix. HttpMsgCreator checks for HTTP_PROTOCOL at
 * the start of a message to tell a response from a request.
 */
package com.zentezo.msg.http;

/**
 * Define the constant variables within the HTTP application relative to SOAP.
 */

public interface HttpConstants {

	public static final String HTTP_PROTOCOL = "HTTP";
	public static final String HTTP_VERSION = "1.0";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";
	public static final String HEADER_HOST = "Host";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_CONTENT_LENGTH = "Content-Length";
	public static final String HEADER_SOAP_ACTION = "SOAPAction";
        public static final String HEADER_CONTENT_ID = "Content-ID";
	public static final String HEADER_CONTENT_LOCATION = "Content-Location";
	public static final String HEADER_TRANS_ENCODING = "Content-Transfer-Encoding";
	public static final String HEADER_CONNECTION = "Connection";
        public static final String CONNECTION_CLOSE = "close";
	public static final String CONTENT_TYPE_MIXED = "multipart/mixed";
	public static final String CONTENT_TYPE_RELATED = "multipart/related";

		
	/**
	 * In a MIME multipart body each boundary line is "--" followed by the boundary string, and the
	 * closing boundary also ends with "--".
	 */
	public static final String MMSC_BOUNDARY_START = "--"; 
	public static final String MMSC_BOUNDARY_END = "--";		
	public static final String MMSC_PART_BOUNDARY = "ATP_PART_BOUNDARY"; 
	public static final String MMSC_ATTACH_BOUNDARY = "ATP_ATTACHMENT_BOUNDARY";

	/**
	 * The preamble ends with two CRLFs, so one blank line follows it before the first boundary
	 * line.
	 */
	public static final String MMSC_BODY_START = "This is a multi-part message in MIME format\r\n\r\n";	                   
                                              
	
	/**
	 * These are parameter names used in a multipart Content-Type header, e.g. multipart/related;
	 * boundary=...; start=...; type=...
	 */
	public static final String ATTR_BOUNDARY = "boundary";
	public static final String ATTR_START = "start";
	public static final String ATTR_TYPE = "type";
	
	public static final String STATUS_100 = "100";
	public static final String STATUS_200 = "200";
	public static final String STATUS_400 = "400";
	public static final String STATUS_401 = "401";
	public static final String REASON_200 = "OK";
	public static final String REASON_400 = "Fail";
	public static final String REASON_401 = "Error";
	
	
	
}
