package alvalio;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Class that communicates (sends, receives and processes data) to a MySQL database.
 * <br><br>
 */
public class MySQLcom
{
	private String serverAddress;
	private String dataBase;
	private String userName;
	private String passWord;

	/**
	 * Constructor of class and loads the MySQL JDBC Driver.<br>
	 * For more information please read classes <b>DriverManager</b> and <b>Connection</b> of JDBC MySQL.
	 * 
	 * @param serverAddress Server URL
	 * @param dataBase Database name
	 * @param userName Username for authentication
	 * @param passWord Password for authentication
	 * 
	 * @exception Exception Thrown if an error ocurred loading the Driver
	 */
	public MySQLcom(String serverAddress, String dataBase, String userName, String passWord) throws Exception
	{
		testDriver();

		this.serverAddress = serverAddress;
		this.dataBase = dataBase;
		this.userName = userName;
		this.passWord = passWord;
	}

	/**
	 * Loads the MySQL JDBC Driver.<br>
	 * For more information please read classes <b>DriverManager</b> and <b>Connection</b> of JDBC MySQL.
	 * 
	 * @exception Exception Thrown if an error ocurred loading the Driver
	 */
	protected void testDriver() throws Exception
	{
		try
		{
			Class.forName("com.mysql.jdbc.Driver"); 
		}
		catch (ClassNotFoundException e)
		{
			System.err.println("Error: MySQL JDBC Driver not installed.");
			throw e;
		}
	}
	
	/**
	 * Establishes a connection to the database in the server and returns an open connection.<br>
	 * This method should be called every time one needs to have access to the database.<br>
	 * For more information please read the class <b>Connection</b> of JDBC MySQL.<br>
	 * 
	 * @return Connection
	 * 
	 * @exception Exception Thrown if the connection couldn't be established
	 */
	protected Connection getConnection() throws Exception
	{ 
		String url = "";

		try
		{
			url = new StringBuffer().append("jdbc:mysql://").append(serverAddress).append("/").append(dataBase).toString();
			Connection con = DriverManager.getConnection (url, userName, passWord);
			return con;
		}
		catch (SQLException e)
		{
			System.err.println(new StringBuffer().append("Error: Connection couldn't be established to ").append(url).append(".").toString());
			throw e;
		}
	}

	/**
	 * Executes a SQL statement (query) and returns handle to the dataset so the records can be browsed for further processing.<br>
	 * 
	 * @param con Connection to MySQL Database
	 * @param sqlStatement SQL statement to be executed
	 * @return ResultSet
	 * 
	 * @exception Exception Thrown if an error ocurred during the execution of query
	 * 
	 */
	protected ResultSet executeQuery(Connection con, String sqlStatement) throws Exception
	{
		Statement statement = con.createStatement();
		try
		{
			// the statement closes with its result set
			statement.closeOnCompletion();
			ResultSet rs = statement.executeQuery(sqlStatement);
			return rs;
		}
		catch (SQLException e)
		{
			statement.close();
			throw e;
		}
	}

	/**
	 * Executes a SQL statement with no result to a dataset within the database, such as insertion or deletion of records.<br>
	 * 
	 * @param con Connection to MySQL Database
	 * @param sqlStatement SQL statement to be executed
	 * 
	 * @exception Exception Thrown if an error ocurred during the execution of update
	 */
	protected  void executeUpdate(Connection con, String sqlStatement) throws Exception
	{
		try (Statement statement = con.createStatement())
		{
			statement.execute(sqlStatement);
		}
		catch (SQLException e)
		{
			throw e;
		}
	}
	
	/**
	 * This method closes the connection to the database<br>
	 * 
	 * @param con Connection to MySQL Database to be closed
	 */
	protected void close (Connection con)
	{
		try
		{
			con.close();
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}

}
