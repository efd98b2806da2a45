/*
 * Keeps a list of JDBC connections wrapped in ConnectionObject. The list is filled when the class
 * loads and is shared through getInstance. getConnection marks an available connection in use, or
 * opens a new one up to maxSize, and freeConnection marks it free again. A timer event every 20
 * seconds runs timeOut, which drops closed and long-idle connections, refills to minSize and
 * reschedules itself. free cancels that event, stops the timer and closes every connection.
 */
package com.zentezo.res;

import com.zentezo.Constants;
import com.zentezo.log.LogManager;
import com.zentezo.log.Logger;
import com.zentezo.timer.Timer;
import com.zentezo.timer.TimerEvent;
import com.zentezo.timer.TimerListener;
import com.zentezo.util.GenApi;
import com.zentezo.util.RcObject;
import com.zentezo.util.RcObjectManager;
import com.zentezo.util.ToolException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;

public final class ResConnectionPool implements TimerListener, RcObject
{
	private static final ResConnectionPool instance;
	
	private String driverClass;
	private String dbUrl;
	private String userName;
	private String password;
	
	private int minSize;
	private int initSize;
	private int maxSize;
	/**
	 * Holds both free and in-use connections; its size is what maxSize limits.
	 */
	private LinkedList<ConnectionObject> connections;
	
	//time-out time in mill-second
	private long conTimeout;
	
	private Timer timer;
	private TimerEvent teCheck;
	
	protected final static int TIMER_EVENT_CHECK = 1;
	protected final static int TIME_CHECK = 20 * 1000;
	
	static
	{
		instance = new ResConnectionPool();
	}
	
	private ResConnectionPool()
	{
		// These values stand until createPool reads the properties. If opening a connection fails,
		// the error is only logged and the pool keeps the connections opened before it.
		this.minSize = 10;
		this.initSize = 20;
		this.maxSize = 80;
		
		this.connections = new LinkedList<ConnectionObject>();
		
		this.conTimeout = 180 * 1000;
		
		try
		{
			//open connection
			this.createPool();
		}
		catch(ToolException te)
		{
			LogManager.getInstance().getLogger("main").error("Error to initialize db connection pool:" + te.getMessage());
		}
		
		//start
		this.timer = new Timer();
		// The first check is scheduled TIME_CHECK milliseconds after construction.
		this.teCheck = new TimerEvent(this, GenApi.getDateAfter(ResConnectionPool.TIME_CHECK), TIMER_EVENT_CHECK); 
		this.timer.addTimeEvent(this.teCheck);
		
		RcObjectManager.getInstance().add(RcObjectManager.MAIN_RC_NAME, this);
	}
	
	public static ResConnectionPool getInstance()
	{
		return instance;
	}
	
	public synchronized Connection getConnection() throws ToolException
	{
		Connection con = null;
		ConnectionObject conObj = null;
		ConnectionObject co;
		int poolSize = this.connections.size();
		
		// The scan does not stop at a match, so the last available connection in the list is
		// chosen.
		for(int i=0;i<poolSize;i++)
		{
			co = this.connections.get(i);
			if(co.isAvailable())
			{
				conObj = co;
			}
		}
		
		// With none available, a new connection is opened. At maxSize createConnection throws, so
		// the caller gets a ToolException instead of null.
		if(conObj == null)
		{
			conObj = this.createConnection();
		}
		
		if(conObj != null)
		{
			conObj.inUse = true;
			conObj.lastAccess = System.currentTimeMillis();
			con = conObj;
		}
		
		return con;
	}
	
	public synchronized void freeConnection(Connection con)
	{
		// Only ConnectionObject instances go back to the pool. Any other Connection is closed, and
		// close errors are ignored.
		if(con instanceof ConnectionObject)
		{
			ConnectionObject conObj = (ConnectionObject)con;
			
			conObj.inUse = false;
			conObj.lastAccess = System.currentTimeMillis();
		}
		else
		{
			try
			{
				con.close();
			}
			catch(SQLException e)
			{}
		}
	}
	
