import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Random;

/** 
 * <p>OWAMP Session-Sender.</p>
 *
 * <p>Each connection accepted on the OWAMP-Control port is handled by its own 
 * instance of OWAMP_SessionSender, i.e. a different thread is dedicated to each 
 * Client. The thread answers the connection setup and the Request-Session, and, 
 * when the test session is started, sends the OWAMP-Test packets (unauthenticated 
 * mode) to the Session-Receiver and finally the StopSessions packet with the 
 * Session Description Record.</p>
 */
class OWAMP_SessionSender extends OWAMP_SessionTerminal {

    /**
     * <p>Constructor.</p>
     */
    OWAMP_SessionSender(Socket sockToCS, Timestamp serverOffset,
			int [] portsRange, HiResTimer hiResTimer) {
	
        super(portsRange);
	
        try {
	    
	    socketToCS = sockToCS;
	    
	    /* Sets the socket read timeout for the receive method in this socket. */
	    socketToCS.setSoTimeout(TIMEOUT);
	    
        } catch(IOException e) {
	    System.err.println(e);
        }

        dataRS = null;
        buffer = new byte[DEFAULT_PACKET_LENGTH];
        upTime = new Timestamp(serverOffset.integerPartOfSeconds, serverOffset.fractionalPartOfSeconds);
        dataSSr = new StopSessionsReceiver();
	element = "Client";
        this.hiResTimer = hiResTimer;
		
	try {
	    /* Creates an unbound server socket. */
	    serverSocket = new ServerSocket();
        } catch (IOException e) {
	    System.err.println(e);
        }
    }

    OWAMP_SessionSender() {
        super(null);
    }

    /**
     * <p>Sequence number to be sent in messages.</p>
     */
    private int sequenceNumber = 0;

    /**
     * <p>The numberOfSkipRanges in the SkipRanges array.</p>
     */
    private int numberOfSkipRanges = 0;
    
    /**
     * <p>Array containing the skipRanges.</p>
     */
    private int [][] skipRanges;

