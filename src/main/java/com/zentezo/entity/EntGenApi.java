/*
 * Converts an underscore-separated name into camel case, dropping empty segments and a final
 * "schema" segment and writing any "id" segment as "ID"; e.g. "order_id_schema" becomes "OrderID".
 */
package com.zentezo.entity;

public class EntGenApi {
	public static final String toJavaNames( String cbgType )
	{
		String[] sType = cbgType.split("_");
		StringBuilder sbType = new StringBuilder();
		for( int i = 0; i < sType.length; i++ )
		{
			String s = sType[i];
			if( s.length() == 0 || (s.equalsIgnoreCase("schema") && i == sType.length-1))
				continue;
			if( s.equalsIgnoreCase("ID"))
				sbType.append("ID");
			else
				sbType.append( s.substring(0, 1).toUpperCase() + s.substring(1) );
		}
		
		
		return sbType.toString();
	}
	
}
