package alvalio;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Random;

/** The Sender (Server) in an OWAMP Test Session.
 *
 *  <p> The Sender (Server) in an OWAMP Test Session. Each Control connection
 *      accepted by the executable process is handled by its own thread, which
 *      sets up the Control Session, sends the test packets and terminates when
 *      the Test Session terminates.
 *      See its superclasse for its fields.
 *
 */

class OWAMP_SessionSender extends OWAMP_SessionTerminal {

    private int sequenceNumber = 0;             // sequence number
    private int numberOfSkipRanges = 0;         // number of skip ranges
    private int skipRanges[][];                 // skip ranges numbered in sequence numbers
    protected SessionDescriptionRecordToBeSend dataSDRs; // descriptionRecord to be send

    /** The standard constructor.
     */

    OWAMP_SessionSender(Socket s, Timestamp ut, int pR[], HiResTimer hR) {
       super(pR);                                     // invoking the constructor of the superclasss
       try {
            socketToCS = s; // creating a socket to use for process complete control session
            socketToCS.setSoTimeout(TIMEOUT);
        }
        catch (IOException ex) {System.err.println(ex);}
        dataRS = null;                              // null to detect and error if a RS is received twice by the same socket
        buffer = new byte[112];                     // lenght of a RS packet
        upTime = new Timestamp(ut.integerPartOfSeconds,ut.fractionalPartOfSeconds);
        dataSSr = new StopSessionsReceiver();       // receiver of stop sessions packet
        element = "Client";
        hiResTimer = hR;
        try {serverSocket = new ServerSocket();}
        catch (IOException e) {System.err.println(e);}
    }

    /** Minimal constructor needed to correctly compile the programs.
     */

    OWAMP_SessionSender() {
        super(null);    // the default port range (null) is selected
    }

    /** The flow of local events in the execution of this thread class, once we
        have arrived here.
     */