    /**
     * <p>Data structure containing the Session-Sender Session Description Records to be sent in 
     * <code>StopSessions</code> messages.</p>
     */
    protected SessionDescriptionRecordToBeSend dataSDRs;
	
	
    /** 
     * <p>Method executing the Session-Sender life cycle, which is sequential.</p>
     */
    public void run() {
        try {	
     
	    /* Processes Server Greeting. */
	    if (!connectionSetupResponse(mode, socketToCS, upTime)) {
		System.err.println("Error: Error in processing Connection Setup with Client on socket " + socketToCS);
		closeSocket(socketToCS);
		return;
	    }
		
	    /* Receives the Request-Session packet. */
	    dataRS = new RequestSessionReceiver();
	    socketToCS.setSoTimeout(TIMEOUT);
	    System.out.println("Request-Session packet from Client on " + socketToCS + "\n");
		
	    if (!dataRS.receiveRS(socketToCS)) {
		System.err.println("Error: Error receiving the Request-Session packet from Client " + socketToCS);
		closeSocket(socketToCS);
		return;
	    }

	    /* This is the address to be used in all messages sent related to this test session. */
	    InetAddress seReAddress = determineSeReAddress(dataRS.mbz_iPVN, dataRS.senderAddress);
	    /* Verifies if the sender specified is a valid local address.*/
	    if (!isAnyLocalAddress(seReAddress)) {
	    	System.err.println("Error: The Sender address in the Request-Session packet received from Client, "
	    			+ "in socket " + socketToCS + ", is not a local address.");
	    	closeSocket(socketToCS);
	    	return;
	    }
        
	    /* No previous error. Proceeds to the session startup phase. */
	    dataRS = null;
		
	    /* Accept value and sender UDP port to be returned in the Accept-Session packet. */
	    int errorAS = 0;
	    int senderPort = 0;
		
	    /* Socket to be used to send data. It is created according to the lowPort and highPort. */
	    if (portRange != null) {
		int bindPort;
		
		for (bindPort = portRange[0]; bindPort <= portRange[1]; bindPort++) {
		    try {
			ds = new DatagramSocket(bindPort, seReAddress);
			
			// Get the actual local port.
			senderPort = ds.getLocalPort();
			break;
			
		    } catch (Exception e) {
			// Port not available, tries the next one.
		    }
		}
		
		/* Checks if no port of the range could be bound. */
		if (bindPort > portRange[1]) {
		    System.err.println("Error: The Session-Sender has no free UDP port to process this test session.");
		    System.err.println("Error: All the UDP ports in the range specified when the Session-Sender was started are binded.");
		    System.err.println();
		    errorAS = 1;
		    senderPort = 0;
		}
	    
	    /* A port will be automatically assigned for the session by the system. */
		
	    } else {
		// Tentatives of creating the socket for the connection.
		int nTentatives = 100;
		short acount = 0;
		
		do {
		    try {
			/* Select any available port, getLocalPort() to be known. */
			ds = new DatagramSocket();
			senderPort = ds.getLocalPort();
			/* Closes the socket to bind the same port to the sender address. */
			ds.close();
			ds = new DatagramSocket(senderPort, seReAddress);
			errorAS = 0;
			
		    } catch (Exception e) {
			errorAS = 1;
			senderPort = -1;
		        acount++;
			System.err.println(e);
		    }
		} while((senderPort == -1) && (acount < nTentatives));
	    }
		
	    /* Sends the Accept-Session packet in response to the Request-Session packet. 
	     * The Accept-Session will have the port being used for the connection. */
	    new AcceptSessionToBeSend((short)errorAS, senderPort, new byte[16]).sendAS(socketToCS);

	    if (errorAS == 0) {
		System.out.println("AcceptSession, with sender UDP port, to client on " + socketToCS);
		System.out.println();
	
		boolean ctrl = false;

		do {
		    /* Stops if the socket connection with Client is closed. */
		    if (socketToCS.isClosed()) {
			System.out.println("End of the current Session.");
			System.out.println();
					
			if (ds != null && !ds.isClosed()) {
			    ds.close();
			}
			return;
		    }
		    
		    // Keeps blocked in receive till there is something to read (socket timeout is OFF).
		    socketToCS.setSoTimeout(0);

		    int socketStatus = receivePacket(socketToCS, buffer, 0, 1);
		    socketToCS.setSoTimeout(TIMEOUT);
		    switch (socketStatus) {
		    case 1:
			ctrl = processPacketReceived();
			break;
							
		    default:
			if (isSocketConnected(socketToCS)) {
			    System.err.println("Error: Error receiving Packet.");
							
			} else {
			    System.err.println("Error: The socket connection to Client on " + socketToCS
					       + " is no longer available. All sessions will be finished.\n");
			    System.out.println("End of the current Session.\n");
			}
			closeSocket(socketToCS);
			
			if (ds != null && !ds.isClosed())
				ds.close();
			
			return;
		    }
		       
		} while (ctrl);
		
		System.err.println("Error: Error in processing packet received");
		if (ds != null && !ds.isClosed())
			ds.close();
		closeSocket(socketToCS);
		return;
		
	    }else {

		System.out.println("AcceptSession to client on " + socketToCS);
		System.out.println();
		/* Forces ending of the thread client. */
	        closeSocket(socketToCS);
	            
		if (senderPort == 0) {
		    System.err.println("Error: The Session-Sender has no free UDP port to process this test session.");
		    System.err.println("Error: All the UDP in the range specified when the Session-Sender was started are binded.");	
		}  else {        	
		    System.err.println("Error: The Session-Sender has no free UDP port to process this test session or couldn't bind the UDP socket to the requested address.");
		}
			    
		System.err.println();
		return;
	    }

            } catch (IOException e) {
	    e.printStackTrace();
	    
        } finally {
	    
	    try {
		socketToCS.close();

		if (ds != null && !ds.isClosed())
		    ds.close();
		
	    } catch (IOException e) {
	    }

	    /* We 'force' the system to release any dead object resources/locks. */
	    System.runFinalization();
	    System.gc();
        }
    }
    