	/**
	 * Runs on the timer thread and holds the pool lock, so getConnection can't hand out or add a
	 * connection while the list is checked and refilled.
	 */
	public synchronized void timeOut(TimerEvent timerEvent)
	{
		Logger logger = LogManager.getInstance().getLogger("main");
		ConnectionObject co;
		logger.debug("[ResConnectionPool]TimeOut...");

		// Both scans run from the end, so removing index i leaves the indices still to visit
		// unchanged.
		for(int i = this.connections.size() - 1;i >= 0;i--)
		{
			co = this.connections.get(i);
			try
			{
				if(co.isClosed())
				{
					this.removeFromPool(i);
					logger.debug("[ResConnectionPool]On time: remove closed connection...");
				}
			}
			catch(Exception e)
			{
				
			}
		}
		
		long now = System.currentTimeMillis();
		for(int i = this.connections.size() - 1;i >= 0;i--)
		{
			co = this.connections.get(i);
			// Example: with the 180,000 ms default, a free connection last touched 200 seconds ago
			// is closed and removed. In-use connections are never removed here.
			if(co.inUse == false && ((co.lastAccess + this.conTimeout) < now))
			{
				this.removeFromPool(i);
				logger.debug("[ResConnectionPool]On time: remove not used connection...");
			}
		}
		
		try
		{
			// Refilling stops at minSize or at the first failure, including the maxSize limit,
			// because the exception ends the loop. It waits 300 ms between opens.
			while(this.connections.size() < this.minSize)
			{
				this.createConnection();
				Thread.sleep(300); 
				logger.debug("[ResConnectionPool]On time: create connection...");
			}
		}
		catch(Exception e)
		{}
		
		logger.debug("[ResConnectionPool]Add time again");
		// The same event is reset and re-added, so each check schedules the next one.
		timerEvent.setEndTime(GenApi.getDateAfter(ResConnectionPool.TIME_CHECK));
		this.timer.addTimeEvent(timerEvent);
	}
	
	private void createPool() throws ToolException
	{
		this.driverClass = "oracle.jdbc.driver.OracleDriver";
		this.dbUrl = System.getProperty(Constants.PROP_RES_DB_URL, "jdbc:oracle:thin:@10.1.2.40:1521:misc1");
		this.userName = System.getProperty(Constants.PROP_RES_DB_USERNAME, "ACMS_DEV");
		this.password = System.getProperty(Constants.PROP_RES_DB_PASSWORD, "<RES_DB_PASSWORD>");
		
		try
		{
			// Values are trimmed, and a non-numeric one falls back to the same default. The sizes
			// are not checked against each other, so an initSize above maxSize throws once the
			// pool reaches maxSize.
			this.minSize = Integer.parseInt(System.getProperty(Constants.PROP_CON_MIN_POOL_SIZE, "10").trim());
		}
		catch(NumberFormatException ne)
		{
			this.minSize = 10;
		}
		
		try
		{
			this.initSize = Integer.parseInt(System.getProperty(Constants.PROP_CON_INITIAL_POOL_SIZE, "20").trim());
		}
		catch(NumberFormatException ne)
		{
			this.initSize = 20;
		}

		try
		{
			this.maxSize = Integer.parseInt(System.getProperty(Constants.PROP_CON_MAX_POOL_SIZE, "80").trim());
		}
		catch(NumberFormatException ne)
		{
			this.maxSize = 80;
		}
		
		try
		{
			this.conTimeout = Integer.parseInt(System.getProperty(Constants.PROP_CON_TIMEOUT, "180000").trim());
		}
		catch(NumberFormatException ne)
		{
			this.conTimeout = 180*1000;
		}
		
		for(int i=0; i<this.initSize; i++)
		{
			this.createConnection();
		}
	}
	
	private ConnectionObject createConnection() throws ToolException
	{
		// The limit counts every pooled connection, whether in use or not.
		if(connections.size() >= this.maxSize)
		{
			throw new ToolException("Create DB connection error: the connection number exceed the max number '" + this.maxSize + "'");
		}
		
		ConnectionObject conObj = null;
		
		try
		{
			// The driver class is loaded on each call before DriverManager is asked for a
			// connection. Both kinds of failure become a ToolException, and nothing is added to
			// the list.
			Class.forName(this.driverClass);
			Connection con = DriverManager.getConnection(dbUrl, userName, password);
			conObj = new ConnectionObject(con);
			this.connections.add(conObj);

			return conObj;
		}
		catch(ClassNotFoundException e)
		{
			throw new ToolException("Error to create DB connection:" + e.getMessage());
		}
		catch(SQLException e)
		{
			throw new ToolException("Error to create DB connection:" + e.getMessage());
		}
	}

	private synchronized void removeFromPool(int index)
	{
		// An out-of-range index is ignored. Close errors are dropped, and the entry is removed
		// anyway.
		if(index < this.connections.size())
		{
			ConnectionObject conObj = this.connections.get(index);
			
			try
			{
				conObj.closeConnection();
			}
			catch(SQLException e)
			{}
			
			this.connections.remove(index);
		}
	}
	
	public void free()
	{
		this.timer.removeTimeEvent(this.teCheck);
		this.timer.stop();
		
		ConnectionObject conObj;
		
		// Closes every connection, ignoring close errors, and then empties the list.
		for(int i=0;i<this.connections.size();i++)
		{
			conObj = this.connections.get(i);
			try
			{
				conObj.closeConnection();
			}
			catch(SQLException e)
			{}
		}
		
		this.connections.clear();
	}
}
