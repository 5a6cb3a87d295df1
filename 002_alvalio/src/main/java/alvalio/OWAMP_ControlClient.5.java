package alvalio;

import java.io.BufferedReader;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;

public class OWAMP_ControlClient extends OWAMP_Base {

	protected Socket socketToServer;
	private Socket[] arrayOfSocketToSender;
	private InetAddress serverAddress;
	private int serverTCPportNumber;
	private int option;
	private RequestSessionToBeSend[] arrayOfdataRS;
	private ScheduleSlotDescriptionsToBeSend[][] arrayOfdataSSD;
	private long seed;
	private int numSDR = 0;
	private BufferedReader systemInReader;

	private static String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	public boolean processSingleSession(String userID, String sqlServerAddress, String dataBase, String userName, String passWord, String table, String _senderAddress, String _receiverAddress, double slotParameter) {

		// Check if we are already connected to the server
		if (isSocketConnected(this.socketToServer) == true) {
			System.err.println("Error: The client is already connected to this server. You can not process this operation again.");
			System.err.println();
			return false;
		}

		// Connecting to the SQL Server
		MySQLcom MySQLclient = null;
		Connection con = null;
		try {

			MySQLclient = new MySQLcom(sqlServerAddress, dataBase, userName, passWord);
			con = MySQLclient.getConnection();

		} catch (Exception e) {
			System.out.println(e);
			System.err.println("Error: This session will not be started.");
			System.err.println();
			return false;
		}

		// Creating table (if doesn't exist already)
		try {

			MySQLclient.executeUpdate(con, "CREATE TABLE " + quoteIdentifier(table) + " (" + 
					"id INT NOT NULL AUTO_INCREMENT, " + 
					"userid VARCHAR(39), " + 
					"mbzIPVN VARCHAR(1) /* IPVN */, " + 
					"confSender BIT, " + 
					"confReceiver BIT, " + 
					"numberOfScheduleSlots INT, " + 
					"numberOfPackets INT, " + 
					"senderPort INT, " + 
					"receiverPort INT, " + 
					"senderAddress VARCHAR(47), " + 
					"receiverAddress VARCHAR(41), " + 
					"SID VARCHAR(32), " + 
					"paddingLength INT, " + 
					"startHour INT(2) /*start Hour*/, " + 
					"startMinute INT(2) /*start Minute*/, " + 
					"startSecond INT(2) /*start Second*/, " + 
					"startDate INT(2) /*start Date*/, " + 
					"startMonth INT(2) /*start Month*/, " + 
					"startYear INT(4) /*start Year*/, " + 
					"timeOut DOUBLE /*Timeout in seconds*/, " + 
					"typeP_Descriptor VARCHAR(4), " + 
					"slotType INT(1), " + 
					"slotParameter DOUBLE /*Slot parameter in seconds*/, " + 
					"totalTimeToWait DOUBLE /*Total test duration in milliseconds*/, " + 
					"realStartTime BIGINT /*Time when session started in milliseconds since 0h 1 Jan 1970*/, " + 
					"PRIMARY KEY (id)" + 
					")");

		} catch (Exception e) {

			// In case the table already exists, check if it's available
			try {
				MySQLclient.executeQuery(con, "SELECT COUNT(*) FROM " + quoteIdentifier(table));
			} catch (Exception e1) {
				System.out.println(e);
				MySQLclient.close(con);
				System.err.println("Error: This session will not be started.");
				System.err.println();
				return false;
			}
		}

		// Generating a new SID
		byte[] session_TSI = generateSid();
		String SIDAux = owampHexEncode(session_TSI);

		double totalTimeToWait = 0;

		// Updating table
		try {

			// Getting start time
			java.util.Calendar startTime = java.util.Calendar.getInstance();
			startTime.setTimeInMillis((long) arrayOfdataRS[0].startTime.timeInMillisecondsSince1970());

			// Calculates total test time 
			int c1 = 0;
			int num1 = 0;
			while(c1 < arrayOfdataRS[0].numberOfPackets - 1) {

				totalTimeToWait += arrayOfdataSSD[0][num1].slotParameter.timeInMillisecondsSince1900();

				if(num1 == arrayOfdataSSD[0].length -1){
					num1 = -1;
				}

				c1++;
				num1++;
			}
			totalTimeToWait += arrayOfdataRS[0].timeout.timeInMillisecondsSince1900();

			String typeP_Descriptor = "";
			for(int i = 0; i < arrayOfdataRS[0].typeP_Descriptor.length; i++) {
				typeP_Descriptor = typeP_Descriptor + "" + (0x00ff & arrayOfdataRS[0].typeP_Descriptor[i]);
			}

			PreparedStatement insert = con.prepareStatement("INSERT INTO " + quoteIdentifier(table) + " (" + 
					"userid, " + 
					"mbzIPVN, " + 
					"confSender, " + 
					"confReceiver, " + 
					"numberOfScheduleSlots, " + 
					"numberOfPackets, " + 
					"senderAddress, " +  
					"receiverAddress, " + 
					"SID, " + 
					"paddingLength, " + 
					"startHour /*start Hour*/, " + 
					"startMinute /*start Minute*/, " + 
					"startSecond /*start Second*/, " + 
					"startDate /*start Date*/, " + 
					"startMonth /*start Month*/, " + 
					"startYear /*start Year*/, " + 
					"timeOut, " + 
					"typeP_Descriptor, " + 
					"slotType, " + 
					"slotParameter, " + 
					"totalTimeToWait" + 
					")" + 
					" values (?, '" + 
					arrayOfdataRS[0].mbz_iPVN + "', '" + 
					arrayOfdataRS[0].confSender + "', '" + 
					arrayOfdataRS[0].confReceiver + "', '" + 
					arrayOfdataRS[0].numberOfScheduleSlots + "', '" + 
					arrayOfdataRS[0].numberOfPackets + "', ?, ?, '" + 
					SIDAux + "', '" + 
					arrayOfdataRS[0].paddingLenght + "', '" + 
					startTime.get(Calendar.HOUR_OF_DAY) + "', '" + 
					startTime.get(Calendar.MINUTE) + "', '" + 
					startTime.get(Calendar.SECOND) + "', '" + 
					startTime.get(Calendar.DATE) + "', '" + 
					(startTime.get(Calendar.MONTH) + 1) + "', '" + 
					startTime.get(Calendar.YEAR) + "', '" + 
					arrayOfdataRS[0].timeout.timeInMillisecondsSince1900() / 1000.0 + "', '" + 
					typeP_Descriptor + "', '" + 
					arrayOfdataSSD[0][0].slotType + "', '" + 
					slotParameter + "', '" + 
					totalTimeToWait + "'" + 
					")");
			try {
				insert.setString(1, userID);
				insert.setString(2, _senderAddress);
				insert.setString(3, _receiverAddress);
				insert.executeUpdate();
			} finally {
				insert.close();
			}

		} catch (Exception e) {

			MySQLclient.close(con);
			System.out.println(e);
			System.err.println("Error: This session will not be started.");
			System.err.println();
			return false;
		}

		MySQLclient.close(con);

		// Connects two minutes (plus the timeout) before the session start time
		long startTimeLessTwoMinutes = ((long) arrayOfdataRS[0].startTime.timeInMillisecondsSince1970() - 
				(long) arrayOfdataRS[0].timeout.timeInMillisecondsSince1900() - 120000);
		if(startTimeLessTwoMinutes > (long) hiResTimer.milliTime()) {

			try {

				this.sleep(startTimeLessTwoMinutes - (long) hiResTimer.milliTime());

			} catch (Exception e1) { 
			}
		}

		// Setup the Connection
		this.socketToServer = connectionSetupRequest(this.mode, this.serverAddress, this.serverTCPportNumber, 4*60*1000);
		if (this.socketToServer == null) {
			System.err.println("Error: The Server specified doesn't exist.\n");
			System.err.println("Error: Error in processing Connection Setup.");
			System.err.println();
			return false;
		}

		// Start Request Session (returns false in case of session failure)
		boolean closeConnection = false;
		if(requestSession(closeConnection) == false) {

			System.err.println("Error: Error in processing Request Session.");
			System.err.println();
			return false;
		}

		// Connecting to the SQL Server
		long realStartTime = 0;
		try {

			MySQLclient = new MySQLcom(sqlServerAddress, dataBase, userName, passWord);
			con = MySQLclient.getConnection();

		} catch (Exception e) {
			System.out.println(e);
			System.err.println("Error: All sessions will be finished.");
			System.err.println();
			StopSessions.stopAllSessions(this.socketToServer, this.arrayOfSocketToSender, this.numRS, true);
			return false;
		}

		try {

			realStartTime = (arrayOfdataRS[0].startTime.timeInMillisecondsSince1970() < (long) hiResTimer.milliTime() ? (long) hiResTimer.milliTime() : (long) arrayOfdataRS[0].startTime.timeInMillisecondsSince1970());

			MySQLclient.executeUpdate(con, "UPDATE " + quoteIdentifier(table) + " SET senderPort = " + this.arrayOfdataRS[0].senderPort + ", receiverPort = " + this.arrayOfdataRS[0].receiverPort + ", SID = '" + owampHexEncode(this.arrayOfdataRS[0].sid) + "', realStartTime = " + realStartTime + " WHERE SID = '" + SIDAux + "'");

		} catch (Exception e) {

			MySQLclient.close(con);
			System.out.println(e);
			System.err.println("Error: All sessions will be finished.");
			System.err.println();
			StopSessions.stopAllSessions(this.socketToServer, this.arrayOfSocketToSender, this.numRS, true);
			return false;

		}

		MySQLclient.close(con);

		// Start Starting Test Session (returns false in case of session failure)
		this.option = -1;
		if(startingTestSessions(false) == false) {

			System.err.println("Error: Error in processing Starting Test Session.");
			System.err.println();
			MySQLclient.close(con);
			closeSocket(this.socketToServer);
			return false;
		}

		// Fetch the session results into the database
		OWAMP_FetchClient fetch = new OWAMP_FetchClient(this.serverAddress, this.serverTCPportNumber, this.socketToServer, this.systemInReader, this.hiResTimer);
		if(fetch.processFetchSessionToDataBase(sqlServerAddress, dataBase, userName, passWord, owampHexEncode(this.arrayOfdataRS[0].sid), this.arrayOfdataRS[0].numberOfPackets, slotParameter, realStartTime, totalTimeToWait) == false) {

			System.err.println("Error: Error processing Fetch Session.");
			System.err.println();
			closeSocket(this.socketToServer);
			return false;
		}

		closeSocket(this.socketToServer);
		return true;
	}