    /** 
     * <p>Processes the Client <code>RequestSession</code> packet previously read and answers
     * with an Accept-Session packet. If the accept value is 1 the session is rejected and the 
     * connection is closed. If everything goes ok the value must be 0 (zero).</p>
     * @param accept the field to tell the client if the Session-Sender accepted the session.
     */
    public boolean requestSessionResponse(byte accept) {
	
	if (dataRS != null) {
	    /* A previous RequestSession was performed. */
	    ScheduleSlotDescriptionsReceiver [] arrayOfdataSSD = null;
	    int numberOfSlots = Packets.getIntFromByteArray(buffer, 4);
	    if (numberOfSlots < 0 || numberOfSlots > RequestSessionReceiver.MAX_SLOTS_OR_PACKETS) {
		System.err.println("Error: Invalid number of schedule slots in the Request-Session packet from Client.");
		closeSocket(socketToCS);
		return false;
	    }
	    arrayOfdataSSD = new ScheduleSlotDescriptionsReceiver[numberOfSlots];
			
	    RequestSessionReceiver dataRS = new RequestSessionReceiver();
	    /* Reads the rest of the second Request-Session packet, which is rejected. */
	    dataRS.receiveCompleteRequestSession(arrayOfdataSSD, socketToCS);
	    AcceptSessionToBeSend dataAS = new AcceptSessionToBeSend((short)1, 0, new byte[16]);
	    dataAS.sendAS(socketToCS);
	    System.out.println("Accept Session to Client on " + socketToCS);
	    System.err.println("Error: A second RS was received in the same socket from Client.");
	    System.out.println();
			
	    return false;
	}
		
	dataRS = new RequestSessionReceiver();
	System.arraycopy(buffer, 0, dataRS.buffer, 0, RequestSession.PACKET_LENGTH);
		
	/* Allocates the schedule slot descriptions. */
	int numberOfSlots = Packets.getIntFromByteArray(buffer, 4);
	if (numberOfSlots < 0 || numberOfSlots > RequestSessionReceiver.MAX_SLOTS_OR_PACKETS) {
	    System.err.println("Error: Invalid number of schedule slots in the Request-Session packet from Client.");
	    closeSocket(socketToCS);
	    return false;
	}
	arrayOfdataSSD = new ScheduleSlotDescriptionsReceiver[numberOfSlots];
		
	/* Process the complete Request-Session packet. */
	if (!dataRS.receiveCompleteRequestSession(arrayOfdataSSD, socketToCS) || dataRS.numberOfPackets < 0 || dataRS.numberOfPackets > RequestSessionReceiver.MAX_SLOTS_OR_PACKETS) {
	    System.err.println("Error: Error processing complete Request Session, from Client.");
	    closeSocket(socketToCS);
	    return false;
	}
			
	/* Builds and sends the Accept-Session response back to the client. The AccepSession.sender_port will have the value
	 * assigned by the system to the port being used the session. */
	(new AcceptSessionToBeSend(accept, ds.getLocalPort(), dataRS.sid)).sendAS(socketToCS);
	System.out.println("Accept Session to Client on " + socketToCS);
	System.out.println();
		
	if (accept == 1) {
	    System.err.println();
	    System.err.println("Error: The Session-Sender rejected the Request-Session.");
	    System.err.println();
	    closeSocket(socketToCS);
	    return false;
	}
		
	return true;
	
    }

