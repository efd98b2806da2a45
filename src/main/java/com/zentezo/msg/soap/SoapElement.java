package com.zentezo.msg.soap;

import com.zentezo.Constants;
import com.zentezo.util.ByteArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 *  The class represents a parsed SOAP element. It is used in SOAP message parsing and constructing.<br>
 */
public class SoapElement implements Cloneable
{
    /**
     * the xml name of the SOAP element
     */
    protected QName xmlName;
    /**
     * the attributes of the SOAP element
     */
    protected HashMap<QName, String> attrs;
    /**
     * the text node of the SOAP element
     */
    protected String textNode = "";
    /**
     * the child elements of the SOAP element
     */
    protected ArrayList<SoapElement> childElement = new ArrayList<SoapElement>();
    /**
     * the parent element of the SOAP element
     */
    protected SoapElement parent = null;

    /**
     * The attribute map is kept by reference and may be null; toXml, format and clone skip
     * attributes when it is null.
     */
    public SoapElement(QName xmlName, HashMap<QName, String> attrs)
    {
        this.xmlName = xmlName;
        this.attrs = attrs;
    }

    /**
     * Sets the xml name of the SOAP element.
     *
     * @param xmlName the xml name of the SOAP element
     */
    public void setXmlName(QName xmlName)
    {
        this.xmlName = xmlName;
    }

    /**
     * Returns the xml name of the SOAP element.
     *
     * @return the xml name of the SOAP element
     */
    public QName getXmlName()
    {
        return xmlName;
    }

    /**
     * Sets the attributes of the SOAP element.
     *
     * @param attrs the attributes of the SOAP element
     */
    public void setAttributes(HashMap<QName, String> attrs)
    {
        this.attrs = attrs;
    }

    /**
     * Returns the attributes of the SOAP element.
     *
     * @return the attributes of the SOAP element
     */
    public HashMap<QName, String> getAttributes()
    {
        return attrs;
    }

    /**
     * Sets the text node of the SOAP element.
     *
     * @param textNode the text node of the SOAP element
     */
    public void setTextNode(String textNode)
    {
        this.textNode = textNode;
    }

    /**
     * Returns the text node of the SOAP element.
     *
     * @return the text node of the SOAP element
     */
    public String getTextNode()
    {
        return textNode;
    }

    /**
     * Sets the parent element of the SOAP element.
     *
     * @param parent the parent element of the SOAP element
     */
    public void setParent(SoapElement parent)
    {
        this.parent = parent;
    }

    /**
     * Returns the parent element of the SOAP element.
     *
     * @return the parent element of the SOAP element
     */
    public SoapElement getParent()
    {
        return parent;
    }

    /**
      * Returns the child SOAP element with the specified xml name
      *
      * @param xmlName the xml name of the SOAP element.
      * @return the child SOAP element with the specified xml name
      */
     public SoapElement getChildElement(QName xmlName)
     {
         int size = childElement.size();
         for(int i = 0; i < size; i++)
         {
             SoapElement se = childElement.get(i);
             // Only the first child with a matching name is returned; null is returned when no
             // child matches.
             if (se.getXmlName().equals(xmlName)){
                return se;
             }
         }

         return null;
     }

    /**
     * Returns the list of child SOAP elements.
     *
     * @return the list of child SOAP elements.
     */
    public ArrayList<SoapElement> getChildElements()
    {
        // The live list is returned, so children added through it get no parent set.
        return childElement;
    }

    /**
      * Add the child SOAP elements.
      *
      * @param se the child SOAP element
      */
     public void addChildElement(SoapElement se)
     {
         // A null child is ignored.
         if (se == null){
             return;
         }

         this.childElement.add(se);
         // The parent link decides whether toXml and format write a namespace declaration for the
         // child.
         se.setParent(this);
     }

    /**
      * Construct the XML string for the SOAP element
      *
      * @param baXml the result xml string
      */
     public void toXml(ByteArray baXml)
     {
         int size = childElement.size();

         String prefix = xmlName.getPrefix();
         SoapElement parent = getParent();
         baXml.append("<");
         // A child in the same namespace as its parent reuses the parent's declaration, so no
         // xmlns attribute is written.
         if ((parent != null) && parent.getXmlName().getNamespaceURI().equals(xmlName.getNamespaceURI())){
             if (prefix.length() != 0){
                 prefix += ":";
             }

             baXml.append(prefix);
             baXml.append(xmlName.getLocalPart());
         }
         else{
             // With a prefix, the declaration is written as xmlns:prefix, e.g. <soap:Body
             // xmlns:soap="uri".
             if (prefix.length() != 0){
                baXml.append(prefix);
                baXml.append(":");
                baXml.append(xmlName.getLocalPart());
                baXml.append(" ");
                baXml.append(SoapConstants.XML_NS);
                baXml.append(":");
                baXml.append(prefix);
                // From here on, prefix carries its colon so attributes and the closing tag can use
                // it directly.
                prefix += ":";
             }
             else{
                // Without a prefix, a default namespace declaration xmlns="uri" is written.
                baXml.append(prefix);
                baXml.append(xmlName.getLocalPart());
                baXml.append(" ");
                baXml.append(SoapConstants.XML_NS);
             }

            baXml.append("=\"");
            baXml.append(xmlName.getNamespaceURI());
            baXml.append("\"");
         }

         if (attrs != null){
             Set<QName> keys = attrs.keySet();
             Iterator<QName> iters = keys.iterator();
             // HashMap iteration order is unspecified, so attribute order in the output may vary.
             while (iters.hasNext()){
                 QName key = iters.next();
                 baXml.append(" ");
                 // Attributes in the element's namespace take the element's prefix; others use
                 // their own prefix, or none if it is empty.
                 if (key.getNamespaceURI().equals(xmlName.getNamespaceURI())){
                     baXml.append(prefix);
                 }
                 else{
                    String pr = key.getPrefix();
                    if (pr.length() > 0){
                        baXml.append(pr);
                        baXml.append(":");
                    }
                 }

                 baXml.append(key.getLocalPart());
                 baXml.append("=\"");
                 baXml.append(attrs.get(key));
                 baXml.append("\"");
             }
         }
         baXml.append(">");
         // Text is written as is, before the children, with no escaping.
         baXml.append(textNode);
         for(int i = 0; i < size; i++)
         {
             SoapElement se = childElement.get(i);
             se.toXml(baXml);
         }

         baXml.append("</");
         // prefix already ends with ":" when it is not empty, so the closing tag matches the
         // opening one.
         baXml.append(prefix);
         baXml.append(xmlName.getLocalPart());
         baXml.append(">");
         baXml.append(Constants.LINE_SEPARATOR);
     }

