/*
 * Wraps one JDBC connection for a pool. Every Connection method except close forwards unchanged to
 * the wrapped connection, while close hands this object to ResConnectionPool.freeConnection and
 * leaves the wrapped link open; only closeConnection or abort end it. The inUse flag and
 * lastAccess time are package-private, so other classes in this package can read and set them;
 * this class only sets lastAccess when built and reads inUse in isAvailable. Statements,
 * savepoints and other objects returned by the forwarding methods are the wrapped connection's own
 * and are not wrapped again.
 */
package com.zentezo.res;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A pooled connection. It delegates to the JDBC connection it wraps; close()
 * gives it back to ResConnectionPool, and closeConnection() really closes it.
 */
public class ConnectionObject implements Connection
{
	/**
	 * Must not be null: isAvailable, closeConnection and every forwarding method use it without a
	 * check.
	 */
	protected Connection con;
	
	/** set while the connection is lent out by the pool */
	boolean inUse = false;
	
	/** time of the last borrow or return, in milliseconds */
	long lastAccess;
	
	/**
	 * A new wrapper is not in use, and its lastAccess is the time it was built until something
	 * else updates it.
	 */
	public ConnectionObject(Connection con)
	{
		this.con = con;
		this.lastAccess = System.currentTimeMillis();
	}
	
	/**
	 * @return true when the connection is not in use and not closed
	 */
	public boolean isAvailable()
	{
		try
		{
			// Both conditions must hold: a lent connection is unavailable even while open, and a
			// closed one is unavailable even when nobody holds it.
			return !inUse && !con.isClosed();
		}
		catch(SQLException e)
		{
			// A failing isClosed check counts as unavailable instead of passing the SQLException
			// to the caller.
			return false;
		}
	}
	
	/**
	 * really close the wrapped connection
	 */
	public void closeConnection() throws SQLException
	{
		// Bypasses the pool; afterwards isClosed reports true and so isAvailable returns false for
		// this wrapper.
		con.close();
	}
	
	/**
	 * give the connection back to the pool instead of closing it
	 */
	public void close() throws SQLException
	{
		// Neither inUse nor lastAccess is changed here, and con stays open, so try-with-resources
		// on this object returns it instead of ending it.
		ResConnectionPool.getInstance().freeConnection(this);
	}
	
	/**
	 * Reflects only the wrapped link; a return through close() does not close it.
	 */
	public boolean isClosed() throws SQLException
	{
		return con.isClosed();
	}
	
	public Statement createStatement() throws SQLException
	{
		return con.createStatement();
	}

	public PreparedStatement prepareStatement(String arg) throws SQLException
	{
		return con.prepareStatement(arg);
	}

	public CallableStatement prepareCall(String arg) throws SQLException
	{
		return con.prepareCall(arg);
	}

	public String nativeSQL(String arg) throws SQLException
	{
		return con.nativeSQL(arg);
	}

	/**
	 * No setting made through these methods (auto-commit, read-only, catalog, isolation,
	 * holdability) is reset by close(), so whoever borrows this wrapper next finds con as the last
	 * borrower left it.
	 */
	public void setAutoCommit(boolean arg) throws SQLException
	{
		con.setAutoCommit(arg);
	}

	public boolean getAutoCommit() throws SQLException
	{
		return con.getAutoCommit();
	}

	public void commit() throws SQLException
	{
		con.commit();
	}

	public void rollback() throws SQLException
	{
		con.rollback();
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		return con.getMetaData();
	}

	public void setReadOnly(boolean arg) throws SQLException
	{
		con.setReadOnly(arg);
	}

	public boolean isReadOnly() throws SQLException
	{
		return con.isReadOnly();
	}

	public void setCatalog(String arg) throws SQLException
	{
		con.setCatalog(arg);
	}

	public String getCatalog() throws SQLException
	{
		return con.getCatalog();
	}

	public void setTransactionIsolation(int arg) throws SQLException
	{
		con.setTransactionIsolation(arg);
	}