    /**
     * <p>Processes the Client <code>StartingTestSessions</code> packet previously read.</p>
     * @param result the result to return to the client.
     */	
    public boolean startingTestSessionsResponse(byte result) {
		
	if (dataRS == null) {
	    System.err.println("Error: A StartingTestSession command was received before a RequestSession command.");
	    System.err.println("Error: This session will be terminated.");
	    (new Start_AckToBeSend((byte)1)).sendSA(socketToCS);
	    System.out.println("Start-Ack to Client on " + socketToCS);
	    System.out.println();
	    closeSocket(socketToCS);
			
	    return false;
	}
		
        /* Checks the zero padding of the received packet. */
        if (!new StartingTestSessions().testIntegrityZeroPadding(buffer, (short)16, (short)16)) {
	    System.err.println("Error: Error receiving packet startingTestSessions.");
	    return false;
        }
			
	/* Sends Start-Ack packet in response to the client (a rejecting one is sent below). */
	if (result == 0) {
	    (new Start_AckToBeSend(result)).sendSA(socketToCS);
	    System.out.println("Start-Ack to Client on " + socketToCS);
	    System.out.println();
	}
			
	if (result == 0) {
		/* Everything went ok so far, so sends the test packets of the session. */
	    switch (mode) {
	    
	    case 1:
		if (!process_StreamPackets_Unauthenticated())	
		    System.err.println("Error: Error processing Stream Packets Unauthenticated.");
		break;
	    default:
		break;
	    }
	} else {
	    /* Sends a StartAck packet, meaning an error occurred in the startSession operation, 
	     * and finishes the socket connection anyway, without waiting the StopSessions packet 
	     * from the client. */
	    (new Start_AckToBeSend(result)).sendSA(socketToCS);
	    System.out.println("Start-Ack to Client on " + socketToCS);
	    System.out.println();
	    System.err.println("Error: The StartingTestSession command was rejected.");
	    closeSocket(socketToCS);
	}

	/* In any case, closes the socket.*/
	closeSocket(socketToCS);
	return true;
    }

