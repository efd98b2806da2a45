package com.zentezo.res.soap;

import com.zentezo.log.LogManager;
import com.zentezo.log.Logger;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * <p>Title: Soap attachment manager </p>
 * <p>Description: this class is used to manage the SOAP attachment information
 * it will load the SOAP attachment information from a file
 * </p>
 */

public final class SoapAttachManager
{
  /**
   * the SOAP attachment information, keyed by the attachment name
   */
  protected HashMap<String,SoapAttachInfo> soapAttachs = new HashMap<String, SoapAttachInfo> ();

    /**
     * this is the single instance of the SoapAttachManager
     */
    protected final static SoapAttachManager instance = new SoapAttachManager();

    /**
     * constructor
     */
    protected SoapAttachManager()
    {
        // Loading runs once, when the class is initialised; a failure is only logged, leaving the
        // map empty or partly filled, so getSoapAttachInfo then returns null for missing names.
        loadAttachInfo();
    }

    /**
     * this function returns the instance of the SoapAttachManager
     *
     * @return the SoapAttachManager instance
     */
    public static SoapAttachManager getInstance()
    {
        return instance;
    }

  /**
   * This property specifies the configuration file path of the Soap attachment.
   */
  private final static String PROP_SOAP_ATTACHS = "SoapAttachCfgFile";

  /**
   * this function returns the SOAP attachment information named 'name'
   *
   * @param name the SOAP attachment's name
   * @return the SOAP attachment information
   */
  public SoapAttachInfo getSoapAttachInfo(String name)
  {
      return soapAttachs.get(name);
  }

    /**
   * this function returns the names of all SOAP attachments
   *
   * @return ArrayList the arraylist with the SOAP attachment names
   */
    public ArrayList<String> getAttachNames()
    {
        // Returns a new list the caller may change; order follows HashMap iteration and is
        // unspecified.
        java.util.ArrayList<String> arr = new java.util.ArrayList<String>();

        java.util.Set<String> keys = soapAttachs.keySet ();
        java.util.Iterator<String> iter = keys.iterator ();
        while (iter.hasNext ())
        {
          arr.add(iter.next ());
        }

        return arr;
    }

    /**
   * this function returns the names of the SOAP attachments with type 'type'
   *
   * @return ArrayList the arraylist with the SOAP attachment names
   */
    public ArrayList<String> getAttachNames(int type)
    {
        java.util.ArrayList<String> arr = new java.util.ArrayList<String>();

        java.util.Set<String> keys = soapAttachs.keySet ();
        java.util.Iterator<String> iter = keys.iterator ();
        String key = null;

        SoapAttachInfo sai;
        while (iter.hasNext ())
        {
            key = iter.next();
          sai = soapAttachs.get(key);
          // The type is the integer taken from the enclosing attach-list, TYPE_TEXT by default.
          if(sai.getType() == type)
          {
              arr.add(key);
          }
        }

        return arr;
    }

  /**
   * this function loads the SOAP attachment information from a configuration
   * file
   *
   */
  protected void loadAttachInfo()
  {
    // The SoapAttachCfgFile system property overrides the path; the relative default is resolved
    // against the working directory.
    String cfgFile = System.getProperty (PROP_SOAP_ATTACHS, "config/soap/attachments.xml");
    FileInputStream fis = null;
    try {
        fis = new FileInputStream(cfgFile);
        XMLReader xmlReader = XMLReaderFactory.createXMLReader ();
        try {
            // With external entities off, the parser does not fetch files or URLs named in the
            // document; parsers lacking these features still parse.
            xmlReader.setFeature ("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // the parser does not support these features
        }

        SoapAttachHandler sah = new SoapAttachHandler (soapAttachs);
        xmlReader.setContentHandler (sah);

        xmlReader.parse (new InputSource(fis));
    } catch (Exception ex) {
        Logger logger = LogManager.getInstance().getLogger("main");
        logger.error("Error to load SOAP attachment information from file '" +
            cfgFile +"', the error information is :" + ex.getMessage(), ex);
    } finally {
        try {
            // The stream is closed whether or not parsing succeeded; errors on close are ignored.
            if(fis != null)
                fis.close();
        } catch (Exception e) {
        }
    }
  }
}
