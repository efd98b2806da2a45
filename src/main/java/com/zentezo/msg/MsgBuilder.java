/*
 * Reads message templates once, while the class is initialised, and keeps one prototype message
 * per protocol and message name. The system property MsgTemplates names a properties file whose
 * keys are protocol names and whose values are template file paths. Each template file is read
 * line by line: directive lines set the codec, the creator and a byte-conversion flag, and each
 * bracketed section's text is decoded into a message. Load errors are logged, not thrown. buildMsg
 * hands out clones, while buildDefaultMsg returns the stored prototype itself.
 */
package com.zentezo.msg;

import com.zentezo.log.LogManager;
import com.zentezo.util.ByteArray;
import com.zentezo.util.ToolException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MsgBuilder类
 *
 */
public final class MsgBuilder
{
  public static final String PROP_MSG_TEMPLATES = "MsgTemplates";
  /**
   * Keys are the upper-cased protocol, a colon, then the message name as decoded. For example,
   * protocol "abc" and name "Req" give "ABC:Req".
   */
  protected Hashtable<String, MsgBase> msgMaps = new Hashtable<String, MsgBase>();
  /**
   * Built during class initialisation, so the templates are read as soon as the class is first
   * used.
   */
  private static final MsgBuilder instance = new MsgBuilder();
  // no initializer: it would run after the singleton's constructor and reset the flag
  protected static boolean isReady;

  /**
   * MsgBuilder类
   */
  private MsgBuilder()
  {
    readMsgTemplates(System.getProperty(PROP_MSG_TEMPLATES));
    // Set even when loading failed, because read errors are only logged.
    isReady = true;
  }

  /**
   * 原型: public static MsgBuilder getInstance()
   */
  public static MsgBuilder getInstance()
  {
    return instance;
  }

  /**
   * 原型: public static boolean isReady()
   */
  public static boolean isReady()
  {
    return isReady;
  }

  /**
   * 原型: public synchronized MsgBase buildMsg(String protocol, String name) throws Exception
   */
  public synchronized MsgBase buildMsg(String protocol, String name) throws Exception
  {
    // Only the protocol is upper-cased, so the protocol match ignores case but the name match
    // doesn't. A null protocol throws NullPointerException.
    MsgBase msgObj = msgMaps.get(protocol.toUpperCase() + ":" + name);
    if(msgObj==null)
      return null;

    // Returns the result of the message's clone, so the stored prototype itself isn't handed out.
    return (MsgBase)msgObj.clone();
  }

  /**
   * 原型: public MsgBase buildDefaultMsg(String protocol, String name)
   */
  public MsgBase buildDefaultMsg(String protocol, String name)
  {
    // Returns the stored prototype itself, so changes made to it show up in every later build for
    // that key.
    return msgMaps.get(protocol.toUpperCase() + ":" + name);
  }

  /**
   * 原型: protected void readMsgTemplates(String template)
   */
  protected void readMsgTemplates(String template)
  {
    // With no property set, nothing is loaded and every build returns null.
    if(template==null || template.length()==0)
      return;

    FileInputStream fr = null;
    Properties props = new Properties();
    try
    {
      fr = new FileInputStream(template);
      props.load(fr);

      String name = null;
      Enumeration<?> keys = props.keys();
      while(keys.hasMoreElements())
      {
        name = (String)keys.nextElement();
        // Each key is a protocol and its value is the path of that protocol's template file.
        // Properties enumerate in no fixed order.
        readMsgTemplate(name, props.getProperty(name));
      }
    }
    catch(FileNotFoundException fnfe)
    {
      LogManager.getInstance().getLogger("main").error("Can't find the message templates file: " + template, fnfe);
    }
    catch(IOException ie)
    {
      LogManager.getInstance().getLogger("main").error("Loads properties from message templates file error: " + ie.getMessage(), ie);
    }
    finally
    {
      if(fr!=null)
      {
        try
        {
          fr.close();
        }
        catch(IOException ie)
        {
          LogManager.getInstance().getLogger("main").warning("Error to close message templates file " + template);
        }
      }
    }
  }