    public void run() {
        boolean accept = false;
        int port = 0;
        try {
            // We do "Connection Setup" here... We only need the socket to initiate the thread.

            if (!connectionSetupResponse(mode, socketToCS, upTime)) {
                System.err.println("Error: Error in processing Connection Setup with Client on socket " + socketToCS);
                closeSocket(socketToCS);
                return;
            }

            // We do "Request Session" here... We only need the socket to initiate the thread.

            dataRS = new RequestSessionReceiver(); // receiver to be used to receive Request-Sessions from Clients
            socketToCS.setSoTimeout(TIMEOUT);
            System.out.println("Request-Session packet from Client on " + socketToCS + "\n");

            if (!dataRS.receiveRS(socketToCS)) {
                System.err.println ("Error: Error receiving the Request-Session packet from Client " + socketToCS);
                closeSocket(socketToCS);
                return;
            }

            // this adjustment is necessary to resolve the sender InetAddress as in some IPVN the
            // bytes of the sender address may be padded

            InetAddress senderAddress = determineSeReAddress (dataRS.mbz_iPVN, dataRS.senderAddress);

            // Checking whichever the address received as the sender address is a local address of this host machine.
            if (!isAnyLocalAddress (senderAddress)) {
                System.err.println ("Error: The Sender address in the Request-Session packet received from Client, in socket " + socketToCS + ", is not a local address.");
                closeSocket(socketToCS);
                return;
            }

            dataRS = null;

            // creating the sender UDP socket to be used in the test session and doing the AcceptSession
        	int i = 0;

            if (portRange!=null) {
            	for (i=portRange[0];i<=portRange[1];i++) {
                    try {
            			ds = new DatagramSocket(i,senderAddress);
            			port = ds.getLocalPort();
                    }
                    // this port cannot be bound, trying the next one of the range
            		catch(Exception e) {
                        continue;
            		}
                    break;
            	}

            	if (i>portRange[1]) {
                    System.err.println ("Error: The Session-Sender has no free UDP port to process this test session.");
                    System.err.println ("Error: All the UDP ports in the range specified when the Session-Sender was started are binded.");
                    System.err.println ();
                    accept = true;
                    port = 0;
            	}
            }

            else {
                port = -1;
                short numberOfAttempts = 100, count = 0; // maximum of attempts to get an free UDP port
                do {
                    try {
                        // dummy socket to find a free UDP port
                        ds = new DatagramSocket();
                        port = ds.getLocalPort();
                        ds.close();
                        ds = new DatagramSocket(port,senderAddress); // DatagramSocket used in test sessions
                        accept = false;
                    }
                    catch (Exception e) {
                        accept = true;
                        port = -1;
                        count++;
                        System.err.println(e);
                    }
                } while ((port == -1) && (count < numberOfAttempts));
                // the session is rejected only if no UDP socket could be bound
            }

            AcceptSessionToBeSend dataAS = new AcceptSessionToBeSend((short) (accept == false ? 0 : 1), port, new byte[16]);
            dataAS.sendAS(socketToCS);

            if (!accept) {
                System.out.println("AcceptSession, with sender UDP port, to client on " + socketToCS);
                System.out.println();
            }

            else {
                System.out.println("AcceptSession to client on " + socketToCS);
                System.out.println();
                closeSocket(socketToCS);
            	if (port==0) {
                    System.err.println ("Error: The Session-Sender has no free UDP port to process this test session.");
                    System.err.println ("Error: All the UDP in the range specified when the Session-Sender was started are binded.");
            	}
                else {
                    System.err.println ("Error: The Session-Sender has no free UDP port to process this test session or couldn't bind the UDP socket to the requested address.");
                }
                System.err.println();
                return;
            }

            int readn = 0;          // number of bytes read by receivePacket method
            // to process the OWAMP-test Session and further Owamp-Control Commands in the Control Session.
          	do
          	{
                // socket used in OWAMP_Control and OWAMP-Test.
                if (socketToCS.isClosed()) {
                    System.out.println("End of the current Session.");
                    System.out.println();
                    if(ds!=null && !ds.isClosed()) ds.close();
                    return;
                }

                socketToCS.setSoTimeout(0); // to allow wait for user defined test sessions

                // waiting for the next Control command from the Client

                readn = receivePacket(socketToCS,buffer,0,1);
                socketToCS.setSoTimeout(TIMEOUT);
                if (readn !=1) {
                    if (isSocketConnected(socketToCS)) System.err.println ("Error: Error receiving Packet.");
                    else {
                        System.err.println ("Error: The socket connection to Client on " + socketToCS + " is no longer available. All sessions will be finished.\n");
                        System.out.println ("End of the current Session.\n");
                    }
                    closeSocket(socketToCS);
                	if (ds!=null && !ds.isClosed()) ds.close();     // the UDP socket for OWAMP-Test.
                    return;
                }

                if (processPacketReceived()) {continue;}
                // the packet could not be processed, the session is terminated
                else {
                    System.err.println ("Error: Error in processing packet received");
                    if (ds!=null && !ds.isClosed()) ds.close();     // the UDP socket for OWAMP-Test.
                    closeSocket(socketToCS);
                    return;
                }
            }   while (true);
        }

        catch (IOException ex) {ex.printStackTrace(); return;}

        finally {
                try {
                    socketToCS.close();
                    if (ds!=null && !ds.isClosed()) ds.close();
                }
                catch (IOException ex1) {}
                System.runFinalization();
                System.gc();
        }
    }

