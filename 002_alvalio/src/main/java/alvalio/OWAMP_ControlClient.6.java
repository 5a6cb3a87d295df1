package alvalio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Calendar;

/**
 * The OWAMP_ControlClient class
 *
 */
public class OWAMP_ControlClient extends OWAMP_Base{

    protected Socket socketToServer;

    // Internal variables
    private Socket[] arrayOfSocketToSender;
    private InetAddress serverAddress;

    // Used to save the option chosen in the client menu
    private int option;

    // Arrays used to save the values read from the config file

    private byte[] senderAddress = new byte[16];
    private byte[] receiverAddress = new byte[16];

    private int[] arrayOfSenderTCPportNumber;

    private RequestSessionToBeSend[] arrayOfdataRS;
    private ScheduleSlotDescriptionsToBeSend[][] arrayOfdataSSD;

    /**
     * Main
     * @param args treat args to know if you must work in command-line mode or not and get target server IP address
     */
    public static void main(String[] args) {

	// used to read the user's options in the Control-Client Menu
	BufferedReader systemInReader = new BufferedReader(new InputStreamReader(System.in));

	if (args.length == 27 || args.length == 29) { // solve session COMMAND-LINE MODE (I)
	    try {
		int year = Integer.parseInt(args[11].trim());
		if (year < 1970 || year > 2036) {
		    System.err.println("Error: The value of year read is not valid.");
		    System.err.println();
		    System.exit(1);
		}
		int month = Integer.parseInt(args[12].trim()) - 1;
		if (month < 0 || month > 11) {
		    System.err.println("Error: The value of month read is not valid.");
		    System.err.println();
		    System.exit(1);
		}
		int date = Integer.parseInt(args[13].trim());
		if (date < 1 || date > 31) {
		    System.err.println("Error: The value of date read is not valid.");
		    System.err.println();
		    System.exit(1);
		}
		int hour = Integer.parseInt(args[14].trim());
		if (hour < 0 || hour > 23) {
		    System.err.println("Error: The value of hour read is not valid.");
		    System.err.println();
		    System.exit(1);
		}
		int minute = Integer.parseInt(args[15].trim());
		if (minute < 0 || minute > 59) {
		    System.err.println("Error: The value of minute read is not valid.");
		    System.err.println();
		    System.exit(1);
		}
		int second = Integer.parseInt(args[16].trim());
		if (second < 0 || second > 59) {
		    System.err.println("Error: The value of second read is not valid.");
		    System.err.println();
		    System.exit(1);
		}
		Calendar startTime = Calendar.getInstance();
		startTime.set(year, month, date, hour, minute, second);
		startTime.set(Calendar.MILLISECOND, 0);
		double timeOut = Double.parseDouble(args[17]);
		if (timeOut < 0) {
		    System.err.println("Error: The value of timeOut read is not valid.");
		    System.exit(1);
		}

		// NTP-server section
		String ntpServerAddress = null;
		int updateInterval = -1;
		if (args.length == 29) {
		    ntpServerAddress = args[27].trim();

		    try {
			if (InetAddress.getByName(ntpServerAddress).isLoopbackAddress()) {
			    System.err.println("Error: The NTP server's address read is not a valid address ("+  InetAddress.getByName(ntpServerAddress)+").");
			    System.exit(1);
			}
		    }
		    catch (Exception e) {
			System.err.println("Error: The NTP server's address read is not a valid address ("+ ntpServerAddress +").");
			System.err.println();
			System.exit(1);
		    }

		    updateInterval = Integer.parseInt(args[28].trim());
		    if (updateInterval < 0) {
			System.err.println("Error: The value of updateInterval can not be a negative number (" + updateInterval + ").");
			System.err.println();
			System.exit(1);
		    }
		}

		// Starts HiResTimer responsible for keeping the most precise time references
		HiResTimer hiResTimer = null;
		if (updateInterval == -1)
		    hiResTimer = new HiResTimer(ntpServerAddress);
		else
		    hiResTimer = new HiResTimer(ntpServerAddress, updateInterval);

		if (startTime.getTimeInMillis() + Math.round(timeOut * 1000.0) < hiResTimer.milliTime()) {
		    System.err.println("Error: The startTime is in the past, and separated from the present by more than Timeout.");
		    System.err.println();
		    System.exit(1);
		}

		// Instantiate a OWAMP_ControlClient object to process a OWAMP single session
		OWAMP_ControlClient session = new OWAMP_ControlClient(args[1], args[2], args[3], args[4], args[5], args[6],
		    args[7], args[8], args[9], args[10], startTime.getTimeInMillis(), args[17], args[18], args[19], args[20],
		    args[21], systemInReader, hiResTimer);
		double slotParameter = Double.parseDouble(args[21]);
		if (slotParameter < 0) {
		    System.err.println("Error: The value of slot parameter read is not valid.");
		    System.exit(1);
		}

		// This method is used to processing a OWAMP single session
		if (!session.processSingleSession(args[0], args[22], args[23], args[24], args[25], args[26], args[8], args[9], slotParameter)) {
		    System.err.println("Error: Error processing session.");
		    System.exit(1);
		}
	    }
	    catch (NumberFormatException e) {
		System.err.println(e);
		System.err.println("Error: One argument value read is not valid.");
		System.err.println("Error: Error processing session.");
		System.exit(1);
	    }

	    System.exit(0);
	}
	else if (args.length == 32 || args.length == 34) { // solve session COMMAND-LINE MODE (II)
	    try {
		int year = Integer.parseInt(args[11].trim());
		if (year < 1970 || year > 2036) {
		    System.err.println("Error: The value of year read is not valid.");
		    System.err.println();
		    System.exit(1);
		}
		int month = Integer.parseInt(args[12].trim()) - 1;
		if (month < 0 || month > 11) {
		    System.err.println("Error: The value of month read is not valid.");
		    System.err.println();
		    System.exit(1);
		}
		int date = Integer.parseInt(args[13].trim());
		if (date < 1 || date > 31) {
		    System.err.println("Error: The value of date read is not valid.");
		    System.err.println();
		    System.exit(1);
		}
		int hour = Integer.parseInt(args[14].trim());
		if (hour < 0 || hour > 23) {
		    System.err.println("Error: The value of hour read is not valid.");
		    System.err.println();
		    System.exit(1);
		}
		int minute = Integer.parseInt(args[15].trim());
		if (minute < 0 || minute > 59) {
		    System.err.println("Error: The value of minute read is not valid.");
		    System.err.println();
		    System.exit(1);
		}
		int second = Integer.parseInt(args[16].trim());
		if (second < 0 || second > 59) {
		    System.err.println("Error: The value of second read is not valid.");
		    System.err.println();
		    System.exit(1);
		}
		Calendar startTime = Calendar.getInstance();
		startTime.set(year, month, date, hour, minute, second);
		startTime.set(Calendar.MILLISECOND, 0);
		double timeOut = Double.parseDouble(args[17]);
		if (timeOut < 0) {
		    System.err.println("Error: The value of timeOut read is not valid.");
		    System.exit(1);
		}

		// NTP-server section
		String ntpServerAddress = null;
		int updateInterval = -1;
		if (args.length == 34) {
		    ntpServerAddress = args[32].trim();

		    try {
			if (InetAddress.getByName(ntpServerAddress).isLoopbackAddress()) {
			    System.err.println("Error: The NTP server's address read is not a valid address ("+  InetAddress.getByName(ntpServerAddress)+").");
			    System.exit(1);
			}
		    }
		    catch (Exception e) {
			System.err.println("Error: The NTP server's address read is not a valid address ("+ ntpServerAddress +").");
			System.err.println();
			System.exit(1);
		    }

		    updateInterval = Integer.parseInt(args[33].trim());
		    if (updateInterval < 0) {
			System.err.println("Error: The value of updateInterval can not be a negative number (" + updateInterval + ").");
			System.err.println();
			System.exit(1);
		    }
		}

		// Starts HiResTimer responsible for keeping the most precise time references
		HiResTimer hiResTimer = null;
		if (updateInterval == -1)
		    hiResTimer = new HiResTimer(ntpServerAddress);
		else
		    hiResTimer = new HiResTimer(ntpServerAddress, updateInterval);

		if (startTime.getTimeInMillis() + Math.round(timeOut * 1000.0) < hiResTimer.milliTime()) {
		    System.err.println("Error: The startTime is in the past, and separated from the present by more than Timeout.");
		    System.err.println();
		    System.exit(1);
		}

		// Instantiate a OWAMP_ControlClient object to process a CI OWAMP session
		OWAMP_ControlClient session = new OWAMP_ControlClient(args[1], args[2], args[3], args[4], args[5], args[6],
		    args[7], args[8], args[9], args[10], startTime.getTimeInMillis(), args[17], args[18], args[19], args[20],
		    args[21], systemInReader, hiResTimer);
		double slotParameter = Double.parseDouble(args[21]);
		if (slotParameter < 0) {
		    System.err.println("Error: The value of slot parameter read is not valid.");
		    System.exit(1);
		}

		// This method is used to processing a OWAMP Confidence Interval session
		if (!session.processCIsession(args[0], args[22], args[23], args[24], args[25], args[26], args[27], args[8], args[9],
		    (int) (Double.parseDouble(args[28].trim()) * 60.0 * 1000.0), (int) (Double.parseDouble(args[29].trim()) * 1000.0),
		    Integer.parseInt(args[30].trim()), Integer.parseInt(args[31].trim()), slotParameter, args[18], args[19])) {
		    System.err.println("Error: Error processing the Confidence Interval session.");
		    System.exit(1);
		}
	    }
	    catch (NumberFormatException e) {
		System.err.println(e);
		System.err.println("Error: One argument value read is not valid.");
		System.err.println("Error: Error processing session.");
		System.exit(1);
	    }

	    System.exit(0);
	}

	// line read from the keyboard
	String line = "";

	// variable used to indicate if an error occurred or not
	boolean testError = false;

	InetAddress serverAddress = null; // save the server's IP address read

	// Variables used to obtain the TCP server port number presented in the <Server Address>:<TCP Port Number> string read
	String address = null;
	String addressAux = null;
	int serverTCPportNumber = 22368;
	boolean IPv6 = false;
	int i = 0;

	// Read the server's address to connect
	do {
	    testError = false;

	    System.out.print("Introduce the address of the Server: ");
	    try {
		address = systemInReader.readLine().trim();
	    }
	    catch (IOException e) {
		System.err.println(e);
		System.err.println("Error: You must introduce a valid IP address.");
		testError = true;
	    }

	    if (!testError) {
		addressAux = address;
		serverTCPportNumber = 22368;
		IPv6 = false;

		try {
		    if (address.indexOf("[") != -1) {
			IPv6 = true;

			if (address.indexOf("]:") != -1)
			    serverTCPportNumber = Integer.parseInt(address.substring(address.indexOf("]:")+2));

			address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
		    }
		    else if (address.indexOf(":") != -1) {
			serverTCPportNumber = Integer.parseInt(address.substring(address.indexOf(":")+1));

			address = address.substring(0, address.indexOf(":"));
		    }

		    if (serverTCPportNumber < 0 || serverTCPportNumber > 65535) { // 2^16 - 1 = 65535
			System.err.println("Error: Sender TCP port number out of range ("+ serverTCPportNumber + ").");
			System.err.println();
			throw new Exception();
		    }

		    // Getting IP address of the server
		    InetAddress[] inetAddress = InetAddress.getAllByName(address);
		    for (i = 0; i < inetAddress.length; i++) {
			if (IPv6 && inetAddress[i].getAddress().length == 16) { // 16 bytes -> IPv6
			    serverAddress = inetAddress[i];
			    break;
			}
			else if (!IPv6 && inetAddress[i].getAddress().length == 4) { // 4 bytes -> IPv4
			    serverAddress = inetAddress[i];
			    break;
			}

			if (i == inetAddress.length - 1) { // checks if there is a valid address
			    System.err.println("Error: There isn't a valid IPv" + (IPv6 ? 6 : 4) + " address for the server address " +
				"introduced ("+ address + ").");
			    System.err.println();
			    testError = true;
			}
		    }
		}
		catch (NumberFormatException e) {
		    System.err.println("Error: The the server address read is not a valid address ("+ addressAux +").");
		    System.err.println("The server address should be in the following format:");
		    System.err.println();
		    System.err.println("    IPv4_address:TCPportNumber    // for IPv4 address");
		    System.err.println("    [IPv6_address]:TCPportNumber  // for IPv6 address");
		    System.err.println();
		    System.err.println("The TCPportNumber is the TCP port to be used in OWAMP-Control communication between the ");
		    System.err.println("Control-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) ");
		    System.err.println("the server address can be in the following format:");
		    System.err.println();
		    System.err.println("    IPv4_address    // for IPv4 address");
		    System.err.println("    [IPv6_address]  // for IPv6 address");
		    System.err.println();
		    System.err.println();
		    testError = true;
		}
		catch (Exception e) {
		    System.err.println("Error: The the server address read is not a valid address ("+ addressAux +").");
		    System.err.println("The server address should be in the following format:");
		    System.err.println();
		    System.err.println("    IPv4_address:TCPportNumber    // for IPv4 address");
		    System.err.println("    [IPv6_address]:TCPportNumber  // for IPv6 address");
		    System.err.println();
		    System.err.println("The TCPportNumber is the TCP port to be used in OWAMP-Control communication between the ");
		    System.err.println("Control-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) ");
		    System.err.println("the server address can be in the following format:");
		    System.err.println();
		    System.err.println("    IPv4_address    // for IPv4 address");
		    System.err.println("    [IPv6_address]  // for IPv6 address");
		    System.err.println();
		    System.err.println();
		    testError = true;
		}
	    }
	} while (testError == true);

	System.out.println();

	// NTP-server section
	String ntpServerAddress = null;
	int updateInterval = -1;
	try {

	    System.out.print("Do you want to get the time reference directly from a NTP server? (Default NO) ");
	    line = systemInReader.readLine().trim();
	    if (line.compareToIgnoreCase("yes") == 0 || line.compareToIgnoreCase("y") == 0) {
		do {
		    System.out.print("Introduce the address of the NTP server: ");
		    ntpServerAddress = systemInReader.readLine().trim();

		    testError = false;
		    // Verifies if the NTP server's address is valid
		    try {
			if (InetAddress.getByName(ntpServerAddress).isLoopbackAddress()) {
			    System.err.println("Error: The NTP server's address read is not a valid address (" + InetAddress.getByName(ntpServerAddress) + ").\n");
			    testError = true;
			}
		    }
		    catch (Exception e) {
			testError = true;
			System.err.println("Error: The NTP server's address read is not a valid address (" + ntpServerAddress +").");
			System.err.println();
		    }
		} while (testError == true);
	    }

	    System.out.println();

	    do {
		System.out.print("Introduce the value (in minutes) to be used for the interval time between two consecutives updates " +
		    "to the time reference (Default 2): ");
		try {
		    testError = false;
		    line = systemInReader.readLine().trim();
		    updateInterval = Integer.parseInt(line);
		}
		catch (NumberFormatException e) {
		    if (line.length() == 0)
			updateInterval = 2;
		    else {
			testError = true;
			System.err.println("Error: " + e + ".");
			System.err.println("Error: The value of the interval time between two consecutives updates to the time reference read is not a valid.");
			System.err.println();
		    }
		}

		if (updateInterval < 0 && testError == false) { // previous error didn't occur
		    testError = true;
		    System.err.println("Error: The value of updateInterval can not be a negative number (" + updateInterval + ").");
		    System.err.println();
		}
	    } while (testError == true);

	    System.out.println();
	}
	catch (IOException e) {
	    System.err.println("Error: " + e + ".");
	    System.exit(1);
	}

	// Starts HiResTimer responsible for keeping the most precise time references
	HiResTimer hiResTimer = new HiResTimer(ntpServerAddress, updateInterval);

	// Instantiate an OWAMP_ControlClient object
	OWAMP_ControlClient session = new OWAMP_ControlClient(serverAddress, serverTCPportNumber, systemInReader, hiResTimer);

	byte mode = 1;

	RequestSession dataRS = new RequestSession();
	ScheduleSlotDescriptions[] arrayOfdataSSD = null;

	boolean test = false;

	int senderTCPportNumber = 0;

	int numberOfPackets = 0;
	int paddingLenght = 0;

	double mean = 0.0;

	int year = 0;
	int aux = 0;
	int month = 0;
	int date = 0;
	int hour = 0;
	int minute = 0;
	int second = 0;

	double timeout = 0.0;

	byte typePDescriptor = 0;
	int typePvalue = 0;

	int numberOfScheduleSlots = 0;
	int scheduleSlotType = 0;

	// variables used for CI test sessions
	int interval = 0; // interval time (in minutes)
	int numTest = 0; // number of tests to be placed in each interval
	int testInterval = 0; // time interval between tests in seconds
	long testStartTime = 0; // tests starting time in each interval time
	long startTime = 0;	// starting time of the first sessions set
	long numIntervals = 0; // number of intervals

	boolean closeConnection = false;

	double totalTimeToWait = 0.0;
	int j = 0;
	boolean defineSenderPort = false;

	while (true) {
	    session.showMenu();

	    if (session.option == 6)
		System.exit(1);
	    else {
		switch (session.option) {
		    case 0: if (session.isSocketConnected(session.socketToServer)) {
				System.err.println("Error: The client is already connected to this server. You can not process this operation again.");
				break;
			    }

			    session.socketToServer = session.connectionSetupRequest(mode, serverAddress, serverTCPportNumber,
				240000);

			    if (session.socketToServer == null) { // Server specified doesn't exist or is not addressable
				System.err.println("Error: The Server specified doesn't exist.\n");
				System.err.println("Error: Error in processing Connection Setup.");
				System.exit(1);
			    }

			    // Initializing internal variables
			    session.numRS = 0;
			    session.mode = mode;
			    session.arrayOfSocketToSender = new Socket[1];
			    session.arrayOfSenderTCPportNumber = new int[1];
			    session.arrayOfdataRS = new RequestSessionToBeSend[1];
			    session.arrayOfdataSSD = new ScheduleSlotDescriptionsToBeSend[1][];
			    break;

		    case 1: if (!session.socketToServer.isConnected() || session.socketToServer.isClosed()) {
				System.err.println("Error: You should connect to a server first, before trying this operation.");
				break;
			    }

			    try {
				testError = false;

				do {
				    System.out.println();
				    System.out.println("Process Request Session:");
				    System.out.println();
				    System.out.println("Choose one of the options (Default 0): ");
				    System.out.println("0 - Read configurations from the config file");
				    System.out.println("1 - Read configurations from keyboard");
				    System.out.println("2 - Choose a time interval and read the initial configurations from the config file to " +
					"calculate confidence intervals");
				    try {
					line = systemInReader.readLine().trim();
					session.option = Integer.parseInt(line);
				    }
				    catch (NumberFormatException e) {
					if (line.length() == 0)
					    session.option = 0;
					else {
					    System.err.println(e);
					    session.option = -1;
					}
				    }

				    if (session.option == -1 || session.option < 0 || session.option > 2)
					System.err.println("The option introduced is not valid.");

				    if (session.option == 2) { // CI test session
					if (session.numRS != 0) {
					    System.err.println("You can not choose this option when other RS where made previously.");
					    testError = true;
					}
				    }
				} while (session.option == -1 || session.option < 0 || session.option > 2);

				if (testError) // there is an error
				    break;

				testError = false;

				switch (session.option) {
				    case 0: if (!session.readConfigFile(session.numRS)) {
						System.err.println("Error: Error reading from configuration file.");
						testError = true;
					    }
					    break;

				    case 1: dataRS.confSender = 0;
					    dataRS.confReceiver = 1;

					    numberOfPackets = 0;
					    do {
						System.out.print("Introduce the number of test packet to be sent (Default 100): ");
						try {
						    line = systemInReader.readLine().trim();
						    numberOfPackets = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							numberOfPackets = 0;
						    else {
							System.err.println(e);
							numberOfPackets = -1;
						    }
						}

						if (numberOfPackets == -1)
						    System.err.println("The number of test packet introduced is not valid.");
					    } while (numberOfPackets == -1);
					    dataRS.numberOfPackets = (numberOfPackets == 0) ? 100 : numberOfPackets;

					    dataRS.senderPort = 0;
					    dataRS.receiverPort = 0;

					    test = false;
					    senderTCPportNumber = 0;

					    dataRS.senderAddress = InetAddress.getByName("127.0.0.1").getAddress(); // loopback address

					    do {
						test = true;

						if (InetAddress.getByAddress(dataRS.senderAddress).isLoopbackAddress()) {
						    System.out.print("Introduce the address of the Sender: ");
						    address = systemInReader.readLine().trim();
						    addressAux = address;
						    senderTCPportNumber = 4181;
						    IPv6 = false;

						    try {
							if (address.indexOf("[") != -1) {
							    IPv6 = true;

							    if (address.indexOf("]:") != -1)
								senderTCPportNumber = Integer.parseInt(address.substring(address.indexOf("]:")+2));

							    address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
							}
							else if (address.indexOf(":") != -1) {
							    senderTCPportNumber = Integer.parseInt(address.substring(address.indexOf(":")+1));

							    address = address.substring(0, address.indexOf(":"));
							}

							if (senderTCPportNumber < 0 || senderTCPportNumber > 65535) { // 2^16 - 1 = 65535
							    System.err.println("Error: Sender TCP port number out of range ("+ senderTCPportNumber + ").");
							    throw new Exception();
							}

							// Getting IP address of the sender
							InetAddress[] inetAddress = InetAddress.getAllByName(address);
							for (i = 0; i < inetAddress.length; i++) {
							    if (IPv6 && inetAddress[i].getAddress().length == 16) { // 16 bytes -> IPv6
								dataRS.senderAddress = inetAddress[i].getAddress();
								break;
							    }
							    else if (!IPv6 && inetAddress[i].getAddress().length == 4) { // 4 bytes -> IPv4
								dataRS.senderAddress = inetAddress[i].getAddress();
								break;
							    }

							    if (i == inetAddress.length - 1) { // there isn't a valid address
								System.err.println("Error: There isn't a valid IPv" + (IPv6 ? 6 : 4) + " address for the sender address " +
								    "introduced ("+ address + ").");
								System.err.println();
								test = false;
							    }
							}

							// checks the sender address with the server address
							if (test && InetAddress.getByAddress(dataRS.senderAddress).isLoopbackAddress() && !isAnyLocalAddress(session.serverAddress)) {
							    System.err.println("Error: The sender address can only be loopback address if the Control-Client is on the same machine " +
								"were the Server is running.");
							    System.err.println();
							    test = false;
							}
						    }
						    catch (NumberFormatException e) {
							System.err.println("Error: The the sender address read is not a valid address ("+ addressAux +").");
							System.err.println("The sender address should be in the following format:");
							System.err.println();
							System.err.println("    IPv4_address:TCPportNumber    // for IPv4 address");
							System.err.println("    [IPv6_address]:TCPportNumber  // for IPv6 address");
							System.err.println();
							System.err.println("The TCPportNumber is the TCP port to be used in OWAMP-Control communication " +
							    "between the ");
							System.err.println("Control-Client and the respective OWAMP-Sender. If the user wants to use " +
							    "the default TCPportNumber ");
							System.err.println("the sender address can be in the following format:");
							System.err.println();
							System.err.println("    IPv4_address    // for IPv4 address");
							System.err.println("    [IPv6_address]  // for IPv6 address");
							System.err.println();
							System.err.println();

							test = false;
						    }
						    catch (Exception e) {
							System.err.println("Error: The the sender address read is not a valid address ("+ addressAux +").");
							System.err.println("The sender address should be in the following format:");
							System.err.println();
							System.err.println("    IPv4_address:TCPportNumber    // for IPv4 address");
							System.err.println("    [IPv6_address]:TCPportNumber  // for IPv6 address");
							System.err.println();
							System.err.println("The TCPportNumber is the TCP port to be used in OWAMP-Control communication " +
							    "between the ");
							System.err.println("Control-Client and the respective OWAMP-Sender. If the user wants to use " +
							    "the default TCPportNumber ");
							System.err.println("the sender address can be in the following format:");
							System.err.println();
							System.err.println("    IPv4_address    // for IPv4 address");
							System.err.println("    [IPv6_address]  // for IPv6 address");
							System.err.println();
							System.err.println();

							test = false;
						    }
						}
						if (test) {
						    System.out.print("Introduce the address of the Receiver: ");
						    address = systemInReader.readLine().trim();
						    addressAux = address;
						    IPv6 = false;

						    try {
							if (address.indexOf("[") != -1) {
							    IPv6 = true;
							    dataRS.mbz_iPVN = 6; // IPv6

							    if (address.indexOf("]:") != -1) {
								System.err.println("Error: The TCP port to be used in OWAMP-Control communication between the " +
								    "Server and receiver should be defined when running OWAMP_Server.");
								System.err.println();
								throw new Exception();
							    }

							    address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
							}
							else {
							    dataRS.mbz_iPVN = 4; // IPv4

							    if (address.indexOf(":") != -1) {
								System.err.println("Error: The TCP port to be used in OWAMP-Control communication between the " +
								    "Server and receiver should be defined when running OWAMP_Server.");
								System.err.println();
								throw new Exception();
							    }
							}

							// Getting IP address of the receiver
							InetAddress[] inetAddress = InetAddress.getAllByName(address);
							for (i = 0; i < inetAddress.length; i++) {
							    if (IPv6 && inetAddress[i].getAddress().length == 16) { // 16 bytes -> IPv6
								dataRS.receiverAddress = inetAddress[i].getAddress();
								break;
							    }
							    else if (!IPv6 && inetAddress[i].getAddress().length == 4) { // 4 bytes -> IPv4
								dataRS.receiverAddress = inetAddress[i].getAddress();
								break;
							    }

							    if (i == inetAddress.length - 1) { // there isn't a valid address
								System.err.println("Error: There isn't a valid IPv" + (IPv6 ? 6 : 4) + " address for the receiver " +
								    "address introduced ("+ address + ").");
								System.err.println();
								test = false;
							    }
							}

							// checks the sender address with the receiver address
							if (test && (InetAddress.getByAddress(dataRS.senderAddress).isLoopbackAddress() &&
							    !InetAddress.getByAddress(dataRS.receiverAddress).isLoopbackAddress() ||
							    !InetAddress.getByAddress(dataRS.senderAddress).isLoopbackAddress() &&
							    InetAddress.getByAddress(dataRS.receiverAddress).isLoopbackAddress())) {

							    if (InetAddress.getByAddress(dataRS.senderAddress).isLoopbackAddress())
								System.err.println("Error: The sender address is loopback address and receiver address isn't.");

							    if (InetAddress.getByAddress(dataRS.receiverAddress).isLoopbackAddress())
								System.err.println("Error: The receiver address is loopback address and sender address isn't.");

							    System.err.println();
							    test = false;

							    dataRS.senderAddress = InetAddress.getByName("127.0.0.1").getAddress(); // loopback address
							}

							// checks if sender and receiver address have the same ip version
							if (test && dataRS.senderAddress.length != dataRS.receiverAddress.length) {
							    System.err.println("Error: The sender and receiver addresses should have the same IP version.");
							    System.err.println();
							    test = false;

							    dataRS.senderAddress = InetAddress.getByName("127.0.0.1").getAddress(); // loopback address
							}
						    }
						    catch (NumberFormatException e) {
							System.err.println("Error: The the receiver address read is not a valid address ("+ addressAux +").");
							System.err.println("The receiver address should be in the following format:");
							System.err.println();
							System.err.println("    IPv4_address    // for IPv4 address");
							System.err.println("    [IPv6_address]  // for IPv6 address");
							System.err.println();
							System.err.println();

							test = false;
						    }
						    catch (Exception e) {
							System.err.println("Error: The the receiver address read is not a valid address ("+ addressAux +").");
							System.err.println("The receiver address should be in the following format:");
							System.err.println();
							System.err.println("    IPv4_address    // for IPv4 address");
							System.err.println("    [IPv6_address]  // for IPv6 address");
							System.err.println();
							System.err.println();

							test = false;
						    }
						}
					    } while (test == false);

					    paddingLenght = 0;
					    do {
						System.out.print("Introduce the padding length of the test packets to be sent (Default 0): ");
						try {
						    line = systemInReader.readLine().trim();
						    paddingLenght = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							paddingLenght = 0;
						    else {
							System.err.println(e);
							paddingLenght = -1;
						    }
						}

						if (paddingLenght == -1)
						    System.err.println("The padding length of test packet introduced is not valid.");
					    } while (paddingLenght == -1);
					    dataRS.paddingLenght = (paddingLenght == 0) ? 0 : paddingLenght;

					    // startTime
					    Calendar startTimeAux = Calendar.getInstance();
					    startTimeAux.setTimeInMillis((long) hiResTimer.milliTime());

					    System.out.println("\nIntroduce the start time of this session");
					    year = 0;
					    aux = 0;
					    do {
						aux = startTimeAux.get(Calendar.YEAR);
						System.out.print("Introduce the year (Default " + aux + "): ");
						try {
						    line = systemInReader.readLine().trim();
						    year = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							year = aux;
						    else {
							System.err.println(e);
							year = -1;
						    }
						}

						if (year < 1970 || year > 2036)
                                                    System.err.println("Error: The value of year read is not valid.");
					    } while (year < 1970 || year > 2036);
					    month = 0;
					    do {
						aux = startTimeAux.get(Calendar.MONTH);
						System.out.print("Introduce the month (Default " + (aux + 1) + "): ");
						try {
						    line = systemInReader.readLine().trim();
						    month = Integer.parseInt(line) - 1;
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							month = aux;
						    else {
							System.err.println(e);
							month = -1;
						    }
						}

						if (month < 0 || month > 11)
						    System.err.println("Error: The value of month read is not valid.");
					    } while (month < 0 || month > 11);
					    date = 0;
					    do {
						aux = startTimeAux.get(Calendar.DATE);
						System.out.print("Introduce the date (Default " + aux + "): ");
						try {
						    line = systemInReader.readLine().trim();
						    date = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							date = aux;
						    else {
							System.err.println(e);
							date = -1;
						    }
						}

						if (date < 1 || date > 31)
						    System.err.println("Error: The value of date read is not valid.");
					    } while (date < 1 || date > 31);
					    hour = 0;
					    do {
						aux = startTimeAux.get(Calendar.HOUR_OF_DAY);
						System.out.print("Introduce the hour (Default " + aux + "): ");
						try {
						    line = systemInReader.readLine().trim();
						    hour = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							hour = aux;
						    else {
							System.err.println(e);
							hour = -1;
						    }
						}

						if (hour < 0 || hour > 23)
						    System.err.println("Error: The value of hour read is not valid.");
					    } while (hour < 0 || hour > 23);
					    minute = 0;
					    do {
						aux = startTimeAux.get(Calendar.MINUTE);
						System.out.print("Introduce the minutes (Default " + aux + "): ");
						try {
						    line = systemInReader.readLine().trim();
						    minute = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							minute = aux;
						    else {
							System.err.println(e);
							minute = -1;
						    }
						}

						if (minute < 0 || minute > 59)
						    System.err.println("Error: The value of minutes read is not valid.");
					    } while (minute < 0 || minute > 59);
					    second = 0;
					    do {
						aux = 0;
						System.out.print("Introduce the seconds (Default " + aux + "): ");
						try {
						    line = systemInReader.readLine().trim();
						    second = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							second = aux;
						    else {
							System.err.println(e);
							second = -1;
						    }
						}

						if (second < 0 || second > 59)
						    System.err.println("Error: The value of second read is not valid.");
					    } while (second < 0 || second > 59);
					    System.out.println();

					    startTimeAux.set(year, month, date, hour, minute, second);
					    startTimeAux.set(Calendar.MILLISECOND, 0);
					    dataRS.startTime = new Timestamp(startTimeAux.getTimeInMillis(), (short) 1);

					    timeout = 0.0;
					    do {
						System.out.print("Introduce the timeout value to use for test packets (Default 10): ");
						try {
						    line = systemInReader.readLine().trim();
						    timeout = Double.parseDouble(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							timeout = 10.0;
						    else {
							System.err.println(e);
							timeout = -1.0;
						    }
						}

						if (timeout < 0.0)
						    System.err.println("The timeout value to use for test packets introduced is not valid.");
					    } while (timeout < 0.0);
					    dataRS.timeout = new Timestamp(timeout, (short) 0);

					    // TypePTCPClass
					    typePDescriptor = 0;
					    typePvalue = 0;
					    dataRS.typeP_Descriptor = session.generateTypeP_Descriptor(typePDescriptor, typePvalue);

					    // SchedulingDescriptionsCommon
					    numberOfScheduleSlots = 0;
					    do {
						System.out.print("Introduce the number of packets Schedule slot descriptions (Default 1): ");
						try {
						    line = systemInReader.readLine().trim();
						    numberOfScheduleSlots = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							numberOfScheduleSlots = 1;
						    else {
							System.err.println(e);
							numberOfScheduleSlots = -1;
						    }
						}

						if (numberOfScheduleSlots == -1)
						    System.err.println("The number of packets Schedule slot descriptions introduced is not valid.");
					    } while (numberOfScheduleSlots == -1);
					    dataRS.numberOfScheduleSlots = numberOfScheduleSlots;

					    // SchedulingSlotDescriptions/slotDescriptionLenght
					    // SchedulingSlotDescriptions/slotType
					    arrayOfdataSSD = new ScheduleSlotDescriptions[dataRS.numberOfScheduleSlots];

					    // Set the NonSpecified Schedule slot type
					    scheduleSlotType = 0;
					    do {
						System.out.println("Choose which type of schedule do you want (Default 0):");
						System.out.println("0 - All Exponentially distributed pseudo-random quantity");
						System.out.println("1 - All Fixed quantity");
						System.out.println("2 - Mixed type");
						try {
						    line = systemInReader.readLine().trim();
						    scheduleSlotType = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							scheduleSlotType = 0;
						    else {
							System.err.println(e);
							scheduleSlotType = -1;
						    }
						}

						if (scheduleSlotType == -1 || scheduleSlotType < 0 || scheduleSlotType > 2)
						    System.err.println("The schedule slot type introduced is not valid.");
					    } while (scheduleSlotType == -1 || scheduleSlotType < 0 || scheduleSlotType > 2);
					    if (scheduleSlotType != 2) {
						mean = 0.0;
						switch (scheduleSlotType) {
						    case 0: do {
										    System.out.print("Introduce the mean value of the Exponentially distributed pseudo-random " +
											"quantity in seconds (Default 1): ");
										    try {
											line = systemInReader.readLine().trim();
											mean = Double.parseDouble(line);
										    }
										    catch (NumberFormatException e) {
											if (line.length() == 0)
											    mean = 1.0;
											else {
											    System.err.println(e);
											    mean = -1.0;
											}
										    }

										    if (mean < 0.0)
											System.err.println("The mean value of the Exponentially distributed pseudo-random quantity " +
											    "introduced is not valid.");
										} while (mean < 0.0);

										for (i = 0; i < dataRS.numberOfScheduleSlots; i++)
										    arrayOfdataSSD[i] = new ScheduleSlotDescriptions(
											(short) ((byte)scheduleSlotType), session.generateSlotParameter(mean));
										break;

						    case 1: for (i = 0; i < dataRS.numberOfScheduleSlots; i++) {
										do {
										    System.out.print("Introduce the fixed quantity value in seconds (Default 1): ");
										    try {
											line = systemInReader.readLine().trim();
											mean = Double.parseDouble(line);
										    }
										    catch (NumberFormatException e) {
											if (line.length() == 0)
											    mean = 1.0;
											else {
											    System.err.println(e);
											    mean = -1.0;
											}
										    }

										    if (mean < 0.0)
											System.err.println("The fixed quantity value introduced is not valid.");
										} while (mean < 0.0);

										arrayOfdataSSD[i] = new ScheduleSlotDescriptions((short) ((byte)scheduleSlotType), new Timestamp(mean, (short) 0));
									   }
									   break;

						    default: break;
						}
					    }
					    else { // Mixed
						for (i = 0; i < dataRS.numberOfScheduleSlots; i++) {
						    do {
							System.out.println("Choose which type of schedule do you want (Default 0):");
							System.out.println("0 - Exponentially distributed pseudo-random quantity");
							System.out.println("1 - Fixed quantity");
							try {
							    line = systemInReader.readLine().trim();
							    scheduleSlotType = Integer.parseInt(line);
							}
							catch (NumberFormatException e) {
							    if (line.length() == 0)
								scheduleSlotType = 0;
							    else {
								System.err.println(e);
								scheduleSlotType = -1;
							    }
							}

							if (scheduleSlotType == -1 || scheduleSlotType < 0 || scheduleSlotType > 1)
							    System.err.println("The schedule slot type introduced is not valid.");
						    } while (scheduleSlotType == -1 || scheduleSlotType < 0 || scheduleSlotType > 1);

						    mean = 0.0;
						    switch (scheduleSlotType) {
							case 0: do {
											System.out.print("Introduce the mean value of the Exponentially distributed pseudo-random " +
											    "quantity in seconds (Default 1): ");
											try {
											    line = systemInReader.readLine().trim();
											    mean = Double.parseDouble(line);
											}
											catch (NumberFormatException e) {
											    if (line.length() == 0)
												mean = 1.0;
											    else {
												System.err.println(e);
												mean = -1.0;
											    }
											}

											if (mean < 0.0)
											    System.err.println("The mean value of the Exponentially distributed pseudo-random quantity " +
												"introduced is not valid.");
										    } while (mean < 0.0);

										    arrayOfdataSSD[i] = new ScheduleSlotDescriptions((short) ((byte)scheduleSlotType),
											session.generateSlotParameter(mean));
										    break;

							case 1: do {
											    System.out.print("Introduce the fixed quantity value in seconds (Default 1): ");
											    try {
												line = systemInReader.readLine().trim();
												mean = Double.parseDouble(line);
											    }
											    catch (NumberFormatException e) {
												if (line.length() == 0)
												    mean = 1.0;
												else {
												    System.err.println(e);
												    mean = -1.0;
												}
											    }

											    if (mean < 0.0)
												System.err.println("The fixed quantity value introduced is not valid.");
											} while (mean < 0.0);

											arrayOfdataSSD[i] = new ScheduleSlotDescriptions((short) ((byte)scheduleSlotType), new Timestamp(mean, (short) 0));
											break;

							default: break;
						    }
						}
					    }

					    // SAVE DATA TO ARRAYS (NOT TO SENT YET)
					    session.arrayOfdataRS[session.numRS] = new RequestSessionToBeSend(dataRS);
					    session.arrayOfSenderTCPportNumber[session.numRS] = senderTCPportNumber;

					    session.arrayOfdataSSD[session.numRS] = new ScheduleSlotDescriptionsToBeSend[dataRS.numberOfScheduleSlots];
					    for (i = 0; i < dataRS.numberOfScheduleSlots; i++)
						session.arrayOfdataSSD[session.numRS][i] = new ScheduleSlotDescriptionsToBeSend(arrayOfdataSSD[i]);
					    break;

				    case 2: System.out.println("\nIntroduce the ending date and time of these Sessions: ");

					    Calendar stopTime = Calendar.getInstance();
					    stopTime.setTimeInMillis((long) hiResTimer.milliTime());

					    year = 0;
					    aux = 0;
					    do {
						 aux = stopTime.get(Calendar.YEAR);
						 System.out.print("\nIntroduce the year (Default " + aux + "): ");
						 try {
						     line = systemInReader.readLine().trim();
						     year = Integer.parseInt(line);
						 }
						 catch (NumberFormatException e) {
						     if (line.length() == 0)
							 year = aux;
						     else {
							 System.err.println(e);
							 year = -1;
						     }
						 }

						 if (year < 1970 || year > 2036)
						     System.err.println("Error: The value of year read is not valid.");
					     } while (year < 1970 || year > 2036);
					     month = 0;
					     do {
						aux = stopTime.get(Calendar.MONTH);
						System.out.print("Introduce the month (Default " + (aux + 1) + "): ");
						try {
						    line = systemInReader.readLine().trim();
						    month = Integer.parseInt(line) - 1;
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							month = aux;
						    else {
							System.err.println(e);
                                                        month = -1;
                                                    }
                                                }

						if (month < 0 || month > 11)
						    System.err.println("Error: The value of month read is not valid.");
					    } while (month < 0 || month > 11);
					    date = 0;
					    do {
						aux = stopTime.get(Calendar.DATE);
						System.out.print("Introduce the date (Default " + aux + "): ");
						try {
						    line = systemInReader.readLine().trim();
						    date = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							date = aux;
						    else {
							System.err.println(e);
							date = -1;
						    }
						}

						if (date < 1 || date > 31)
						    System.err.println("Error: The value of date read is not valid.");
					    } while (date < 1 || date > 31);
					    hour = 0;
					    do {
						aux = stopTime.get(Calendar.HOUR_OF_DAY);
						System.out.print("Introduce the hour (Default " + aux + "): ");
						try {
						    line = systemInReader.readLine().trim();
						    hour = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							hour = aux;
						    else {
							System.err.println(e);
							hour = -1;
						    }
						}

						if (hour < 0 || hour > 23)
						    System.err.println("Error: The value of hour read is not valid.");
					    } while (hour < 0 || hour > 23);
					    minute = 0;
					    do {
						aux = stopTime.get(Calendar.MINUTE);
						System.out.print("Introduce the minutes (Default " + aux + "): ");
						try {
						    line = systemInReader.readLine().trim();
						    minute = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							minute = aux;
						    else {
							System.err.println(e);
							minute = -1;
						    }
						}

						if (minute < 0 || minute > 59)
						    System.err.println("Error: The value of minutes read is not valid.");
					    } while (minute < 0 || minute > 59);
					    second = 0;
					    do {
						aux = 0;
						System.out.print("Introduce the seconds (Default " + aux + "): ");
						try {
						    line = systemInReader.readLine().trim();
						    second = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() == 0)
							second = aux;
						    else {
							System.err.println(e);
							second = -1;
						    }
						}

						if (second < 0 || second > 59)
						    System.err.println("Error: The value of second read is not valid.");
					    } while (second < 0 || second > 59);
					    System.out.println();

					    stopTime.set(year, month, date, hour, minute, second);
					    stopTime.set(Calendar.MILLISECOND, 0);

					    // Set time interval between each test sessions set (in minutes)
					    interval = 0;
					    do {
						System.out.print("Introduce the time interval between the set of tests in minutes: ");
						try {
						    line = systemInReader.readLine().trim();
						    interval = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() != 0)
							System.err.println(e);

						    interval = -1;
						}

						if (interval < 1 || interval > 1440) // maximum == 1 day
						    System.err.println("Error: The value of time interval between set of tests read is not valid.");
					    } while (interval < 1 || interval > 1440);
					    System.out.println();

					    // Set number of tests for each time interval
					    numTest = 0;
					    do {
						System.out.print("Introduce the number of tests to be placed in each interval: ");
						try {
						    line = systemInReader.readLine().trim();
						    numTest = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() != 0)
							System.err.println(e);

						    numTest = -1;
						}

						if (numTest < 1 || numTest > 3600)
						    System.err.println("Error: The value of number of tests read is not valid.");
					    } while (numTest < 1 || numTest > 3600);
					    System.out.println();

					    // Set time interval between tests in each time interval (in seconds)
					    testInterval = 0;
					    do {
						System.out.print("Introduce the time interval between tests in seconds: ");
						try {
						    line = systemInReader.readLine().trim();
						    testInterval = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() != 0)
							System.err.println(e);

						    testInterval = -1;
						}

						if (testInterval < 1 || testInterval > 3600) // maximum == 1 hour
						    System.err.println("Error: The value of time interval between tests read is not valid.");
					    } while (testInterval < 1 || testInterval > 3600);
					    System.out.println();

					    // Get RS data from config file
					    if (!session.readConfigFile(session.numRS)) {
						System.err.println("Error: Error reading from configuration file.");
						testError = true;
						break;
					    }

					    testStartTime = 0;

					    // get starting time of the first RS session
					    startTime = (long) session.arrayOfdataRS[session.numRS].startTime.timeInMillisecondsSince1970();
					    if (startTime < (long) session.hiResTimer.milliTime()) {
						System.err.println("\nError: The Start time introduced is in the past.");
						testError = true;
						break;
					    }

					    // calculate the number of intervals
					    numIntervals = (stopTime.getTimeInMillis() - startTime)/(interval*60*1000);
					    if (numIntervals < 0) {
						System.err.println("\nError: The Stop time introduced is not valid (Stop time < Start time).");
						testError = true;
						break;
					    }
					    else if (numIntervals == 0) {
						System.err.println("\nError: For this configuration the number of intervals is equal to sero.");
						testError = true;
						break;
					    }

					    closeConnection = false;

					    totalTimeToWait = 0.0;
					    j = 0;
					    for (i = 0, j = 0; i < session.arrayOfdataRS[session.numRS].numberOfPackets; i++) {
						totalTimeToWait += session.arrayOfdataSSD[session.numRS][j].slotParameter.timeInMillisecondsSince1900();
						if (j == session.arrayOfdataSSD[session.numRS].length - 1) // reached the last slot
						    j = -1;
						j++;
					    }

					    // Test if the total test duration is longer than interval between set of tests
					    if (numTest * testInterval > interval * 60 || testInterval * (numTest-1) * 1000 + totalTimeToWait >
						interval * 60 * 1000) {
						System.err.println("Error: The total tests duration is longer than interval between set of tests.");
						System.err.println();
						System.err.println("  Possible errors:");
						System.err.println();
						System.err.println("  i)   The number of tests times test duration is longer than interval between set of tests.");
						System.err.println("  ii)  The sum of start time of the last test and total test duration is longer than start " +
						    "time of set of tests");
						System.err.println("       plus total duration of a set of tests.");
						System.err.println();

						numIntervals = 0;
					    }
					    else
						System.out.println("Number of intervals = " + numIntervals);

					    defineSenderPort = false;
					    // Test if sender port number is to be defined dynamically
					    if (session.arrayOfdataRS[0].senderPort == 0)
						defineSenderPort = true;

					    // Processes test sessions
					    for (i = 0; i < numIntervals; i++) {
						testStartTime = startTime + i*interval*60*1000;
						for (j = 0; j < numTest; j++) {
						    // defines starting time of the RS test session
						    session.arrayOfdataRS[session.numRS].startTime.timestamp(testStartTime + j*(testInterval*1000), (short) 1);

						    if (!session.requestSession(closeConnection)) {
							System.err.println("Error: Error in processing Request Session.");
							System.err.println("Error: The Confidence Interval session will not be processed.");
							testError = true;

							if (session.numRS != 0)
								StopSessions.stopAllSessions(session.socketToServer, session.arrayOfSocketToSender, session.numRS, true);
							break;
						    }
						    // copy the data previously send
						    session.arrayOfdataRS[session.numRS] = new RequestSessionToBeSend(session.arrayOfdataRS[0]);
						    session.arrayOfSenderTCPportNumber[session.numRS] = session.arrayOfSenderTCPportNumber[0];
						    if (defineSenderPort)
							session.arrayOfdataRS[session.numRS].senderPort = 0;

						    session.arrayOfdataSSD[session.numRS] = new ScheduleSlotDescriptionsToBeSend[session.arrayOfdataRS[0].numberOfScheduleSlots];
						    for (int c = 0; c < session.arrayOfdataRS[0].numberOfScheduleSlots; c++)
							session.arrayOfdataSSD[session.numRS][c] = new ScheduleSlotDescriptionsToBeSend(session.arrayOfdataSSD[0][c]);
						} // for

						if (testError) // there is an error
						    break;
					    } // for

					    // Process starting test session function
					    if (!testError && numIntervals != 0 && !session.startingTestSessions(true)) {
						System.err.println("Error: Error in processing Starting Test Sessions.\n");
						System.err.println("Error: The Confidence Interval session will not be processed.");
					    }

					    testError = true; // unable to make another RS
					    break;

				    default: break;
				}

				if (!testError) {
				    closeConnection = false;

				    if (!session.requestSession(closeConnection)) {
					System.err.println("Error: Error in processing Request Session.");
				    }
				}
			    }
			    catch (IOException e) {
				System.err.println(e);
				break;
			    }
			    break;

		    case 2: if (!session.startingTestSessions(true)) {
				System.err.println("Error: Error in processing Starting Test Sessions.\n");
		 	    }
			    break;

		    case 3: System.err.println("Error: You can not process a StopSession before Requesting a Start Test Session.");
			    break;

		    case 4: if (session.numRS != 0 && !session.socketToServer.isClosed()) {
				System.err.println("Error: You have requested a test session, but you can not execute a Fetch-Session " +
				    "before starting a Test-Session.");
				break;
			    }

			    OWAMP_FetchClient fetch = new OWAMP_FetchClient(serverAddress, serverTCPportNumber, new Socket(),
										 systemInReader, session.hiResTimer);

			    while (fetch.processFetchSession(true));
			    break;

		    case 5: if (!session.socketToServer.isConnected() || session.socketToServer.isClosed()) {
				System.err.println("Error: You should connect to a server first, before trying this operation.");
				System.err.println("Error: Error in processing Starting Test Sessions.\n");
				break;
			    }

			    if (session.numRS != 1 && session.numRS != 0) {
				System.err.println("Error: You can not execute a Start-Session and Fetch with more than one RS.");
				break;
			    }

			    // Process starting test session function
			    if (!session.startingTestSessions(true)) {
				System.err.println("Error: Error in processing Starting Test Sessions.\n");
			    }

			    break;

		    default: break;
		}
	    }

	    System.out.println("Press Enter to continue...");
	    try {
		systemInReader.readLine();
	    }
	    catch (IOException e) {
		System.err.println(e);
	    }
	}
    }
}
