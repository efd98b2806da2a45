package com.zentezo.entity;

/**
 * <p>
 * XML实体信息基类
 * 
 */

public class XmlEntityInfo implements EntityInfo {
	/** 数组编码名称－普通*/
	public static final String ENCNAME_ARRAY_NORMAL = "normal";
	/** 数组编码名称－XSD*/
	public static final String ENCNAME_ARRAY_SCHEMA = "schema";
	/** 数组编码名称－其它*/
	public static final String ENCNAME_ARRAY_OTHER = "other";
	/** 数组编码－普通*/
	public static final int ENCTYPE_ARRAY_NORMAL = 1;
	/** 数组编码－XSD*/
	public static final int ENCTYPE_ARRAY_SCHEMA = 2;
	/** 数组编码－其它*/
	public static final int ENCTYPE_ARRAY_OTHER = 0;
	
	/**数组编码类型*/
	private int arrayEncType;
	/**XML编码类型，可取XML几种常见的编码类型*/
	protected String encoding = DEF_ENCODING;
	/** 缺省编码，为空表示使用默认编码 */
	public final static String DEF_ENCODING = "";

	
	/** 对象的构造函数，使用默认的数组编码类型：普通型 */
	public XmlEntityInfo(){
		this(ENCTYPE_ARRAY_NORMAL);
	}
	
	/** 对象的构造函数
	 * @param arrayEncType 数组编码类型，可取数组编码类型常数量
	 * @see XmlEntityInfo#ENCTYPE_ARRAY_NORMAL
	 * @see XmlEntityInfo#ENCTYPE_ARRAY_SCHEMA
	 * @see XmlEntityInfo#ENCTYPE_ARRAY_OTHER
	 * */
	public XmlEntityInfo(int arrayEncType){
		// Any int is stored as given; only the String setter maps to the three known constants.
		this.arrayEncType = arrayEncType;
	}
	
	public int getArrayEncType(){
		return this.arrayEncType;
	}
	public void setArrayEncType(int arrayEncType){
		this.arrayEncType = arrayEncType;
	}
	
	/**设置数组编码格式
	 * @param typeName 数组编码格式，编码名称：
	 * normal(普通编码)、schema(XSD编码)或者其它
	 * @see XmlEntityInfo#ENCTYPE_ARRAY_NORMAL
	 * @see XmlEntityInfo#ENCTYPE_ARRAY_SCHEMA
	 * @see XmlEntityInfo#ENCTYPE_ARRAY_OTHER
	 * */
	public void setArrayEncType(String typeName){
		// Match ignores case; null or any unknown name maps to ENCTYPE_ARRAY_OTHER.
		if(ENCNAME_ARRAY_SCHEMA.equalsIgnoreCase(typeName))
			this.arrayEncType = ENCTYPE_ARRAY_SCHEMA;
		else if(ENCNAME_ARRAY_NORMAL.equalsIgnoreCase(typeName))
			this.arrayEncType = ENCTYPE_ARRAY_NORMAL;
		else
			this.arrayEncType = ENCTYPE_ARRAY_OTHER;
	}
	
	/**获取XML编码类型*/
	public String getEncoding(){
		return this.encoding;		
	}
	
	/**设置Xml编码格式
	 * @param encoding 编码的名称
	 */
	public void setEncoding(String encoding){
		this.encoding = encoding;
	}
	
	/**从实体信息对象中获取XML编码名称
	 * @param entityInfo 实体信息对象
	 * @return 字符串，实体的XML编码名称
	 */
	public static String getEncodingName(EntityInfo entityInfo)
	{
		// Any non-XmlEntityInfo, including null, yields DEF_ENCODING; getEncoding can still return
		// null if setEncoding(null) was called.
		if(entityInfo == null || !(entityInfo instanceof XmlEntityInfo))
			return DEF_ENCODING;
		
		return ((XmlEntityInfo)entityInfo).getEncoding();
	}
}