    /** 
     * <p>Processes the packets sent by OWAMP-Unauthenticated.</p>
     */
    public boolean process_StreamPackets_Unauthenticated () {
       
        try {
	    // Data structure to be sent by the sender.
	    Timestamp sendxmtTimeStamp = new Timestamp(0.0, (short)0);
	    int padding_length = ((dataRS.paddingLenght + 14) < 24) ? 10 : dataRS.paddingLenght;
	    byte [] padding = new byte[padding_length];
						
	    Random random = new Random();
	    ErrorEstimate dataEE = new ErrorEstimate((byte)63, (byte)-1);

	    /* Set while a new skip range may be started. */
	    boolean initRatio = true;
	    /* Cleared while a skip range is open. */
	    boolean initSkipRange = true;

	    skipRanges = new int[dataRS.numberOfPackets / 2 + 1][2];

	    InetAddress seReAddress = determineSeReAddress(dataRS.mbz_iPVN, dataRS.receiverAddress);
	
	    /* Fills the padding with random bytes. */
	    if (dataRS.paddingLenght != 0) {
		for(int i = 0; i < dataRS.paddingLenght; i++)
		    padding[i] = (byte)(random.nextInt() & 0xFF);
	    }

            /* Checks the senderPort in the RS and if it is different from the 
	     * previously defined port, creates a new one. */
	    if (dataRS.senderPort != ds.getLocalPort()) {
		ds.close();				
		ds = new DatagramSocket(dataRS.senderPort, determineSeReAddress(dataRS.mbz_iPVN, dataRS.senderAddress));
            }
			
	    StreamPackets_UnauthenticatedToBeSend dataSPUs;
	    // Creates once for all (this sub class has always the same padding).
	    dataSPUs = new StreamPackets_UnauthenticatedToBeSend(sequenceNumber, sendxmtTimeStamp, dataEE, padding);

	    // Scheduled sending time of the current packet, in millis since 1970.
	    double slotsTimeDurationSum = 0.0;
	    int skipIndex = 0;
	    double sessionStartTime = dataRS.startTime.timeInMillisecondsSince1970();
	    long sessionTimeout = (long)dataRS.timeout.timeInMillisecondsSince1900();

	    currentThread().setPriority(Thread.MAX_PRIORITY);

	    int packetIndex = 0;
	    // The index of the current slot being processed.
	    int currentSlotIndex = -1;
						
	    /* Processes packets one by one, slots after slots. */
	    while (packetIndex < dataRS.numberOfPackets) {
		
		/* After the last slot, starts again from the first slot. */
		if (currentSlotIndex > (arrayOfdataSSD.length - 1)) {
		    currentSlotIndex = 0;
		}
		
		if (packetIndex != 0) {
		    /* The time to wait is calculated according to all slot duration up to the current slot. */
		    slotsTimeDurationSum += arrayOfdataSSD[currentSlotIndex].slotParameter.timeInMillisecondsSince1900();
		    
		    switch (waitTimeToWait(Math.round(slotsTimeDurationSum - hiResTimer.milliTime()))) {
		    case -1:	// Error, finishes the session.
			closeSocket(socketToCS);
			ds.close();
			currentThread().setPriority(Thread.NORM_PRIORITY);
			return false;
			
		    case 0:		// Everything ok. Processing the current slot schedule.
			break;
			
		    case 1:	// StopSessions received from Client, finishes the session.
			closeSocket(socketToCS);
			ds.close();
			currentThread().setPriority(Thread.NORM_PRIORITY);
			return true;
			
		    default:
			closeSocket(socketToCS);
			ds.close();
			currentThread().setPriority(Thread.NORM_PRIORITY);
			return false;
		    }
		    
		} else {
		    
		    /* Waits for the start of the session. */
		    slotsTimeDurationSum = sessionStartTime;

		    switch (waitTimeToWait(Math.round(slotsTimeDurationSum - hiResTimer.milliTime()))) {
		    case -1:	// Error, finishes the session.
			System.err.println("Error: The Session on " + socketToCS + " will not be started.\n");
			closeSocket(socketToCS);
			ds.close();
			currentThread().setPriority(Thread.NORM_PRIORITY);
			return false;
			
		    case 0:		// Everything ok.
			System.out.println("Test packets to receiver " + new InetSocketAddress(seReAddress, dataRS.receiverPort) + ".");
			System.out.println();
			break;
			
		    case 1:	// StopSessions received from Client, finishes the session.
			System.err.println("This Session will not be started.");
			closeSocket(socketToCS);
			ds.close();
			currentThread().setPriority(Thread.NORM_PRIORITY);
			return true;
			
		    default:
			System.err.println("Error: The Session on " + socketToCS + " will not be started.\n");
			closeSocket(socketToCS);
			ds.close();
			currentThread().setPriority(Thread.NORM_PRIORITY);
			return false;
		    }
		}
		
		if (!isSocketConnected(socketToCS)) {
		    System.err.println();
		    System.err.println("Error: The socket connection to Client is no longer available. This session will be finished.");
		    ds.close();
		    currentThread().setPriority(Thread.NORM_PRIORITY);
		    return false;
		}
		
		/* Packet is being sent. Sets the real time. */
		sendxmtTimeStamp.timestamp(hiResTimer.milliTime(), (short)1);

		/* Checks if the timeout has passed. */
		if ((slotsTimeDurationSum + sessionTimeout) > sendxmtTimeStamp.timeInMillisecondsSince1970()) {
		    /* Current packet has not timeout so it will be sent normally. */
		    dataSPUs.streamPackets_UnauthenticatedToBeSend(sequenceNumber, sendxmtTimeStamp, dataEE, padding);
		    dataSPUs.sendSPU(seReAddress, ds, dataRS.receiverPort, hiResTimer);
		    
		    /* Checks if skipRange was being processed and finishes.  */
		    if (!initSkipRange) {
			skipRanges[skipIndex - 1][1] = sequenceNumber - 1;
			initRatio = true;
			initSkipRange = true;
		    }
		    
		} else {
		    /* Timeout has passed, so the packet is skipped. */
		    if (initRatio) {
			numberOfSkipRanges++;
			skipRanges[skipIndex++][0] = sequenceNumber;
			initRatio = false;
			initSkipRange = false;
		    }
		    
		    if (!initSkipRange && sequenceNumber == (dataRS.numberOfPackets - 1)) {
			skipRanges[skipIndex - 1][1] = sequenceNumber;
		    }
		}
		
		packetIndex++;
		sequenceNumber++;
		/* Moves to the next slot. */
		currentSlotIndex++;
	    }
			
	    currentThread().setPriority(Thread.NORM_PRIORITY);
			
	    /* Sends StopSessions packet with Session Description Records. */
	    dataSSs = new StopSessionsToBeSend((short)0, 1);
	    dataSDRs = new SessionDescriptionRecordToBeSend(dataRS.sid, sequenceNumber, numberOfSkipRanges, skipRanges);

	    dataSSs.sendCompleteSS(dataSDRs, socketToCS);
	    System.out.println("StopSessions to Client on " + socketToCS);
	    System.out.println();
			
	    /* Since it has been sent a StopSessions packet with the SDRs, it must expect a StopSessions without SDRs. */
	    if (dataSSr.receiveSS(socketToCS, TIMEOUT) == 1) {
				
		if (dataSSr.accept == 0) {
		    System.out.println("StopSessions response from Client on " + socketToCS);
		} else {
		    System.err.println("Error: Error in StopSession operation with Client " + socketToCS);
		}
	    } else {
		System.err.println("Error: Error in StopSession operation with Client " + socketToCS);
	    }

	    System.out.println();

	} catch (IOException e) {
	    System.err.println(e);
	    /* Sends StopSessions packet on error, with Accept equal to 1.
	     * But it does not send Session Description. */
	    dataSSs = new StopSessionsToBeSend((short)1, 0);
	    dataSSs.sendSS(socketToCS);
	    System.out.println("StopSessions to Client on " + socketToCS);
	    System.out.println();
	    ds.close();
	    /* Finishes the socket connection with Client. */
	    closeSocket(socketToCS);
	    currentThread().setPriority(Thread.NORM_PRIORITY);
	    return false;

	} finally {
			
	    ds.close();
	    closeSocket(socketToCS);
	}
			
	/* Stops session and closes the current connection. */
	ds.close();
	closeSocket(socketToCS);
	return true;
    }