	public boolean processCIsession(String userID, String sqlServerAddress, String dataBase, String userName, String passWord, String CIconfigTable, String CIsidTable, String _senderAddress, String _receiverAddress, int timeBetweenSetOfTests, int timeBetweenTests, int numIntervals, int numOfTestsInInterval, double slotParameter, String typePDescriptor_Type, String typePDescriptor_Value) {

		// Check if we are already connected to the server
		if (isSocketConnected(this.socketToServer) == true) {
			System.err.println("Error: The client is already connected to this server. You can not process this operation again.");
			System.err.println();
			return false;
		}

		// Connecting to the SQL Server
		MySQLcom MySQLclient = null;
		Connection con = null;
		try {

			MySQLclient = new MySQLcom(sqlServerAddress, dataBase, userName, passWord);
			con = MySQLclient.getConnection();

		} catch (Exception e) {
			System.out.println(e);
			System.err.println("Error: This session will not be started.");
			System.err.println();
			System.exit(1);
		}

		// Creating table (if doesn't exist already)
		try {

			MySQLclient.executeUpdate(con, "CREATE TABLE " + quoteIdentifier(CIconfigTable) + " (" + 
					"id INT NOT NULL AUTO_INCREMENT, " + 
					"userid VARCHAR(39), " + 
					"mbzIPVN VARCHAR(1) /* IPVN */, " + 
					"confSender BIT, " + 
					"confReceiver BIT, " + 
					"numberOfScheduleSlots INT, " + 
					"numberOfPackets INT, " + 
					"senderPort INT, " + 
					"receiverPort INT, " + 
					"senderAddress VARCHAR(47), " + 
					"receiverAddress VARCHAR(41), " + 
					"paddingLength INT, " + 
					"startHour INT(2) /*start Hour*/, " + 
					"startMinute INT(2) /*start Minute*/, " + 
					"startSecond INT(2) /*start Second*/, " + 
					"startDate INT(2) /*start Date*/, " + 
					"startMonth INT(2) /*start Month*/, " + 
					"startYear INT(4) /*start Year*/, " + 
					"timeOut DOUBLE /*Timeout in seconds*/, " + 
					"typePDescriptor_Type VARCHAR(4), " + 
					"typePDescriptor_Value VARCHAR(4), " + 
					"slotType INT(1), " + 
					"slotParameter DOUBLE /*Slot parameter in seconds*/, " +
					"timeBetweenSetOfTests DOUBLE, " + 
					"timeBetweenTests DOUBLE, " + 
					"numIntervals INT, " + 
					"numOfTestsInInterval INT, " + 
					"PRIMARY KEY (id)" + 
					")");

		} catch (Exception e) {

			// In case the table already exists, check if it's available
			try {
				MySQLclient.executeQuery(con, "SELECT COUNT(*) FROM " + quoteIdentifier(CIconfigTable));
			} catch (Exception e1) {
				System.out.println(e);
				MySQLclient.close(con);
				System.err.println("Error: This session will not be started.");
				System.err.println();
				System.exit(1);
			}
		}

		// Creating table (if doesn't exist already)
		try {

			MySQLclient.executeUpdate(con, "CREATE TABLE " + quoteIdentifier(CIsidTable) + " (" + 
					"id INT NOT NULL AUTO_INCREMENT, " + 
					"SID VARCHAR(32) NOT NULL, " + 
					"senderPort INT, " + 
					"receiverPort INT, " + 
					"totalTimeToWait DOUBLE /*Total test duration in milliseconds*/, " + 
					"realStartTime BIGINT /*Time when session started in milliseconds since 0h 1 Jan 1970*/, " + 
					"PRIMARY KEY (id)" + 
					")");

		} catch (Exception e) {

			// In case the table already exists, check if it's available
			try {
				MySQLclient.executeQuery(con, "SELECT COUNT(*) FROM " + quoteIdentifier(CIsidTable));
			} catch (Exception e1) {
				System.out.println(e);
				MySQLclient.close(con);
				System.err.println("Error: This session will not be started.");
				System.err.println();
				System.exit(1);
			}
		}

		int i, j, c;
		int num = 0;
		long startTime, testStartTime;
		long time = 0;

		// Getting start time
		java.util.Calendar sessionStartTime = java.util.Calendar.getInstance();
		sessionStartTime.setTimeInMillis((long) arrayOfdataRS[0].startTime.timeInMillisecondsSince1970());

		// Updating table
		try {

			PreparedStatement insert = con.prepareStatement("INSERT INTO " + quoteIdentifier(CIconfigTable) + " (" + 
					"userid, " + 
					"mbzIPVN, " + 
					"confSender, " + 
					"confReceiver, " + 
					"numberOfScheduleSlots, " + 
					"numberOfPackets, " + 
					"senderPort, " + 
					"receiverPort, " + 
					"senderAddress, " +  
					"receiverAddress, " + 
					"paddingLength, " + 
					"startHour /*start Hour*/, " + 
					"startMinute /*start Minute*/, " + 
					"startSecond /*start Second*/, " + 
					"startDate /*start Date*/, " + 
					"startMonth /*start Month*/, " + 
					"startYear /*start Year*/, " + 
					"timeOut, " + 
					"typePDescriptor_Type, " +
					"typePDescriptor_Value, " + 
					"slotType, " + 
					"slotParameter, " +
					"timeBetweenSetOfTests, " + 
					"timeBetweenTests, " + 
					"numIntervals, " + 
					"numOfTestsInInterval" + 
					")" + 
					" values (?, '" + 
					arrayOfdataRS[0].mbz_iPVN + "', '" + 
					arrayOfdataRS[0].confSender + "', '" + 
					arrayOfdataRS[0].confReceiver + "', '" + 
					arrayOfdataRS[0].numberOfScheduleSlots + "', '" + 
					arrayOfdataRS[0].numberOfPackets + "', '" + 
					arrayOfdataRS[0].senderPort + "', '" + 
					arrayOfdataRS[0].receiverPort + "', ?, ?, '" + 
					arrayOfdataRS[0].paddingLenght + "', '" + 
					sessionStartTime.get(Calendar.HOUR_OF_DAY) + "', '" + 
					sessionStartTime.get(Calendar.MINUTE) + "', '" + 
					sessionStartTime.get(Calendar.SECOND) + "', '" + 
					sessionStartTime.get(Calendar.DATE) + "', '" + 
					(sessionStartTime.get(Calendar.MONTH) + 1) + "', '" + 
					sessionStartTime.get(Calendar.YEAR) + "', '" + 
					arrayOfdataRS[0].timeout.timeInMillisecondsSince1900() / 1000.0 + "', ?, ?, '" + 
					arrayOfdataSSD[0][0].slotType + "', '" + 
					slotParameter + "', '" + 
					timeBetweenSetOfTests / 1000 / 60 + "', '" + 
					timeBetweenTests / 1000 + "', '" + 
					numIntervals + "', '" + 
					numOfTestsInInterval + "'" + 
					")");
			try {
				insert.setString(1, userID);
				insert.setString(2, _senderAddress);
				insert.setString(3, _receiverAddress);
				insert.setString(4, typePDescriptor_Type);
				insert.setString(5, typePDescriptor_Value);
				insert.executeUpdate();
			} finally {
				insert.close();
			}

		} catch (Exception e) {

			MySQLclient.close(con);
			System.out.println(e);
			System.err.println("Error: This session will not be started.");
			System.err.println();
			return false;
		}

		MySQLclient.close(con);

		// Store the ports
		int senderPort = arrayOfdataRS[0].senderPort;
		int receiverPort = arrayOfdataRS[0].receiverPort;

		// Calculates total test time 
		double totalTimeToWait = 0;
		i = 0;j = 0;
		c = 0;
		while(i < arrayOfdataRS[0].numberOfPackets - 1) {

			totalTimeToWait += arrayOfdataSSD[0][j].slotParameter.timeInMillisecondsSince1900();

			if(j == arrayOfdataSSD[0].length -1){
				j = -1;
			}

			i++;
			j++;
		}
		totalTimeToWait += arrayOfdataRS[0].timeout.timeInMillisecondsSince1900();

		// Setting all variables to iteration
		startTime = sessionStartTime.getTimeInMillis();

		long startTimeLessTwoMinutes = 0;
		long realStartTime = 0;

		boolean closeConnection = false;

		// Wait the test session to be executed and fetch it
		for(i = 0; i < numIntervals; i++) {

			// Getting test start time
			testStartTime = startTime + i * (long) timeBetweenSetOfTests;

			// Loop to run sessions within a interval
			for(j = 0; j < numOfTestsInInterval; j++) {

				time = testStartTime + j * (long) timeBetweenTests;

				// Storing ports
				arrayOfdataRS[0].senderPort = senderPort;
				arrayOfdataRS[0].receiverPort = receiverPort;

				// Startime to execute one test
				arrayOfdataRS[0].startTime = new Timestamp((long) time, (short) 1);

				// Reseting global variables
				this.numRS = 0;
				this.seed = 0;
				this.numSDR = 0;

				// Generate random test agenda (if users choose to do so)
				if(arrayOfdataSSD[0][0].slotType == 0 && time != startTime) {

					for(c = 0; c < arrayOfdataRS[0].numberOfScheduleSlots; c++)
						arrayOfdataSSD[0][c].slotParameter = generateSlotParameter(slotParameter);

					// Recalculating total time per test
					totalTimeToWait = 0;
					c = 0;
					num = 0;
					while(c < arrayOfdataRS[0].numberOfPackets - 1) {

						totalTimeToWait += arrayOfdataSSD[0][num].slotParameter.timeInMillisecondsSince1900();

						if(num == arrayOfdataSSD[0].length -1){
							num = -1;
						}

						c++;
						num++;
					}
					totalTimeToWait += arrayOfdataRS[0].timeout.timeInMillisecondsSince1900();
				}

				// Connects two minutes (plus the timeout) before the session start time
				startTimeLessTwoMinutes = ((long) arrayOfdataRS[0].startTime.timeInMillisecondsSince1970() - 
						(long) arrayOfdataRS[0].timeout.timeInMillisecondsSince1900() -
						120000);
				if(startTimeLessTwoMinutes > (long) hiResTimer.milliTime()) {

					try {

						this.sleep(startTimeLessTwoMinutes - (long) hiResTimer.milliTime());

					} catch (Exception e1) { 
					}
				}

				// Setup the Connection
				this.socketToServer = connectionSetupRequest(this.mode, this.serverAddress, this.serverTCPportNumber, 4*60*1000);
				if (this.socketToServer == null) {
					System.err.println("Error: The Server specified doesn't exist.\n");
					System.err.println("Error: Error in processing Connection Setup.");
					System.err.println();
					return false;
				}

				// Start Request Session (returns false in case of session failure)
				closeConnection = false;
				if(requestSession(closeConnection) == false) {

					System.err.println("Error: Error in processing Request Session.");
					System.err.println();
					return false;
				}

				realStartTime = (arrayOfdataRS[0].startTime.timeInMillisecondsSince1970() < (long) hiResTimer.milliTime() ? (long) hiResTimer.milliTime() : (long) arrayOfdataRS[0].startTime.timeInMillisecondsSince1970());

				// Connecting to the SQL Server
				try {
					con = MySQLclient.getConnection();
				} catch (Exception e) {
					System.out.println(e);
					System.err.println("Error: All sessions will be finished.");
					System.err.println();
					StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender, numRS, true);
					return false;
				}

				try {

					MySQLclient.executeUpdate(con, "INSERT INTO " + quoteIdentifier(CIsidTable) + " (" + 
							"sid, " + 
							"senderPort, " + 
							"receiverPort, " + 
							"realStartTime, " + 
							"totalTimeToWait" + 
							")" + 
							" values ('" + 
							owampHexEncode(arrayOfdataRS[0].sid) + "', '" + 
							arrayOfdataRS[0].senderPort + "', '" + 
							arrayOfdataRS[0].receiverPort + "', '" + 
							realStartTime + "', '" + 
							totalTimeToWait + "'" + 
							")");

				} catch (Exception e) {

					MySQLclient.close(con);
					System.out.println(e);
					System.err.println("Error: All sessions will be finished.");
					System.err.println();
					StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender, numRS, true);
					return false;

				}

				MySQLclient.close(con);

				// Start Starting Test Session (returns false in case of session failure)
				this.option = -1;
				if(startingTestSessions(false) == false) {

					System.err.println("Error: Error in processing Starting Test Session.");
					System.err.println();
					MySQLclient.close(con);
					closeSocket(this.socketToServer);
					return false;
				}

				// Fetch the session results into the database
				OWAMP_FetchClient fetch = new OWAMP_FetchClient(this.serverAddress, this.serverTCPportNumber, this.socketToServer, this.systemInReader, this.hiResTimer);
				if(fetch.processFetchSessionToDataBase(sqlServerAddress, dataBase, userName, passWord, owampHexEncode(this.arrayOfdataRS[0].sid), this.arrayOfdataRS[0].numberOfPackets, slotParameter, realStartTime, totalTimeToWait) == false) {

					System.err.println("Error: Error processing Fetch Session.");
					System.err.println();
					closeSocket(this.socketToServer);
					return false;
				}
				closeSocket(this.socketToServer);

			}

		}

		return true;
	}

}
