/*
 * Supplies phone numbers for test cases from a resource database, reusing a number already kept on
 * the current case. getPhoneNumber checks the case first and otherwise calls queryPhoneNumber,
 * which runs a stored procedure over a pooled connection. The single instance is created when the
 * class loads.
 */
package com.zentezo.res;

import com.zentezo.log.LogManager;
import com.zentezo.testcase.CaseInfo;
import com.zentezo.testcase.CaseManager;
import com.zentezo.util.ToolException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public final class MobileResHandler 
{
	protected final static MobileResHandler instance = new MobileResHandler();
	
	protected MobileResHandler()
	{
		
	}
	
	public static MobileResHandler getInstance()
	{
		return instance;
	}

	public String getPhoneNumber(String rangeName, int step) throws ToolException
	{
		String phoneNumber = null;

		// A null from the case info means no number is kept yet for this range and step. The
		// queried number is then saved with setPhoneNumber under the caller's range and step.
		CaseInfo caseInfo = CaseManager.getInstance().getCaseInfo();
		phoneNumber = caseInfo.getPhoneNumber(rangeName, step);

		if (phoneNumber != null)
		{
			return phoneNumber;
		}

		int queryStep = 1;
		phoneNumber = queryPhoneNumber(rangeName, queryStep);

		caseInfo.setPhoneNumber(rangeName, step, phoneNumber);

		return phoneNumber;
	}

	public String queryPhoneNumber(String rangeName, int step) throws ToolException
	{
		String phoneNumber = null;
		String desc = null;
		int ret = 0;

		String envName = CaseManager.getInstance().getCaseInfo().getResourceGroupName();
		// An empty resource group name is replaced by the default environment name before it is
		// sent as the first procedure argument.
		if (envName.length() == 0) envName = ResConstants.DEF_ENV_NAME;

		Connection resDbCon = ResConnectionPool.getInstance().getConnection();
		if (resDbCon == null)
		{
			throw new ToolException("Error to get resource DB connection from connectioni pool");
		}

		CallableStatement cstmt = null;

		try
		{
			String procedure = "{call P_UPDATE_PHONENUMBER(?,?,?,?,?,?)}";

			cstmt = resDbCon.prepareCall(procedure);

			// Parameters 1 to 3 are inputs (environment, range, step). Parameters 4 to 6 are
			// outputs, read after execute as the number, a description and a status.
			cstmt.registerOutParameter(4, Types.VARCHAR);
			cstmt.registerOutParameter(5, Types.VARCHAR);
			cstmt.registerOutParameter(6, Types.INTEGER);

			cstmt.setString(1, envName);
			cstmt.setString(2, rangeName);
			cstmt.setInt(3, step);

			cstmt.execute();

			phoneNumber = cstmt.getString(4);
			desc = cstmt.getString(5);
			ret = cstmt.getInt(6);

			// Any status other than 1 is a failure, reported with the procedure's description. An
			// SQLException is also turned into a ToolException.
			if (ret != 1)
			{
				throw new ToolException("Error to query mobile resource in test environment '" + envName + "' for mobile resource '" + rangeName + "':" + desc);
			}

			return phoneNumber;
		}
		catch (SQLException ex)
		{
			throw new ToolException("Error to query mobile resource in test environment '" + envName + "' for mobile resource '" + rangeName + "':" + ex.getMessage());
		}
		finally
		{
			// The statement and then the connection are closed on every path, including the throws
			// above. Close failures are only logged as warnings, so they never replace the result
			// or the exception.
			if (cstmt != null)
			{
				try
				{
					cstmt.close();
				}
				catch (SQLException ex)
				{
					LogManager.getInstance().getLogger("main").warning("Error to free DB statement: " + ex.getMessage());
				}
			}

			try
			{
				resDbCon.close();
			}
			catch (SQLException ex)
			{
				LogManager.getInstance().getLogger("main").warning("Error to free DB connection to pool: " + ex.getMessage());
			}
		}
	}
}