    /**
     * <p>Method: requestSessionResponse</p>
       <p>Description: the RequestSession packet and the information of the slots
       is received and processed to generate the AcceptSession packet</p>
     * @param accept: whichever the RequestSession must be accepted, byte value 0,
                     rejected, byte value 1.
       @return: true, if the RequestSession was successful processed, false otherwise.
     */
    public boolean requestSessionResponse(byte accept) {
        // validation of a nultiple RS in the same socket
        if (dataRS != null) { // verifing if another RS was previously received and processed in the same control socket
            int numberOfScheduleSlots = Packets.getIntFromByteArray(buffer, 4); // number of schedule slots
            if (numberOfScheduleSlots >= 0 && numberOfScheduleSlots <= RequestSessionReceiver.MAX_SLOTS_OR_PACKETS) {
                ScheduleSlotDescriptionsReceiver dataSSDAux[] = new ScheduleSlotDescriptionsReceiver[numberOfScheduleSlots];
                // reading the rest of this RS from the socket
                new RequestSessionReceiver().receiveCompleteRequestSession(dataSSDAux,socketToCS);
            }
            AcceptSessionToBeSend dataAS = new AcceptSessionToBeSend ((short) 1, 0, new byte[16]); // the RS is rejected, no sid
            dataAS.sendAS(socketToCS);
            System.out.println ("Accept Session to Client on " + socketToCS);
            System.err.println ("Error: A second RS was received in the same socket from Client.");
            System.out.println ();
            return false;
        }
        // No previous RS receives on this socket. Receiving it.
            else {
                dataRS = new RequestSessionReceiver();      // to processes the received RS packets
                System.arraycopy(buffer, 0, dataRS.buffer, 0, 112);
                int numberOfScheduleSlots = Packets.getIntFromByteArray(buffer, 4); // number of schedule slots
                if (numberOfScheduleSlots < 0 || numberOfScheduleSlots > RequestSessionReceiver.MAX_SLOTS_OR_PACKETS) {
                    System.err.println ("Error: Error processing complete Request Session, from Client.");
                    closeSocket(socketToCS);       // terminating the control socket for this session
                    return false;
                }
                arrayOfdataSSD = new ScheduleSlotDescriptionsReceiver[numberOfScheduleSlots];
                // building a complete RS packet with information send in this request
                if (!dataRS.receiveCompleteRequestSession(arrayOfdataSSD,socketToCS)) {
                    System.err.println ("Error: Error processing complete Request Session, from Client.");
                    closeSocket(socketToCS);       // terminating the control socket for this session
                    return false;
                }
                AcceptSessionToBeSend dataAS = new AcceptSessionToBeSend (accept, ds.getLocalPort(), dataRS.sid);
                dataAS.sendAS(socketToCS);
                System.out.println ("Accept Session to Client on " + socketToCS);
                System.out.println ();
                if (accept==1) {
                    System.err.println ();
                    System.err.println ("Error: The Session-Sender rejected the Request-Session.");
                    System.err.println ();
                    closeSocket(socketToCS);       // terminating the control socket for this session
                    return false;
                }
                return true;
            }
        }

    /**
     * <p>Method: startingTestSessionsResponse</p>
       <p>Description: the StartingTestSessions packet is received and processed
                       and then the Start-Ack is generated and send.</p>
     * @param accept: whichever the execution of the test sessions is accepted, byte value 0,
                     rejected, byte value 1.
       @return: true, if the StartingTestSessions was successful processed, false otherwise.
     */

    public boolean startingTestSessionsResponse(byte accept) {

        if (dataRS == null) {
            System.err.println ("Error: A StartingTestSession command was received before a RequestSession command.");
            System.err.println ("Error: This session will be terminated.");
            Start_AckToBeSend dataSA = new Start_AckToBeSend ((byte) (1)); // the RS is rejected
            dataSA.sendSA(socketToCS);
            System.out.println ("Start-Ack to Client on " + socketToCS);
            System.out.println ();
            closeSocket(socketToCS);
            return false;
        }

        // Receiving StartingTestSessions packet and Processing the operation.

        StartingTestSessions dataSTSr = new StartingTestSessions();
        if (!dataSTSr.testIntegrityZeroPadding(buffer, (short) 16, (short) 16)) {
            System.err.println ("Error: Error receiving packet startingTestSessions.");
            return false;
        }
      	Start_AckToBeSend dataSA = new Start_AckToBeSend (accept); // accepting the starting test session operation
        if (accept==0) {                         // a rejecting Start-Ack is sent below
      	    dataSA.sendSA(socketToCS);           // sending a Start-Ack to the Client on the previous socket
            System.out.println ("Start-Ack to Client on " + socketToCS);
            System.out.println ();
        }

        if (accept==0) switch (mode) {
            // only the unauthenticated mode is implemented
            case 1:
            	if (!process_StreamPackets_Unauthenticated()) {    // unauthenticated test sessions in Open Mode
                    System.err.println ("Error: Error processing Stream Packets Unauthenticated.");
                }
                break;
            default:
                break;
        }

        // Rejecting the StartingTestSessions
        else {   // accept == 1
            dataSA = new Start_AckToBeSend (accept);
            dataSA.sendSA(socketToCS);
            System.out.println ("Start-Ack to Client on " + socketToCS);
            System.out.println ();
            System.err.println ("Error: The StartingTestSession command was rejected.");
            closeSocket(socketToCS);
        }
        closeSocket(socketToCS);
        return true;
    }

