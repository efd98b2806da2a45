/*
 * Reads test-environment resource data from a database: resource type codes, per-environment
 * attribute values with a fallback to per-type defaults, system variables and whole attribute
 * maps. Each lookup takes its environment from the current case's resource group name, borrows a
 * connection from ResConnectionPool, runs one or two fixed parameterized queries and closes
 * everything in finally. The name-only overloads chain getResType into the typed attribute lookup,
 * and the defValue overloads turn any ToolException into the supplied default. No state is kept
 * between calls.
 */
package com.zentezo.res;

import com.zentezo.log.LogManager;
import com.zentezo.testcase.CaseManager;
import com.zentezo.util.ToolException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public final class ResDbHandler {
	/**
	 * Joins environment resources to environments by env_id; DISTINCT collapses the many attribute
	 * rows of one resource into its type values.
	 */
	private static final String sqlResType = "SELECT DISTINCT res_type FROM tb_env_res,tb_sut_env " +
                                             "WHERE tb_env_res.env_id=tb_sut_env.env_id " +
                                             "AND res_name=? AND env_name=?";
	
	/**
	 * Selects one attribute of one typed resource within a named environment; getResAttribute
	 * binds the four parameters in exactly this order.
	 */
	private static final String sqlEnvRes = "SELECT attr_value FROM tb_env_res,tb_sut_env " +
											"WHERE tb_env_res.env_id=tb_sut_env.env_id " +
											"AND res_name=? AND res_type=? " +
											"AND attr_name=? AND env_name=?";
	
	/**
	 * Per-type defaults, limited to attributes whose attr_use_default column is the string '1';
	 * used as the fallback in getResAttribute and directly by getResAttrDefValue.
	 */
	private static final String sqlDefRes = "SELECT attr_default FROM tb_res_attribute " +
											"WHERE attr_use_default='1' " + 
											"AND res_type=? AND attr_name=?";
	
	/**
	 * The join column is envid on tb_sys_var but env_id on tb_sut_env.
	 */
	private static final String sqlSysVar = "SELECT value FROM tb_sys_var,tb_sut_env " +
											"WHERE tb_sut_env.env_id=tb_sys_var.envid " +
											"AND tb_sys_var.name=? AND tb_sut_env.env_name=?";
	
	/**
	 * The environment name is bound first here, unlike the other queries where the resource name
	 * comes first.
	 */
	private static final String sqlResAttrs = "SELECT attr_name,attr_value FROM tb_env_res,tb_sut_env " +
			                                  "WHERE tb_env_res.env_id=tb_sut_env.env_id AND tb_sut_env.env_name=? " +
			                                  "AND res_name=?";
	
	/**
	 * Returns the type code of resName in the current environment, or -1 when no row matches. If
	 * several distinct type values exist, the loop keeps the last one read, so the result then
	 * depends on row order.
	 */
	public static final int getResType(String resName) throws ToolException {
		int resType = -1;
		PreparedStatement pstmResType = null;
		ResultSet rsResType = null;
		String envName = CaseManager.getInstance().getCaseInfo().getResourceGroupName();
		// An empty resource group name selects the environment named DEF_ENV_NAME.
		if(envName.length() == 0) {
			envName = ResConstants.DEF_ENV_NAME;
		}
		
		Connection resDbCon = ResConnectionPool.getInstance().getConnection();
		// A null connection is reported as ToolException before the try block, so the finally
		// block below never has to handle a null connection.
		if(resDbCon == null) {
			throw new ToolException("Error to get resource DB connection from connectioni pool");
		}
		
		try {
			pstmResType = resDbCon.prepareStatement(sqlResType);
			pstmResType.setString(1,resName);
			pstmResType.setString(2,envName);
			rsResType = pstmResType.executeQuery();
			while(rsResType.next()) {
				resType = rsResType.getInt(1);
			}
			return resType;
		}
		catch(SQLException ex) {
			throw new ToolException("Error to query resource type for resource '" + resName + 
									"' in test environment '" + envName + "':" + ex.getMessage());
		}
		finally {
			// Close failures of the statement and result set are swallowed and only a failed
			// connection close is logged, so none of them replace the returned value or the
			// exception already being thrown.
			if(pstmResType != null) {
				try {
					pstmResType.close();
				}
				catch(SQLException ex) {}
			}
			
			if(rsResType != null) {
				try {
					rsResType.close();
				}
				catch(SQLException ex) {}
			}
			
			try {
				resDbCon.close();
			}
			catch(SQLException ex) {
				LogManager.getInstance().getLogger("main").warning(
						"Error to free DB connection to pool: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Looks up attrName for a resource of the given type in the current environment, then falls
	 * back to the type's flagged default. Example: no environment row, and tb_res_attribute has
	 * attr_use_default '1' with default ' 8080 ', so the result is "8080". Throws ToolException
	 * when neither query yields a non-null value.
	 */
	public static final String getResAttribute(int resType,String resName,
			                                   String attrName) throws ToolException {
		String attrValue = null;
		PreparedStatement pstmEnvRes = null;
		ResultSet rsEnvRes = null;
		PreparedStatement pstmDefRes = null;
		ResultSet rsDefRes = null;
		
		// Get current test environment group name, if not set, use default.
		String envName = CaseManager.getInstance().getCaseInfo().getResourceGroupName();
		if(envName.length() == 0) {
			envName = ResConstants.DEF_ENV_NAME;
		}
		
		Connection resDbCon = ResConnectionPool.getInstance().getConnection();
		if(resDbCon == null) {
			throw new ToolException("Error to get resource DB connection from connectioni pool");
		}
		
		try {
			pstmEnvRes = resDbCon.prepareStatement(sqlEnvRes);
			pstmEnvRes.setString(1,resName);
			pstmEnvRes.setInt(2, resType);
			pstmEnvRes.setString(3,attrName);
			pstmEnvRes.setString(4,envName);
			rsEnvRes = pstmEnvRes.executeQuery();
			while(rsEnvRes.next()) {
				attrValue = rsEnvRes.getString(1);
			}
			
			// If the last row read has a NULL attr_value, attrValue stays null and the default
			// query runs just as for a missing row.
			if(attrValue != null) {
				return attrValue.trim();
			}
			else {
				pstmDefRes = resDbCon.prepareStatement(sqlDefRes);
				pstmDefRes.setInt(1, resType);
				pstmDefRes.setString(2,attrName);
				rsDefRes = pstmDefRes.executeQuery();
				while(rsDefRes.next()) {
					attrValue = rsDefRes.getString(1);
				}
				
				if(attrValue == null) {
					throw new ToolException("Can't find attribute value of '" + attrName + 
							                "' for resource '" + resName + "' in test environment '" +
							                envName + "'");
				}
				
				// Both branches trim, so whitespace around stored values never reaches callers.
				return attrValue.trim();
			}
		}
		catch(SQLException ex) {
			throw new ToolException("Error to query attribute value of '" + attrName +
                    				"' for resource '" + resName + "' in test environment '" + 
                    				envName + "':" + ex.getMessage());
		}
		finally {
			if(pstmEnvRes != null) {
				try {
					pstmEnvRes.close();
				}
				catch(SQLException ex) {}
			}
			
			if(rsEnvRes != null) {
				try {
					rsEnvRes.close();
				}
				catch(SQLException ex) {}
			}
			
			if(pstmDefRes != null) {
				try {
					pstmDefRes.close();
				}
				catch(SQLException ex) {}
			}
			
			if(rsDefRes != null) {
				try {
					rsDefRes.close();
				}
				catch(SQLException ex) {}
			}
			
			try {
				resDbCon.close();
			}
			catch(SQLException ex) {
				LogManager.getInstance().getLogger("main").warning(
						"Error to free DB connection to pool: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Borrows two connections in turn, one for the type lookup and one for the attribute. When no
	 * type is found, -1 is bound as res_type in the attribute queries.
	 */
	public static final String getResAttribute(String resName,
			                                   String attrName) throws ToolException {
        int resType = getResType(resName);
		return getResAttribute(resType,resName,attrName);
	}
	
	/**
	 * Any ToolException, including connection or SQL failures and not only a missing value, yields
	 * defValue.
	 */
	public static final String getResAttribute(int resType,String resName,String attrName,
			                                   String defValue) {
		try {
			return getResAttribute(resType,resName,attrName);
		}
		catch(ToolException ex) {
			return defValue;
		}
	}
	
	public static final String getResAttribute(String resName,String attrName,
			                                   String defValue) {
		try {
			return getResAttribute(resName,attrName);
		}
		catch(ToolException ex) {
			return defValue;
		}
	}
	
	/**
	 * Unlike the attribute lookups, the value is returned untrimmed and there is no default-table
	 * fallback; with several matching rows the last one read wins.
	 */
	public static final String getSysValue(String varName) throws ToolException {
		String varValue = null;
		PreparedStatement pstmSysVar = null;
		ResultSet rsSysVar = null;
		
		// Get current test environment group name, if not set, use default.
		String envName = CaseManager.getInstance().getCaseInfo().getResourceGroupName();
		if(envName.length() == 0) {
			envName = ResConstants.DEF_ENV_NAME;
		}
		
		Connection resDbCon = ResConnectionPool.getInstance().getConnection();
		if(resDbCon == null) {
			throw new ToolException("Error to get resource DB connection from connectioni pool");
		}
		
		try {
			pstmSysVar = resDbCon.prepareStatement(sqlSysVar);
			pstmSysVar.setString(1,varName);
			pstmSysVar.setString(2,envName);
			rsSysVar = pstmSysVar.executeQuery();
			while(rsSysVar.next()) {
				varValue = rsSysVar.getString(1);
			}
			
			if(varValue == null) {
				throw new ToolException("Can't find system variable '" + varName + 
						                "' in test environment '" + envName + "'");
			}
			else {
				return varValue;
			}
		}
		catch(SQLException ex) {
			throw new ToolException("Error to query system variable '" + varName +
                   				    "' in test environment '" + envName + "':" + ex.getMessage());
		}
		finally {
			if(pstmSysVar != null) {
				try {
					pstmSysVar.close();
				}
				catch(SQLException ex) {}
			}
			
			if(rsSysVar != null) {
				try {
					rsSysVar.close();
				}
				catch(SQLException ex) {}
			}
			
			try {
				resDbCon.close();
			}
			catch(SQLException ex) {
				LogManager.getInstance().getLogger("main").warning(
						"Error to free DB connection to pool: " + ex.getMessage());
			}
		}
	}
	
	public static final String getSysValue(String varName,String defValue) {
		try {
			return getSysValue(varName);
		}
		catch(ToolException ex) {
			return defValue;
		}
	}
	
	/**
	 * Collects every attribute row of resName in the current environment into a new map. An
	 * unknown resource gives an empty map rather than an exception, a repeated attr_name keeps the
	 * value of the last row read, values are not trimmed and the resource type is not filtered.
	 */
	public static final HashMap<String,String> getResAttributes(String resName) throws ToolException {
		HashMap<String,String> attrs = new HashMap<String,String>();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		
		// Get current test environment group name, if not set, use default.
		String envName = CaseManager.getInstance().getCaseInfo().getResourceGroupName();
		if(envName.length() == 0) {
			envName = ResConstants.DEF_ENV_NAME;
		}
		
		Connection resDbCon = ResConnectionPool.getInstance().getConnection();
		if(resDbCon == null) {
			throw new ToolException("Error to get resource DB connection from connectioni pool");
		}
		
		try {
			pstm = resDbCon.prepareStatement(sqlResAttrs);
			pstm.setString(1,envName);
			pstm.setString(2,resName);
			rs = pstm.executeQuery();
			while(rs.next()) {
				attrs.put(rs.getString(1),rs.getString(2));
			}
			
			return attrs;
		}
		catch(SQLException ex) {
			throw new ToolException("Error to query attribute values for resource '" + resName + 
                                    "' in test environment '" + envName + "':" + ex.getMessage());
		}
		finally {
			if(pstm != null) {
				try {
					pstm.close();
				}
				catch(SQLException ex) {}
			}
			
			if(rs != null) {
				try {
					rs.close();
				}
				catch(SQLException ex) {}
			}
			
			try {
				resDbCon.close();
			}
			catch(SQLException ex) {
				LogManager.getInstance().getLogger("main").warning(
						"Error to free DB connection to pool: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Unlike the other lookups, this does not consult the current case, reads only the first row,
	 * and returns null instead of throwing when no default is flagged for the type.
	 */
	public static final String getResAttrDefValue(int resType,String attrName) throws ToolException {
		String attrValue = null;
		PreparedStatement pstmDefRes = null;
		ResultSet rsDefRes = null;
		
		Connection resDbCon = ResConnectionPool.getInstance().getConnection();
		if(resDbCon == null) {
			throw new ToolException("Error to get resource DB connection from connectioni pool");
		}
		
		try {
			pstmDefRes = resDbCon.prepareStatement(sqlDefRes);
			pstmDefRes.setInt(1,resType);
			pstmDefRes.setString(2,attrName);
			rsDefRes = pstmDefRes.executeQuery();
			if(rsDefRes.next()) {
				attrValue = rsDefRes.getString(1);
			}

			return attrValue;
		}
		catch(SQLException ex) {
			throw new ToolException("Error to query default attribute value of '" + attrName +
									"' for resource type '" + resType + "':" + ex.getMessage());
		}
		finally {
			if(pstmDefRes != null) {
				try {
					pstmDefRes.close();
				}
				catch(SQLException ex) {}
			}
			
			if(rsDefRes != null) {
				try {
					rsDefRes.close();
				}
				catch(SQLException ex) {}
			}
			
			try {
				resDbCon.close();
			}
			catch(SQLException ex) {
				LogManager.getInstance().getLogger("main").warning(
						"Error to free DB connection to pool: " + ex.getMessage());
			}
		}
	}
}