	public int getTransactionIsolation() throws SQLException
	{
		return con.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException
	{
		return con.getWarnings();
	}

	public void clearWarnings() throws SQLException
	{
		con.clearWarnings();
	}

	public Statement createStatement(int arg1, int arg2) throws SQLException
	{
		return con.createStatement(arg1, arg2);
	}

	public PreparedStatement prepareStatement(String arg1, int arg2, int arg3) throws SQLException
	{
		return con.prepareStatement(arg1, arg2, arg3);
	}

	public CallableStatement prepareCall(String arg1, int arg2, int arg3) throws SQLException
	{
		return con.prepareCall(arg1, arg2, arg3);
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException
	{
		return con.getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> arg) throws SQLException
	{
		con.setTypeMap(arg);
	}

	public void setHoldability(int arg) throws SQLException
	{
		con.setHoldability(arg);
	}

	public int getHoldability() throws SQLException
	{
		return con.getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException
	{
		return con.setSavepoint();
	}

	public Savepoint setSavepoint(String arg) throws SQLException
	{
		return con.setSavepoint(arg);
	}

	public void rollback(Savepoint arg) throws SQLException
	{
		con.rollback(arg);
	}

	public void releaseSavepoint(Savepoint arg) throws SQLException
	{
		con.releaseSavepoint(arg);
	}

	public Statement createStatement(int arg1, int arg2, int arg3) throws SQLException
	{
		return con.createStatement(arg1, arg2, arg3);
	}

	public PreparedStatement prepareStatement(String arg1, int arg2, int arg3, int arg4) throws SQLException
	{
		return con.prepareStatement(arg1, arg2, arg3, arg4);
	}

	public CallableStatement prepareCall(String arg1, int arg2, int arg3, int arg4) throws SQLException
	{
		return con.prepareCall(arg1, arg2, arg3, arg4);
	}

	public PreparedStatement prepareStatement(String arg1, int arg2) throws SQLException
	{
		return con.prepareStatement(arg1, arg2);
	}

	public PreparedStatement prepareStatement(String arg1, int[] arg2) throws SQLException
	{
		return con.prepareStatement(arg1, arg2);
	}

	public PreparedStatement prepareStatement(String arg1, String[] arg2) throws SQLException
	{
		return con.prepareStatement(arg1, arg2);
	}

	public Clob createClob() throws SQLException
	{
		return con.createClob();
	}

	public Blob createBlob() throws SQLException
	{
		return con.createBlob();
	}

	public NClob createNClob() throws SQLException
	{
		return con.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException
	{
		return con.createSQLXML();
	}

	/**
	 * Unlike isAvailable, this asks the driver to check the link; arg is the timeout in seconds.
	 */
	public boolean isValid(int arg) throws SQLException
	{
		return con.isValid(arg);
	}

	public void setClientInfo(String arg1, String arg2) throws SQLClientInfoException
	{
		con.setClientInfo(arg1, arg2);
	}

	public void setClientInfo(Properties arg) throws SQLClientInfoException
	{
		con.setClientInfo(arg);
	}

	public String getClientInfo(String arg) throws SQLException
	{
		return con.getClientInfo(arg);
	}

	public Properties getClientInfo() throws SQLException
	{
		return con.getClientInfo();
	}

	public Array createArrayOf(String arg1, Object[] arg2) throws SQLException
	{
		return con.createArrayOf(arg1, arg2);
	}

	public Struct createStruct(String arg1, Object[] arg2) throws SQLException
	{
		return con.createStruct(arg1, arg2);
	}

	public void setSchema(String arg) throws SQLException
	{
		con.setSchema(arg);
	}

	public String getSchema() throws SQLException
	{
		return con.getSchema();
	}

	/**
	 * Like closeConnection, this ends the wrapped connection directly rather than returning it to
	 * the pool.
	 */
	public void abort(Executor arg) throws SQLException
	{
		con.abort(arg);
	}

	public void setNetworkTimeout(Executor arg1, int arg2) throws SQLException
	{
		con.setNetworkTimeout(arg1, arg2);
	}

	public int getNetworkTimeout() throws SQLException
	{
		return con.getNetworkTimeout();
	}

	/**
	 * Answers for con, not for this wrapper, so unwrap and isWrapperFor see the driver's classes
	 * only.
	 */
	public <T> T unwrap(Class<T> arg) throws SQLException
	{
		return con.unwrap(arg);
	}

	public boolean isWrapperFor(Class<?> arg) throws SQLException
	{
		return con.isWrapperFor(arg);
	}
}