    /** Stream Packets Unauthenticated.
     */

    public boolean process_StreamPackets_Unauthenticated() // unauthenticated test sessions in Open Mode
    {
      	try {
            Timestamp timestamp = new Timestamp(0.0,(short)0);
            int packetPaddingLenght = (dataRS.paddingLenght + 14 < 24 ? 10 : dataRS.paddingLenght);
            byte packetPadding[]= new byte[packetPaddingLenght];
            Random rand = new Random();
            byte s_z_scale = 63;
            byte multiplier = -1;
            ErrorEstimate errorEstimate = new ErrorEstimate(s_z_scale, multiplier);
            boolean newSkipRange = true; // true means a new skip range must be opened at the next skipped packet
            boolean lastSequenceNumber = false; // true means the last packet (with the associated sequence number) was skipped
            skipRanges = new int[1][2];  // grown as skip ranges are opened

            InetAddress receiverAddress = determineSeReAddress (dataRS.mbz_iPVN, dataRS.receiverAddress);

            if (dataRS.paddingLenght != 0) for(int i=0; i<dataRS.paddingLenght; i++) packetPadding[i] = (byte) (rand.nextInt() & 0xff);

            // rebinding the UDP socket if the Client requested another sender port

            if (dataRS.senderPort != ds.getLocalPort()) {
                ds.close();
                ds= new DatagramSocket(dataRS.senderPort, determineSeReAddress (dataRS.mbz_iPVN, dataRS.senderAddress));
            }

            StreamPackets_UnauthenticatedToBeSend dataSPU = new StreamPackets_UnauthenticatedToBeSend (sequenceNumber, timestamp, errorEstimate, packetPadding);

            double sendScheduledTime=0.0;
            int indexOfSR = 0;
          	double startTime = dataRS.startTime.timeInMillisecondsSince1970();
            long timeOut = (long) (dataRS.timeout.timeInMillisecondsSince1900());
          	currentThread().setPriority (Thread.MAX_PRIORITY);

            for(int i=0, indexOfSSD = -1; i < dataRS.numberOfPackets; i++) {
                indexOfSSD = indexOfSSD > (arrayOfdataSSD.length - 1) ? 0 : indexOfSSD;
                if (i!=0) {
                    sendScheduledTime+=arrayOfdataSSD[indexOfSSD].slotParameter.timeInMillisecondsSince1900();
                    switch(waitTimeToWait(Math.round(sendScheduledTime - hiResTimer.milliTime()))) {
                        case -1: closeSocket(socketToCS); ds.close(); currentThread().setPriority(Thread.NORM_PRIORITY); return false;
                        case  0: break; // waitTime to wait until sendScheduledTime has elapsed, go on to send next packet.
                        case  1: closeSocket(socketToCS); ds.close(); currentThread().setPriority(Thread.NORM_PRIORITY); return true;
                        default: closeSocket(socketToCS); ds.close(); currentThread().setPriority(Thread.NORM_PRIORITY); return false;
                    }
                }
                else {
                    sendScheduledTime=startTime;                                                            // first packet is sent at StartTime
                    switch(waitTimeToWait(Math.round(sendScheduledTime - hiResTimer.milliTime()))) {
                        case -1: System.err.println("Error: The Session on " + socketToCS + " will not be started.\n"); closeSocket(socketToCS); ds.close(); currentThread().setPriority(Thread.NORM_PRIORITY); return false;
                        case  0: System.out.println("Test packets to receiver " + new InetSocketAddress(receiverAddress, dataRS.receiverPort) + "."); System.out.println(); break;
                        case  1: System.err.println("This Session will not be started.");closeSocket(socketToCS); ds.close(); currentThread().setPriority(Thread.NORM_PRIORITY); return true;
                        default: System.err.println("Error: The Session on " + socketToCS + " will not be started.\n"); closeSocket(socketToCS); ds.close(); currentThread().setPriority(Thread.NORM_PRIORITY); return false;
                    }
                }
                if (!isSocketConnected(socketToCS)) {
                    System.err.println ();
                    System.err.println ("Error: The socket connection to Client is no longer available. This session will be finished.");
                    ds.close(); currentThread().setPriority(Thread.NORM_PRIORITY); return false;
                }

                timestamp.timestamp(hiResTimer.milliTime(),(short) 1);
                // with Timeout feature...
                if ((sendScheduledTime + timeOut) > timestamp.timeInMillisecondsSince1970()) {  // we send the packet...
                    dataSPU.streamPackets_UnauthenticatedToBeSend (sequenceNumber, timestamp, errorEstimate, packetPadding);
                    dataSPU.sendSPU (receiverAddress, ds, dataRS.receiverPort, hiResTimer);
                    if (lastSequenceNumber) {
                        skipRanges[indexOfSR - 1][1] = sequenceNumber - 1;
                        newSkipRange = true;
                        lastSequenceNumber = false;
                     }
                } else {    // the timeout has passed: the packet is skipped and recorded in a skip range
                    if (newSkipRange) {
                        numberOfSkipRanges++;
                        ensureSkipRangeCapacity(indexOfSR);
                        skipRanges[indexOfSR++][0] = sequenceNumber;
                        newSkipRange = false;
                        lastSequenceNumber = true;
                    }

                    // the last packet of the session was skipped: its sequenceNumber closes the open skip range.
                    if ((lastSequenceNumber) && (sequenceNumber == dataRS.numberOfPackets - 1)) { skipRanges[indexOfSR-1][1] = sequenceNumber; }
                }
                sequenceNumber++;   // packet number = sequence number at this point...
                indexOfSSD++;
            }
            currentThread().setPriority (Thread.NORM_PRIORITY);

            dataSSs = new StopSessionsToBeSend ((short) 0,1); // sending Stop Session with one Session Description Record
            dataSDRs = new SessionDescriptionRecordToBeSend (dataRS.sid, sequenceNumber, numberOfSkipRanges, skipRanges);
            dataSSs.sendCompleteSS(dataSDRs, socketToCS);
            System.out.println("StopSessions to Client on " + socketToCS);
            System.out.println();

            short stopVal = dataSSr.receiveSS(socketToCS, 120000.0);
            if ((stopVal == 1) && (dataSSr.accept == 0))
                System.out.println("StopSessions response from Client on " + socketToCS);
            else System.err.println("Error: Error in StopSession operation with Client " + socketToCS);
            System.out.println();
      	}
        catch(IOException e) {
            System.err.println(e);
            dataSSs = new StopSessionsToBeSend ((short) 1,0);
            dataSSs.sendSS(socketToCS);
            System.out.println("StopSessions to Client on " + socketToCS);
            System.out.println ();
            ds.close();
            closeSocket(socketToCS);
            currentThread().setPriority (Thread.NORM_PRIORITY);
            return false;
        }
        finally {ds.close(); closeSocket(socketToCS);}
        ds.close();
        closeSocket(socketToCS);
        return true;
    }

