package com.zentezo.res.soap;

import com.zentezo.util.GenHelper;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>Title: SoapAttachHandler </p>
 * <p>Description: This class is a SAX handler used for parsing SOAP attachment
 * configuration file</p>
 */

public final class SoapAttachHandler extends DefaultHandler
{
  /**
   * the properties information
   */
  protected HashMap<String,String> properties = new HashMap<String,String> ();

  /**
   * this member variable contains the SOAP attachment information, keyed by
   * the attachment name
   */
  protected HashMap<String,SoapAttachInfo> soapAttachs;

  /**
   * this member save current parsed SOAP attachment type
   */
  protected int curType = SoapAttachInfo.TYPE_TEXT;
  /**
   * this member save current parsed SOAP attachment path
   */
  protected String curPath = "";


  /**
   * constructor, this function initialize the SOAP attachment map.
   *
   * @param soapAttachs the map used to store the SOAP attachment
   * information
   */
  public SoapAttachHandler(HashMap<String,SoapAttachInfo> soapAttachs)
  {
    // The map is shared with the caller, so every attachment parsed here is written straight into
    // it.
    this.soapAttachs = soapAttachs;
  }

  /**
   * this is callback function called by SAX when the start of an element
   * is encountered
   *
   * @param uri the namespace of the element
   * @param localName the local name (without prefix), or
   * the empty string if Namespace processing is not being performed
   * @param qName the qualified name (with prefix), or the
   * empty string if qualified names are not available
   * @param attributes the attributes attached to the element. If
   * there are no attributes, it shall be an empty Attributes object
   */
  public void startElement (String uri, String localName, String qName,
                            Attributes attributes) throws SAXException
  {
    int i;
    String aName;
    int alen = attributes.getLength ();

    if (localName.equals ("attach"))
    {
        SoapAttachInfo sai = new SoapAttachInfo ();

        // An attach element takes its type and path from the enclosing attach-list; outside any
        // list they are TYPE_TEXT and "".
        sai.setPath (curPath);
        sai.setType (curType);

        for (i = 0; i < alen; i++)
        {
          aName = attributes.getLocalName (i);
          if (aName.equals ("name"))
          {
            // Placeholders are expanded using only the properties declared so far, so a property
            // element placed after this attach is not yet visible.
            sai.setName (GenHelper.getValues(attributes.getValue (i),properties));
          }
          else if (aName.equals ("filename"))
          {
            sai.setFileName (GenHelper.getValues(attributes.getValue (i),properties));
          }
        }
        // A later attach with the same name replaces the earlier entry; an attach without a name
        // attribute is stored under "".
        this.soapAttachs.put (sai.getName (), sai);
    }
    else if (localName.equals ("attach-list"))
    {
        for (i = 0; i < alen; i++)
        {
          aName = attributes.getLocalName (i);
          if (aName.equals ("type"))
          {
            String sType = GenHelper.getValues(attributes.getValue (i),properties);
            // A non-numeric type makes parseInt throw NumberFormatException, which ends the whole
            // parse.
            curType = Integer.parseInt (sType);
          }
          else if(aName.equals("path"))
          {
            curPath = GenHelper.getValues(attributes.getValue (i),properties);
          }
        }
    }
    else if (localName.equals ("property"))
    {
        // Property values are stored as written, without placeholder expansion.
        String propName = "";
        String propVal = "";

        for (i = 0; i < alen; i++)
        {
            aName = attributes.getLocalName (i);
            if (aName.equals ("name"))
                propName = attributes.getValue (i);
            else if (aName.equals ("value"))
                propVal = attributes.getValue (i);
        }
        if (propName.length () >= 0)
            properties.put (propName, propVal);
     }
  }

  /**
   * this is callback function called by SAX when the end of an element
   * is encountered
   *
   * @param uri the namespace of the element
   * @param localName the local name (without prefix), or
   * the empty string if Namespace processing is not being performed
   * @param qName the qualified name (with prefix), or the
   * empty string if qualified names are not available
   */
  public void endElement (String uri, String localName, String qName) throws SAXException
  {
    //if the end of element is the end of '/attch-list', then reset the
    //current handling type to 'TYPE_TEXT' and path value to '', which will
    //be used when handling the next '/attch-list' element
    if (localName.equals ("attach-list"))
    {
        curType = SoapAttachInfo.TYPE_TEXT;
        curPath = "";
    }
  }
}
