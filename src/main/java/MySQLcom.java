import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *
 * MySQL com package provides objects and functionalities to manage a MySQL database.
 * Connections obtained from this object must be closed by the user when they are
 * not necessary anymore.
 *
 */
public class MySQLcom {

    /**
     * MySQL Server address to be connected.
     */
    private String serverAddress;

    /**
     * Data base to be called for this MySQL Server connection.
     */
    private String dataBase;

    /**
     * Account to be used to join in to the MySQL Server.
     */
    private String userName;

    /**
     * Password for the account specified to join in to the MySQL Server.
     */
    private String passWord;

    /**
     * Instantiates a MySQL com package.<br>
     *<P>
     * Examples:<br>
     * The server runs on the same computer as the client:<br>
     * MySQLcom mysqlConnector = new MySQLcom ("localhost", "database", "user", "pass");<br><br>
     * or<br><br>
     * The server runs on a computer which is accessible from the client via IP:<br>
     * MySQLcom mysqlConnector = new MySQLcom ("172.26.0.80", "database", "user", "pass");
     * <P>
     *
     * @param serverAddress MySQL Server address to be connected.
     * @param dataBase Data base to be called for this MySQL Server connection.
     * @param userName Account to be used to join in to the MySQL Server.
     * @param passWord Password for the account specified to join in to the MySQL Server.
     * @throws Exception when MySQL-CONNECTOR-JAVA package is not found.
     */
    public MySQLcom (String serverAddress, String dataBase, String userName, String passWord) throws Exception  {

        testDriver ();

	this.serverAddress = serverAddress;
        this.dataBase = dataBase;
        this.userName = userName;
        this.passWord = passWord;
    }

    /**
     * Check if the MySQL JDBC driver is installed.<br>
     *<P>
     *
     * @throws ClassNotFoundException when the class to be loaded (MySQL JDBC driver
     * or MySQL-CONNECTOR-JAVA) could not be found.
     */
    protected void testDriver() throws Exception {
        try {
            Class.forName ("com.mysql.jdbc.Driver");
        }
        catch ( ClassNotFoundException e ) {
            System.err.println ("Error: MySQL JDBC Driver not installed.");
            throw  e;
        }
    }

    /**
     * Creates a connection to MySQL Server.<br>
     *<P>
     *
     * @return connection to MySQL Server.
     * @throws Exception when a database connection error occurred.
     */
    protected Connection getConnection () throws Exception {
        String url = "";

        try {
            url = "jdbc:mysql://" + serverAddress + "/" + dataBase;
            return  DriverManager.getConnection (url, userName, passWord);
        }
        catch ( SQLException e ) {
            System.err.println ("Error: Connection couldn't be established to "+url+".");
            throw  e;
        }
    }

    /**
     * Implements a Java SQL executeQuery.<br>
     *<P>
     * Closing <code>ResultSet</code> is user's responsibility; its statement closes with it.
     *
     * @param connection <code>Connection</code> to MySQL Server performing SQL statements.
     * @param query <code>String Query</code> : the SQL statement to be send to the MySQL server.
     * @return <code>ResultSet</code> returned from executing SQL statement.
     * @throws Exception when a database error occurred.
     */
    protected ResultSet executeQuery (Connection connection, String query) throws Exception {
        ResultSet resultSet;
        Statement statement = connection.createStatement ();

        try {
            statement.closeOnCompletion ();
            resultSet = statement.executeQuery (query);
            return  resultSet;
        }
        catch ( SQLException e ) {
            statement.close ();
            throw  e;
        }
    }

    /**
     * Implements the execution of an update query or command.<br>
     *<P>
     *
     * @param connection <code>Connection</code> to MySQL Server performing SQL statements.
     * @param query <code>String Query</code> : the SQL statement to be send to the MySQL server.
     * @throws Exception when a database error occurred.
     */
    protected void executeUpdate (Connection connection, String query) throws Exception {
        try (Statement statement = connection.createStatement ()) {
            statement.execute (query);
        }
        catch ( SQLException e ) {
            throw  e;
        }
    }

    /**
     * Closes the connection to MySQL Server. Errors are printed out.<br>
     *<P>
     *
     * @param connection <code>Connection</code> to MySQL Server.
     */
    protected void close (Connection connection) {  
	try {
            connection.close ();
	}    
        catch ( Exception e ) {
            System.out.println (e);
       }
    }

}