    /** Makes room in skipRanges for the skip range at the given index.
     */

    private void ensureSkipRangeCapacity(int index) {
        if (index < skipRanges.length) return;
        int grown[][] = new int[Math.max(index + 1, skipRanges.length * 2)][];
        System.arraycopy(skipRanges, 0, grown, 0, skipRanges.length);
        for (int j = skipRanges.length; j < grown.length; j++) grown[j] = new int[2];
        skipRanges = grown;
    }

    /** Wait for a send timer expirely, trying to receive in this period.
     *
     *  <p> The method that waits until the next packet has to be sent, trying
     *      to receive a StopSessions packet from the Client in this period.
     *  @param timeToWait: the time (in milliseconds) to wait before the next
     *      packet can be sent
     *  @return: -1 on error or if the Client's StopSessions was rejected, 0 if
     *      it is time to send a new packet to the Client and 1 if the Client
     *      stopped the Session.
     */

    public short waitTimeToWait(double timeToWait) {
        short stopVal;
        if (timeToWait <= 0) timeToWait = 1.0; // one millisecond at least
        stopVal = dataSSr.receiveSS(socketToCS, timeToWait);
        if (stopVal == -2) { closeSocket(socketToCS); return (short) -1; } // the Client aborts the session...
        else if (stopVal == -1) {
            System.err.println("Error: Error receiving packet StopSession from Client in operation Stop Sessions.");
            System.out.println();
            if (isSocketConnected(socketToCS)) {
                System.out.println("StopSessions to Client on " + socketToCS);
                System.out.println();
                dataSSs = new StopSessionsToBeSend ((short) 1, 0); // rejectedSession 0
                dataSSs.sendSS(socketToCS);
            }
            closeSocket(socketToCS);
            return stopVal;
        }
        else if (stopVal == 0) return stopVal;  // it's time to send a packet to Client...
        else {
            System.out.println("Stop Sessions from Client on " + socketToCS);
            System.out.println();
            if (dataSSr.accept==0) {       // the Client's Stop Sessions is accepted...
                dataSSs = new StopSessionsToBeSend ((short) 0, 1);  // sent packets are reported in the SDR
                dataSDRs = new SessionDescriptionRecordToBeSend (dataRS.sid, sequenceNumber, numberOfSkipRanges, skipRanges);
                dataSSs.sendCompleteSS(dataSDRs, socketToCS);
                System.out.println("StopSessions response with Session Description Record to Client on " + socketToCS);
                System.out.println();
                closeSocket(socketToCS);
                return (short) +1;
            }
            // the Stop Sessions carries a rejection, report the error and abort this Control session socket
            else {
                verifyAcceptValue (dataSSr.accept, "Client", socketToCS, "");
                closeSocket(socketToCS);
                return (short) -1;
            }
        }
    }

