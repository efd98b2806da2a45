package com.zentezo.res.soap;

import com.zentezo.msg.http.element.HttpContentType;
import com.zentezo.util.ToolException;

/**
 * <p>Title: SoapAttachInfo </p>
 * <p>Description This class contains the SOAP attachment information</p>
 */

public final class SoapAttachInfo
{
  /**
   * the SOAP attachment name
   */
  protected String name = "";

  /**
   * the SOAP attachment type
   */
  protected int type = TYPE_TEXT;

  /**
   * the SOAP attachment path
   */
  protected String path = "";

  /**
   * the SOAP attachment's filename
   */
  protected String fileName = "";

  /**
   * This static constat is used to indicate the image attachment type
   */
  public static final int TYPE_IMAGE_GIF = 0;
  /**
   * These integers are what a config attach-list type attribute holds and what getAttachNames(int)
   * compares against, so renumbering changes the meaning of existing config files.
   */
  public static final int TYPE_IMAGE_JPG = 1;
  public static final int TYPE_IMAGE_BMP = 2;
  public static final int TYPE_IMAGE_PNG = 3;
  public static final int TYPE_IMAGE_WBMP = 4;
  /**
   * This static constat is used to indicate the text attachment type
   */
  public static final int TYPE_TEXT = 5;

  /**
   * This static constat is used to indicate the audio attachment type
   */
  public static final int TYPE_AUDIO_AMR = 6;

    /**
     * This static constat is used to indicate the SMIL attachment type
     */
    public static final int TYPE_SMIL = 7;

  /**
   * this function sets the SOAP attachment name
   *
   *@param name the SOAP attachment name
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * this function returns the SOAP attachment name
   *
   * @return the SOAP attachment name
   */
  public String getName()
  {
    return name;
  }

  /**
   * this function set the SOAP attachment type
   *
   * @param type the SOAP attachment type
   */
  public void setType(int type)
  {
    this.type = type;
  }

  /**
   * this function returns the SOAP attachment type
   *
   * @return the SOAP attachment type
   */
  public int getType()
  {
    return type;
  }

  /**
   * this function set the SOAP attachment file path
   *
   * @param path the SOAP attachment file path
   */
  public void setPath(String path)
  {
    this.path = path;
  }

  /**
   * this function returns the SOAP attachment file path
   *
   * @return the SOAP attachment file path
   */
  public String getPath()
  {
    return path;
  }

  /**
   * this function set the SOAP attachment file name
   *
   * @param fileName the SOAP attachment file name
   */
  public void setFileName(String fileName)
  {
    this.fileName = fileName;
  }

  /**
   * this function returns the SOAP attachment file name
   *
   * @return the SOAP attachment file name
   */
  public String getFileName()
  {
    return fileName;
  }

  /**
   * this function builds the content type of a SOAP attachment from its
   * type and file name
   */
  public static String getContentType(int type, String fileName) throws ToolException
  {
    String contentType = "";
    int i;
    switch(type)
    {
        case TYPE_IMAGE_GIF:
        case TYPE_IMAGE_JPG:
        case TYPE_IMAGE_BMP:
        case TYPE_IMAGE_PNG:
        case TYPE_IMAGE_WBMP:
            // The extension is the text after the last dot and keeps its case, e.g. "logo.png"
            // gives "image/png; name=logo.png" and "A.JPG" gives "image/JPG; name=A.JPG".
            i = fileName.lastIndexOf('.');
            if(i == -1)
            {
                // A file name without any dot cannot supply an image subtype, so it is rejected.
                throw new ToolException ("Bad file extension for SOAP attachment file '" +
                                         fileName + "'");
            }
            String fileExt = fileName.substring(i+1);
            contentType = "image/"+fileExt+"; name=" + fileName;
            break;
        case TYPE_TEXT:
            // Text attachments are always labelled GB2312, whatever the file's actual encoding.
            contentType = "text/plain; charset=GB2312; name=" + fileName;
            break;
        case TYPE_AUDIO_AMR:
            contentType = "audio/amr; name=" + fileName;
            break;
        case TYPE_SMIL:
            contentType =  "application/smil; charset=UTF-8; name=" + fileName;
            break;
        default:
            // Any type outside 0 to 7 is rejected here.
            throw new ToolException ("Unknown SOAP attachment type '" +
                                     type + "' for SOAP attachment file '" +
                                     fileName + "'");

    }

    return contentType;

  }

    /**
     * this function maps a content type to a SOAP attachment type, 8 means
     * an unknown type
     */
    public static int parseContentType(String contentType)
    {
        HttpContentType ct = new HttpContentType();
        ct.decode(contentType);
        // Matching is by substring on the upper-cased type, so order matters: WBMP must be tested
        // before BMP because "WBMP" also contains "BMP".
        String mmtype = ct.getMMType().toUpperCase();

        if(mmtype.contains("GIF"))
        {
            return SoapAttachInfo.TYPE_IMAGE_GIF;
        }
        else if(mmtype.contains("WBMP"))
        {
            return SoapAttachInfo.TYPE_IMAGE_WBMP;
        }
        else if(mmtype.contains("BMP"))
        {
            return SoapAttachInfo.TYPE_IMAGE_BMP;
        }
        else if(mmtype.contains("JPG") || mmtype.contains("JPEG"))
        {
            return SoapAttachInfo.TYPE_IMAGE_JPG;
        }
        else if(mmtype.contains("PNG"))
        {
            return SoapAttachInfo.TYPE_IMAGE_PNG;
        }
        else if(mmtype.contains("TXT") || mmtype.contains("TEXT"))
        {
            return SoapAttachInfo.TYPE_TEXT;
        }
        else if(mmtype.contains("AMR"))
        {
            return SoapAttachInfo.TYPE_AUDIO_AMR;
        }
        else if(mmtype.contains("SMIL"))
        {
            return SoapAttachInfo.TYPE_SMIL;
        }
        // 8 is one past the highest defined type; getContentType rejects it.
        return 8;
    }
}