    /**
     * <p>Checks if the sender wants to stop the current session.</p>
     * @param waitingTime the time to wait for the StopSession packet from Client controlled by receiveSS.
     * @return -1, if an error occurred or the StopSession was not accepted, and the session will be finished; 
     * 0, if no packet was received; 1, if a StopSession packet was received and answered with the 
     * Session Description Record.
     */
    public short waitTimeToWait(double waitingTime) {

	if (waitingTime <= 0) {
	    /* Waits for only one millisecond. */
	    waitingTime = 1;
	}
	
	short result = dataSSr.receiveSS(socketToCS, waitingTime);
				
	switch (result) {
	case -2:			// Ends the connection.
	    closeSocket(socketToCS);
	    return -1;
	case -1:			// An error occurred. Send 'StopSessions' with error and end this session.
	    System.err.println("Error: Error receiving packet StopSession from Client in operation Stop Sessions.");
	    System.out.println();
					
	    if (isSocketConnected(socketToCS)) {
		System.out.println("StopSessions to Client on " + socketToCS);
		System.out.println();
		/* Stops all sessions. */
		dataSSs = new StopSessionsToBeSend((short)1, 0);
		dataSSs.sendSS(socketToCS);
	    }
	    closeSocket(socketToCS);
	    return result;
					
	case 0:			// No packet received. Return as OK.
	    return result;
	}

	System.out.println("Stop Sessions from Client on " + socketToCS);
	System.out.println();
			
	if (dataSSr.accept == 0) {
					
	    /* Sends StopSessions packet with Session Description Records. */
	    dataSSs = new StopSessionsToBeSend((short)0, 1);
	    dataSDRs = new SessionDescriptionRecordToBeSend(dataRS.sid, sequenceNumber, numberOfSkipRanges, skipRanges);
					
	    dataSSs.sendCompleteSS(dataSDRs, socketToCS);
	    System.out.println("StopSessions response with Session Description Record to Client on " + socketToCS);
	    System.out.println();
	    closeSocket(socketToCS);
	    /* No more sessions. Stops all sessions. */
	    return 1;
						
	} else {
	    verifyAcceptValue(dataSSr.accept, "Client", socketToCS, "");
	    closeSocket(socketToCS);
	    return -1;
	}
    }