    /** Executable Sender Process.
     *
     *  <p> The interactive Sender process waits for Client connections to setup
     *      Control Sessions and when it receives one, launches the new thread to
     *      handle it. When the new thread is started, the actual thread continues
     *      waiting for new connections.
     */

    public static void main (String[] args) throws IOException{

        InetAddress senderAddress = null;
        int port = -1;
        int[] portRange = null;
        String ntpServerAddress = null;
        int updateInterval = -1;

        if ((args.length == 1) && ((args[0].compareToIgnoreCase("-?") == 0) || (args[0].compareToIgnoreCase("-help") == 0))) {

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
        }

        else {

            try {
		int numOfArg = 0;   // to count number of options

                for (int i = 0; i < args.length; i+=2) if ((args[i].compareToIgnoreCase("-a") == 0) || (args[i].compareToIgnoreCase("-address") == 0))
                    {
                    try {
			senderAddress = InetAddress.getByName(args[i+1]);
			if (!isAnyLocalAddress(senderAddress)) {
                            System.err.println("Error: The OWAMP Session-Sender's address read is not a valid local address (" + args[i+1]+ ").");
                            System.exit(1);
                        }
                    } catch (Exception e){
                        System.err.println("Error: The OWAMP Session-Sender's address read is not a valid address (" + args[i+1]+ ").");
                        System.exit(1);
                    }
                    numOfArg++; break;}

		for (int i = 0; i < args.length; i+=2) if ((args[i].compareToIgnoreCase("-p") == 0) || (args[i].compareToIgnoreCase("-port") == 0))
		    {
                    port = Integer.parseInt(args[i+1]);
                    if ((port < 0) || (port >= 65536)) {
                        System.err.println("Error: Sender TCP port number out of range (" + port + ").");
                        System.err.println();
                        System.exit(1);
                    }
                    numOfArg++; break;}

		for (int i = 0; i < args.length; i+=2) if ((args[i].compareToIgnoreCase("-r") == 0) || (args[i].compareToIgnoreCase("-portRange") == 0))
		    {
                    int upperIndex = args[i+1].indexOf(",");
                    int lowRange = Integer.parseInt(args[i+1].substring(1,upperIndex));
                    int upperRange = Integer.parseInt(args[i+1].substring(upperIndex+1,args[i+1].indexOf("]")));

                    if ((lowRange < 0) || (lowRange >= 65536)) {
                        System.err.println("Error: Lower range TCP port number out of range (" + lowRange + ").");
			System.err.println();
                        System.exit(1);
                    }

                    if ((upperRange < 0) || (upperRange >= 65536)) {
			System.err.println("Error: Upper range TCP port number out of range (" + upperRange + ").");
			System.err.println();
                        System.exit(1);
                    }

                    if ((upperRange - lowRange) < 0) {
			System.err.println("\nError: Upper port range should be greather than lower port range.");
                        throw new IllegalArgumentException();
                    }

                    portRange = new int[2];
                    portRange[0] = lowRange;
                    portRange[1] = upperRange;
		    numOfArg++; break;
                }

		for (int i = 0; i < args.length; i+=2) if ((args[i].compareToIgnoreCase("-n") == 0) || (args[i].compareToIgnoreCase("-ntpServer") == 0))
		    {
                    ntpServerAddress = args[i+1];
                    try{
                        if (InetAddress.getByName(ntpServerAddress).isLoopbackAddress()) {
                            System.err.println ("Error: The NTP server's address read is not a valid address (" + InetAddress.getByName(ntpServerAddress) + ").");
                            System.exit(1);
                        }
                    } catch(Exception e){
                        System.err.println ("Error: The NTP server's address read is not a valid address (" + ntpServerAddress + ").");
                        System.exit(1);
                    }
                    numOfArg++; break;
                }

		for (int i = 0; i < args.length; i+=2) if ((args[i].compareToIgnoreCase("-u") == 0) || (args[i].compareToIgnoreCase("-updateInterval") == 0))
		    {
                    updateInterval = Integer.parseInt(args[i+1]);
                    if (updateInterval < 0) {
			System.err.println ("Error: The value of updateInterval can not be a negative number (" + updateInterval + ").");
                        System.err.println();
			System.exit(1);
                    }
                numOfArg++; break;
                }

		if ((numOfArg < (double) args.length / (double) 2) || ((senderAddress == null) && (port == -1) && (portRange == null) && (ntpServerAddress == null) && (updateInterval == -1))) throw new IllegalArgumentException();

            } catch(Exception e) {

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

            if (portRange == null) {System.out.println("\nDefault portRange for OWAMP-Test will be used.");}
        }

        System.out.println ("\nStarting on port " + port);
        System.out.println ();

        // when the executable OWAMP_Sender process starts, it waits for Client connections to start and setup a new Control Session.

        ServerSocket senderSocket = null;

        try {
            if (senderAddress == null)  // in this case we accept in any local address
                senderSocket = new ServerSocket(port);
            else senderSocket = new ServerSocket (port, 0, senderAddress); // number pending connections queued: 0, default value

            HiResTimer hiResTimer = null;

            // the time reference, taken from the NTP server when one is given
            if (updateInterval == -1) hiResTimer = new HiResTimer (ntpServerAddress);
            else hiResTimer = new HiResTimer (ntpServerAddress,updateInterval);

            // generating the moment in which the Sender was raised, in timeStamp format, in which the HiResTimer methods will be used
            Timestamp upTime = new Timestamp (hiResTimer.milliTime(), (short) 1);

            while(true) {
                Socket s = senderSocket.accept();
                OWAMP_SessionSender sessionSender = new OWAMP_SessionSender (s, upTime, portRange, hiResTimer);    // Creating a new thread.
                sessionSender.mode = 1;
                sessionSender.start();
            }
        } catch(SocketException se) {System.err.println(se); return;}
    }
}