    /**
     * Appends the text format of the SOAP element and its children to the buffer for easy display.
     *
     * @param sbXml the buffer receiving the text format
     * @param sPrefix the prefix written before each line
     */
    public void format(StringBuffer sbXml, String sPrefix)
    {
        int size = childElement.size();

        String prefix = xmlName.getPrefix();
        SoapElement parent = getParent();
        String sName;
        // Mirrors toXml but writes "name = value" lines; the namespace line is written only when
        // it differs from the parent's.
        if ((parent != null) && parent.getXmlName().getNamespaceURI().equals(xmlName.getNamespaceURI())){
            if (prefix.length() != 0){
                prefix += ":";
            }

            sName = prefix + xmlName.getLocalPart();
        }
        else{
            sbXml.append(sPrefix);

            if (prefix.length() != 0){
                sName = prefix + ":" + xmlName.getLocalPart();
                sbXml.append(sName);
                sbXml.append(" {");
                sbXml.append(SoapConstants.XML_NS);
                sbXml.append(":");
                sbXml.append(prefix);
                prefix += ":";
            }
            else{
                sName = xmlName.getLocalPart();
                sbXml.append(sName);
                sbXml.append(" {");
                sbXml.append(SoapConstants.XML_NS);
            }

            sbXml.append(" = ");
            sbXml.append(xmlName.getNamespaceURI());
            sbXml.append("}");
            sbXml.append(Constants.LINE_SEPARATOR);
        }

        if (attrs != null){
            Set<QName> keys = attrs.keySet();
            Iterator<QName> iters = keys.iterator();
            while (iters.hasNext()){
                QName key = iters.next();
                sbXml.append(sPrefix);
                sbXml.append(sName);
                sbXml.append(" {");
                if (key.getNamespaceURI().equals(xmlName.getNamespaceURI())){
                    sbXml.append(prefix);
                }
                else{
                   String pr = key.getPrefix();
                   if (pr.length() > 0){
                       sbXml.append(pr);
                       sbXml.append(":");
                   }
                }

                sbXml.append(key.getLocalPart());
                sbXml.append(" = ");
                sbXml.append(attrs.get(key));
                sbXml.append("}");
                sbXml.append(Constants.LINE_SEPARATOR);
            }
        }

        sbXml.append(sPrefix);
        sbXml.append(sName);
        sbXml.append(" = ");
        sbXml.append(textNode);
        sbXml.append(Constants.LINE_SEPARATOR);

        for(int i = 0; i < size; i++)
        {
            SoapElement se = childElement.get(i);
            // Each child's lines are prefixed with the ancestor path, e.g. "Envelope->Body->".
            se.format(sbXml, sPrefix + sName + "->");
        }
    }

    /**
     * Becomes a deep copy of the SoapElement.
     *
     * return the SoapElement copy
     */
    public Object clone() throws CloneNotSupportedException
    {
        // The copy keeps the original's parent link; its cloned children are re-linked to the copy
        // below.
        SoapElement obj = (SoapElement)super.clone();

        // The name and every attribute key are rebuilt as new QName objects; attribute values are
        // strings and are shared.
        obj.xmlName = new QName(xmlName.getNamespaceURI(), xmlName.getLocalPart(), xmlName.getPrefix());
        if (attrs != null){
            Set<QName> keys = attrs.keySet();
            Iterator<QName> iters = keys.iterator();
            obj.attrs = new HashMap<QName, String>();
            while (iters.hasNext()){
                QName key = iters.next();
                QName keyCloned = new QName(key.getNamespaceURI(), key.getLocalPart(), key.getPrefix());
                obj.attrs.put(keyCloned, attrs.get(key));
            }
        }

        obj.childElement = new ArrayList<SoapElement>();
        for(int i = 0; i < childElement.size(); i++)
        {
            // Children are cloned recursively, so the whole subtree is copied.
            SoapElement child = (SoapElement)childElement.get(i).clone();
            child.setParent(obj);
            obj.childElement.add(child);
        }

        return obj;
    }
}