    /**
     * <p>Main program. Starts all the necessary controls and initializes the sessions.</p>
     */
    public static void main(String args[]) throws IOException {
	
	/* Index into the argument list. */
	int N;
	
	int port = -1;
	InetAddress address = null;
	int updateInterval = -1;
	String ntpServer = null;
	int [] viconesPortRange = null;
	boolean illegalArg = false;
		
	/* Prints the standard message in case the user wants help. */
	if ((args.length == 1) && (args[0].compareToIgnoreCase("-?") == 0 || args[0].compareToIgnoreCase("-help") == 0)) {
	    System.out.println("\nUsage: OWAMP_SessionSender [-options]\n");
	    System.out.println("where options include:");
	    System.out.println("\n   -a | -address                     \tThe local IP address to bind to. This address can be used on a multi-homed host");
	    System.out.println("                                       \tfor a Session-Sender that will only accept connection requests to one of its addresses.");
	    System.out.println("                                       \tIf not defined, it will by default accept connections on any/all local addresses.");
	    System.out.println("\n   -p | -port port                   \tThe TCP port number to be used in OWAMP-Control.");
	    System.out.println("\n   -r | -portRange [lowport,highport]\tThe UDP port range to be used in OWAMP-Test sessions.");
	    System.out.println("\n   -n | -ntpServer                   \tThe address of the NTP server to be used to get the time reference. If not defined,");
	    System.out.println("                                       \tthe system time will be used to get the time reference.");
	    System.out.println("\n   -u | -updateInterval              \tThe value (in minutes) to be used for the time interval between two consecutives");
	    System.out.println("                                       \tupdates of the time reference.");
	    System.out.println("\n   -? | -help                        \tPrints this help message.");
	    System.exit(1);
	}
	
	if (args.length == 0) {
	    System.out.println("\nDefault ports will be used.");
	    port = DEFAULT_SENDER_PORT;
	    
	} else {
	    
	    try {
		int ctrlArgs = 0;
		
		for(N = 0; N < args.length;) {
		    if (args[N].compareToIgnoreCase("-a") == 0 || 
			args[N].compareToIgnoreCase("-address") == 0) { // Sender's address.

			try {
			    address = InetAddress.getByName(args[N + 1]);

			    if (!isAnyLocalAddress(address)) {
				System.err.println("Error: The OWAMP Session-Sender's address read is not a valid local address (" + args[N + 1]+ ").");
				System.exit(1);						
			    }
				
			} catch ( Exception e) {
			    System.err.println("Error: The OWAMP Session-Sender's address read is not a valid address (" + args[N + 1] + ").");
			    System.exit(1);
			}

			ctrlArgs++;
			break;
		    }
		    
		    N += 2;
		}
		
		for(N = 0; N < args.length;) {
		    if (args[N].compareToIgnoreCase("-p") == 0 || 
			args[N].compareToIgnoreCase("-port") == 0) { // Sender's port number.
			port = Integer.parseInt(args[N + 1]);
			
			if (port < 0 || port >= 65536 ) {
			    System.err.println("Error: Sender TCP port number out of range (" + port + ").");
			    System.err.println();
			    System.exit(1);
			}
	
			ctrlArgs++;
			break; 
  		    }
		    
		    N += 2;	
		}
		
		for(N = 0; N < args.length;) {
		    if (args[N].compareToIgnoreCase("-r") == 0 || 
			args[N].compareToIgnoreCase("-portRange") == 0) {
			int commaPosition = args[N + 1].indexOf(",");		
			int lowPort = Integer.parseInt(args[N + 1].substring(1, commaPosition));
			int highPort = Integer.parseInt(args[N + 1].substring(commaPosition + 1, args[N + 1].indexOf("]")));

			if (lowPort < 0 || lowPort >= 65536 ) {
			    System.err.println("Error: Lower range TCP port number out of range (" + lowPort + ").");
			    System.err.println();
			    System.exit(1);
			}
			
			if (highPort < 0 || highPort >= 65536 ) {
			    System.err.println("Error: Upper range TCP port number out of range (" + highPort + ").");
			    System.err.println();
			    System.exit(1);
			}

			if ((highPort - lowPort) < 0) {
			    System.err.println("\nError: Upper port range should be greather than lower port range.");
			    throw new IllegalArgumentException();
			}

			viconesPortRange = new int[2];
			viconesPortRange[0] = lowPort;
			viconesPortRange[1] = highPort;
			ctrlArgs++;
			break;
		    }
		    
		    N += 2;
		}
		
		for(N = 0; N < args.length;) {
		    if (args[N].compareToIgnoreCase("-n") == 0 || 
			args[N].compareToIgnoreCase("-ntpServer") == 0) { // NTP server address.
			
			ntpServer = args[N + 1];
			
			try {
			    InetAddress ntpServerAddress = InetAddress.getByName(ntpServer);

			    if (ntpServerAddress.isLoopbackAddress()) {
				System.err.println("Error: The NTP server's address read is not a valid address (" + InetAddress.getByName(ntpServer) + ").");
				System.exit(1);						
			    }
				
			} catch ( Exception e) {
			    System.err.println("Error: The NTP server's address read is not a valid address (" + ntpServer + ").");
			    System.exit(1);
			}

			ctrlArgs++;
			break;
		    }
		    
		    N += 2;
		}
		
		for(N = 0; N < args.length;) {
		    if (args[N].compareToIgnoreCase("-u") == 0 || 
			args[N].compareToIgnoreCase("-updateInterval") == 0) { // Time interval between two consecutive updates.
			updateInterval =Integer.parseInt(args[N + 1]);
			
			if (updateInterval < 0) {
			    System.err.println("Error: The value of updateInterval can not be a negative number (" + updateInterval + ").");
			    System.err.println();
			    System.exit(1);
			}

			ctrlArgs++;
			break;
		    }
		    
		    N += 2;
		}
			
		if ((ctrlArgs < (args.length / 2.0)) ||
		    (address == null && port == -1 && viconesPortRange == null && ntpServer == null && updateInterval == -1))
		    throw new IllegalArgumentException();
		
	    } catch (Exception e) {
		illegalArg = true;
	    }
	    
	    
	    if (illegalArg) {
		System.err.println("\nIllegalArgumentException in thread main: Usage: OWAMP_SessionSender [-options]\n");
		System.err.println("where options include:");
		System.err.println("\n   -a | -address                     \tThe local IP address to bind to. This address can be used on a multi-homed host");
		System.err.println("                                       \tfor a Session-Sender that will only accept connection requests to one of its addresses.");
		System.err.println("                                       \tIf not defined, it will by default accept connections on any/all local addresses.");
		System.err.println("\n   -p | -port port                   \tThe TCP port number to be used in OWAMP-Control.");
		System.err.println("\n   -r | -portRange [lowport,highport]\tThe UDP port range to be used in OWAMP-Test sessions.");
		System.err.println("\n   -n | -ntpServer                   \tThe address of the NTP server to be used to get the time reference. If not defined,");
		System.err.println("                                       \tthe system time will be used to get the time reference.");
		System.err.println("\n   -u | -updateInterval              \tThe value (in minutes) to be used for the time interval between two consecutives");
		System.err.println("                                       \tupdates of the time reference.");
		System.err.println("\n   -? | -help                        \tPrints this help message.");
		System.exit(1);
	    }
	    
	    if (port == -1) {
		port = DEFAULT_SENDER_PORT;
		System.out.println("\nDefault port for OWAMP-Control will be used (4181).");
	    }

	    if (viconesPortRange == null) {
		System.out.println("\nDefault portRange for OWAMP-Test will be used.");
	    }
	}
	
	System.out.println("\nStarting on port " + port);
	System.out.println();
	
	Socket socketToClient;
	ServerSocket serverSocket;
	HiResTimer hiResTimer;
	
	try {

	    /* Creates a server socket for OWAMP-Control, bound to the given 
	     * address or to any/all local addresses, and listens for 
	     * connection requests from Clients. */
	    if (address == null) {
		serverSocket = new ServerSocket(port);
	    } else {
		serverSocket = new ServerSocket(port, 0, address);
	    }

		 
	    if (updateInterval == -1) {
		hiResTimer = new HiResTimer(ntpServer);
	    } else {
		hiResTimer = new HiResTimer(ntpServer, updateInterval);
	    }

	    Timestamp serverOffset = new Timestamp(hiResTimer.milliTime(), (short)1);

	    while (true) {

		// Accepts a connection to a client.
		socketToClient = serverSocket.accept();
		OWAMP_SessionSender sessionThread = new OWAMP_SessionSender(socketToClient, serverOffset, viconesPortRange, hiResTimer);
		sessionThread.mode = 1;
		sessionThread.start();
	    }
				 
        } catch (SocketException e) {
	    System.err.println(e);
	}
    }
}