  /**
   * 原型: protected void readMsgTemplate(String protocol, String template)
   */
  protected void readMsgTemplate(String protocol, String template)
  {
    if(template==null || template.length()==0)
      return;

    FileReader fr = null;
    BufferedReader br = null;

    String aLine = null;
    String tmp = null;

    MsgCodec msgCodec = null;
    MsgCreator msgCreator = null;

    boolean needConvertToByte = false;

    StringBuffer sbMsg = new StringBuffer();
    ClassLoader classLoader = ClassLoader.getSystemClassLoader();

    // Matches a whole line such as "[Req]", with no whitespace inside the brackets.
    Pattern patternBlock = Pattern.compile("\\[(\\S*)\\]");
    // The first group is greedy, so the line splits at its last '='. For example,
    // "__CODEC__=a.b.C" gives "a.b.C" as group 2.
    Pattern patternProp = Pattern.compile("([\\s|\\S]+)=([\\s|\\S]+)");
    Matcher m = null;

    boolean seeSection = false;
    try
    {
      fr = new FileReader(template);
      br = new BufferedReader(fr);
      while((aLine=br.readLine())!=null)
      {

        tmp = aLine.trim();
        if(tmp.startsWith("#") || tmp.length()==0)
          continue;

        // The codec class is loaded by name and built with its no-argument constructor. Codec and
        // creator are linked whichever of the two directives comes first.
        if(tmp.startsWith("__CODEC__"))
        {
          m = patternProp.matcher(tmp);
          if(m.matches())
          {
            tmp = m.group(2).trim();
            Class<?> c = classLoader.loadClass(tmp);
            Object o = c.newInstance();
            if(o instanceof MsgCodec)
            {
              msgCodec = (MsgCodec)o;
              if(msgCreator!=null)
                msgCodec.setMsgCreator(msgCreator);
            }
          }

          continue;
        }

        if(tmp.startsWith("__CREATOR__"))
        {
          m = patternProp.matcher(tmp);
          if(m.matches())
          {
            tmp = m.group(2).trim();
            Class<?> c = classLoader.loadClass(tmp);
            // If several methods are named getInstance, the last one found is used. It is invoked
            // with no target and no arguments, as a static factory; without one, the no-argument
            // constructor is used.
            Method[] methods = c.getMethods();
            Method method = null;
            for(int i=0; i<methods.length; i++)
            {
              if(methods[i].getName().equals("getInstance"))
                method = methods[i];
            }

            Object o = null;
            if(method==null)
              o = c.newInstance();
            else
              o = method.invoke(null);

            if(o instanceof MsgCreator)
            {
              msgCreator = (MsgCreator)o;
              if(msgCodec!=null)
                msgCodec.setMsgCreator(msgCreator);
            }
          }

          continue;
        }

        // The flag applies to the next section decoded and is reset to false after each decode.
        if(tmp.startsWith("__NEED_CONVERT_TO_BYTE__"))
        {
          m = patternProp.matcher(tmp);
          if(m.matches())
          {
            tmp = m.group(2).trim();
            if(tmp.equalsIgnoreCase("true"))
              needConvertToByte = true;
            else
              needConvertToByte = false;
          }

          continue;
        }

        // A header ends the previous section: the buffered text, with a closing line break added,
        // is decoded. The header line itself is never buffered, and text before the first header
        // is decoded as a section too.
        if(tmp.startsWith("["))
        {
          m = patternBlock.matcher(tmp);
          if(m.matches())
          {
            seeSection = true;
            if(sbMsg.length()>0)
            {
              sbMsg.append("\r\n");
              decodeMsg(protocol, msgCodec, needConvertToByte, sbMsg);
              needConvertToByte = false;
            }
          }

          continue;
        }

        // The buffer is cleared on the first body line after a header, not at the header itself.
        if(seeSection)
        {
          sbMsg.delete(0, sbMsg.length());
          seeSection = false;
        }

        // The untrimmed line is kept, so indentation inside a section reaches the codec unchanged.
        sbMsg.append(aLine);
        sbMsg.append("\r\n");
      }
    }
    catch(InstantiationException ie)
    {
      LogManager.getInstance().getLogger("main").error("Create Instance error: " + ie.getMessage(), ie);
    }
    catch(IllegalAccessException iae)
    {
      LogManager.getInstance().getLogger("main").error("Create Instance error: " + iae.getMessage(), iae);
    }
    catch(ClassNotFoundException cnfe)
    {
      LogManager.getInstance().getLogger("main").error("Class not found: " + cnfe.getMessage(), cnfe);
    }
    catch(FileNotFoundException fnfe)
    {
      LogManager.getInstance().getLogger("main").error("Can't find the message templates file: " + template, fnfe);
    }
    catch(IOException ie)
    {
      LogManager.getInstance().getLogger("main").error("Loads properties from message templates file error: " + ie.getMessage(), ie);
    }
    catch(Exception ex)
    {
      LogManager.getInstance().getLogger("main").error("Loads properties from message templates file error: " + ex.getMessage(), ex);
    }
    finally
    {
      if(br!=null)
      {
        try
        {
          br.close();
        }
        catch(IOException ie)
        {
          LogManager.getInstance().getLogger("main").warning("Error to close message templates file " + template);
        }
      }
    }

    // Decodes the last section once the file is closed. This also runs after an exception, with
    // whatever was buffered up to that point.
    if(sbMsg.length()>0)
    {
      sbMsg.append("\r\n");
      decodeMsg(protocol, msgCodec, needConvertToByte, sbMsg);
      needConvertToByte = false;
    }
  }

  /**
   * 原型: protected void decodeMsg(String protocol, MsgCodec msgCodec, boolean needConvertToByte, StringBuffer sbMsg)
   */
  protected void decodeMsg(String protocol, MsgCodec msgCodec, boolean needConvertToByte, StringBuffer sbMsg)
  {
    // Without a codec, the section is logged and skipped.
    if(msgCodec==null)
    {
      LogManager.getInstance().getLogger("main").error("Decode error: the message codec is null");
      return;
    }

    MsgBase msgObj = null;
    try
    {
      // With the flag set, the text is parsed by ByteArray.parse; otherwise its bytes are taken in
      // the platform's default charset. A later message with the same key replaces an earlier one.
      if(needConvertToByte)
      {
        msgObj = msgCodec.decode(ByteArray.parse(sbMsg.toString()));
        if(msgObj!=null)
          msgMaps.put(protocol.toUpperCase() + ":" + msgObj.getName(), msgObj);
      }
      else
      {
        msgObj = msgCodec.decode(sbMsg.toString().getBytes());
        if(msgObj!=null)
          msgMaps.put(protocol.toUpperCase() + ":" + msgObj.getName(), msgObj);
      }
    }
    catch(ToolException te)
    {
      LogManager.getInstance().getLogger("main").error("Message decodc error: " + te.getMessage(), te);
    }
  }

}
