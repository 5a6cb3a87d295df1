/*
 * Runs the receiving side of one-way test sessions, one thread per accepted TCP control
 * connection. main parses the options, wipes and recreates the result directories, then loops
 * forever accepting connections and starting an OWAMP_SessionReceiver thread with mode 1 for each.
 * Each thread's run does the connection setup and then reads one command byte at a time, handing
 * it to processPacketReceived, which leads into the handlers below. Request Session binds the UDP
 * socket ds and fills dataRS and arrayOfdataSSD, which Starting Test Sessions needs first; the
 * test then writes a .owp record file, Stop Sessions adds a .sdr file, and Fetch Session streams
 * both back. Every per-session file is named by the hex-encoded SID, so the handlers find each
 * other's output through the file system.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class OWAMP_SessionReceiver extends OWAMP_SessionTerminal {

    /**
     * 172800000 ms is 48 h × 3600 s × 1000; used as the wait for the final Stop Sessions after the
     * test window has ended.
     */
    static final int TWODAYSTIMEOUT = 172800000; //MilliTime
    /**
     * 600000 ms is ten minutes.
     */
    static final int TIMEOUTTOSTART = 600000;	 //MilliTime
    /**
     * Multiplier applied to the inherited TIMEOUT, both for the control socket read timeout and
     * for the Stop Sessions wait after the control connection is lost.
     */
    static final int TIMEOUTTOWAIT = 1;
	
    //Directory paths
    private static File receiverDir = new File("receiverDir");	    //where everything in this application is saved
    /**
     * Paths are relative to the working directory; main deletes and recreates receiverDir at
     * startup, so .rs files from earlier runs do not survive a restart.
     */
    private static File receiverRSdir = new File(("receiverDir"+File.separator+"receiverRSdir"));    //where the Request Session info is saved
    /**
     * Holds the .owp record files and .sdr files; processFetchSession reads from here and may
     * delete both after a complete fetch.
     */
    private static File receiverTestResults = new File(("receiverDir"+File.separator+"receiverTestResults"));    //where the test results are saved

    //Session Receiver specific data
    private int sleepVal;
    /**
     * Inverse of the -k option; when true, a complete fetch (endSeq = -1) deletes the .owp, .sdr
     * and .rs files of that session.
     */
    private boolean deleteFetchedResults = false;
	
    //SessionDescriptionRecord of the requested session.
    //Completed when a Stop Session command from the Sender is received.
    private SessionDescriptionRecordReceiver arrayOfdataSDRr[];
    
    //Server constructor
    OWAMP_SessionReceiver (Socket socketToCS, int[] portRange, Timestamp upTime, int sleepVal, boolean keepResults, HiResTimer hiResTimer) {
	// A null portRange lets requestSessionResponse bind any free UDP port instead of scanning a
	// range.
	super(portRange);
	try{
	    this.socketToCS = socketToCS;
	    // This timeout bounds every read on the control socket except the wait for the first byte
	    // of a command, which run sets to zero.
	    this.socketToCS.setSoTimeout(TIMEOUTTOWAIT*TIMEOUT);
	}catch (IOException e) {System.err.println(e);}
	
	dataRS = null;
	// One Stop Sessions reader is kept for the whole connection, because both waitTimeToWait and
	// testStopSession read through it.
	dataSSr = new StopSessionsReceiver();
	buffer = new byte[DEFAULT_PACKET_LENGTH];
	
	// Copied into a new Timestamp so each thread holds its own instance rather than the one main
	// passes to every connection.
	this.upTime = new Timestamp(upTime.integerPartOfSeconds, upTime.fractionalPartOfSeconds);
	this.sleepVal = sleepVal;
	this.deleteFetchedResults = !keepResults;
	this.element = "Server";
	this.hiResTimer = hiResTimer;
	
	try{
	    serverSocket = new ServerSocket();
	}catch (IOException e) {System.err.println(e);}
    }
    
    //Thread constructor
    OWAMP_SessionReceiver () {
	super(null);
	this.element = "Server";
	
	try{
	    serverSocket = new ServerSocket();
	}catch (IOException e) {System.err.println(e);}
    }

    /**
     * The thread body of one control connection. After connection setup it loops: block for the
     * next one-byte command, then let processPacketReceived read and answer the rest. The handlers
     * close socketToCS once their exchange is finished, so a closed socket at the top of the loop
     * is the normal end of a session, while a false result or a failed read ends it as an error.
     */
    public void run () {
	int receivePacket;
	boolean bool1, bool2;
	
	try {
	    // Performs the greeting and setup exchange with the client in the given mode; on failure
	    // the socket is closed and nothing else is attempted.
	    bool1 = connectionSetupResponse(mode, this.socketToCS, upTime);
	    if (! bool1) {System.err.println("Error: Error in processing Connection Setup with Server in socket "+this.socketToCS);
			  closeSocket(this.socketToCS);
			  return;}
	    
	    while (true) {
		// Handlers such as startingTestSessionsResponse and processFetchSession close the socket
		// themselves after replying, so this is the normal exit path.
		if (this.socketToCS.isClosed() == true) {
		    System.out.println("End of the current Session.");
		    System.out.println();
		    if (ds != null && ds.isClosed() == false) ds.close();
		    return;}
		
		//wait indefinitely for the next command
		this.socketToCS.setSoTimeout(0);
		// Reads exactly one byte into buffer[0]; any count other than 1 is treated as a lost
		// connection or a read error.
		receivePacket = receivePacket(this.socketToCS,buffer,0,1);
		// Restored so the remaining bytes of the command must arrive within TIMEOUTTOWAIT*TIMEOUT.
		this.socketToCS.setSoTimeout(TIMEOUTTOWAIT*TIMEOUT);
		
		if (receivePacket != 1) {
		    if (isSocketConnected(this.socketToCS) == false) {
			System.err.println ("Error: The socket connection to Server on "+this.socketToCS+" is no longer available. All sessions will be finished.\n");
			System.out.println ("End of the current Session.\n");}
		    else
			System.err.println ("Error: Error receiving Packet.");
		    
		    closeSocket(this.socketToCS);
		    if (ds != null && ds.isClosed() == false) ds.close();
		    return;}
		
		// Interprets the command byte left in buffer[0] and runs the matching handler.
		bool2 = processPacketReceived();
		
		if (! bool2) {System.err.println("Error: Error in processing packet received");
			      if (ds != null && ds.isClosed() == false) ds.close();
			      closeSocket(this.socketToCS);
			      return;}
	    }
	}catch (IOException e) {e.printStackTrace();
			   }finally {
			       // Runs on every exit, including after an IOException, so neither the control
			       // socket nor the UDP socket stays open.
			       try {this.socketToCS.close();
				    if (ds != null && ds.isClosed() == false) ds.close();
			       }catch (IOException e) {}
			       // Requests finalization and garbage collection after each connection ends.
			       System.runFinalization ();
			       System.gc ();
				}
    }
    
    /**
     * Answers a Request Session whose first bytes are already in buffer. A second request on the
     * same connection is still read in full, to consume its bytes, and then refused. Otherwise the
     * request is stored in dataRS and arrayOfdataSSD, a UDP socket is bound and an Accept Session
     * carrying its local port is sent; an accept value of 1 means refusal.
     */
    public boolean requestSessionResponse (byte accept) {
	// The slot count sits at offset 4 of the header and sizes arrayOfdataSSD, so it is
	// range-checked before any allocation.
	int numberOfSlots = Packets.getIntFromByteArray(this.buffer,4);
	if (numberOfSlots < 0 || numberOfSlots > RequestSessionReceiver.MAX_SLOTS_OR_PACKETS) {System.err.println ("Error: Invalid number of schedule slots in Request Session, from Server.");
				closeSocket(this.socketToCS);
				return false;}
	
	// Only one Request Session is handled per connection; dataRS is non-null only if an earlier
	// request got this far.
	if (this.dataRS != null) {
	    ScheduleSlotDescriptionsReceiver arrayOfdataSSDAux[];
	    
	    arrayOfdataSSDAux = new ScheduleSlotDescriptionsReceiver[numberOfSlots];
	    RequestSessionReceiver requestSessionReceiverAux = new RequestSessionReceiver();
	    // The duplicate request is read into throwaway objects only to consume its bytes before
	    // the refusal is sent.
	    requestSessionReceiverAux.receiveCompleteRequestSession(arrayOfdataSSDAux,this.socketToCS);
	    
	    // Refusal with accept 1, port 0 and an all-zero SID; returning false makes run close the
	    // connection.
	    AcceptSessionToBeSend acceptSessionToBeSendAux = new AcceptSessionToBeSend((short) 1,0,new byte[16]);
	    acceptSessionToBeSendAux.sendAS(this.socketToCS);
	    System.out.println ("Accept Session to Server on "+this.socketToCS);
	    System.err.println ("Error: A second RS was received in the same socket from Server.");
	    System.out.println();
	    
	    return false;
	}
	
	boolean bool;
	AcceptSessionToBeSend acceptSessionToBeSend;
	this.dataRS = new RequestSessionReceiver();
	// The header bytes already read into buffer are copied so the receiver object holds the
	// complete request.
	System.arraycopy (this.buffer,0,this.dataRS.buffer,0,RequestSession.PACKET_LENGTH);
	arrayOfdataSSD = new ScheduleSlotDescriptionsReceiver[numberOfSlots];
	bool = this.dataRS.receiveCompleteRequestSession(arrayOfdataSSD,this.socketToCS);
	
	// numberOfPackets later sizes the timeOfSentPackets array, so it gets the same bound as the
	// slot count.
	if (bool == false || this.dataRS.numberOfPackets < 0 || this.dataRS.numberOfPackets > RequestSessionReceiver.MAX_SLOTS_OR_PACKETS) {System.err.println ("Error: Error processing complete Request Session, from Server.");
			    closeSocket(this.socketToCS);
			    return false;}
	
	try {
	    // With confReceiver 1 and confSender 0 this side picks the UDP port; otherwise the port
	    // named in the request is bound.
	    if (this.dataRS.confReceiver == 1 && this.dataRS.confSender == 0) {
		if (this.portRange != null) {
		    boolean bool2 = false;
		    int aux = 0;
		    // Binds the first free port of the inclusive range; for example with [5000,5002] and
		    // 5000 in use, 5001 is bound and the scan stops.
		    for (aux=this.portRange[0]; aux<=this.portRange[1]; aux++) {
			try {this.ds = new DatagramSocket(aux);
			}catch (Exception ex) {continue;}
			bool2 = true;
			break;
		    }
		    // No port in the range was free: the request will be refused, but an ephemeral socket
		    // is still opened so getLocalPort below has a value.
		    if (bool2 == false) {System.err.println ("Error: The Session-Receiver has no free UDP port to process this test session.");
					 System.err.println ("Error: All the UDP ports in the range specified when the Session-Receiver was started are binded.");
					 System.err.println ();
					 accept = 1;
					 this.ds = new DatagramSocket();}
		}else { this.ds = new DatagramSocket();	}
	    }else this.ds = new DatagramSocket(this.dataRS.receiverPort);
	}catch (IOException e) { System.err.println (e);
				 // A bind failure is answered with accept 1 and the request's SID before the
				 // connection is closed.
				 acceptSessionToBeSend = new AcceptSessionToBeSend((short) 1,0,this.dataRS.sid);
				 acceptSessionToBeSend.sendAS(this.socketToCS);
				 System.out.println ("Accept Session to Server on "+this.socketToCS);
				 System.out.println ();
				 System.err.println("Error: The Session-Receiver rejected the Request-Session.");
				 System.err.println();
				 closeSocket(this.socketToCS);
				 return false;}
	// accept may have been set to 1 by the port scan above; the reply always carries the port
	// actually bound.
	acceptSessionToBeSend = new AcceptSessionToBeSend(accept,this.ds.getLocalPort(),this.dataRS.sid);
	acceptSessionToBeSend.sendAS(this.socketToCS);
	System.out.println ("Accept Session to Server on "+this.socketToCS);
	System.out.println ();
	// After a refusal the socket is closed but true is returned; run then sees the closed socket
	// and ends normally.
	if (accept == 1) {System.err.println("Error: The Session-Receiver rejected the Request-Session.");
			  System.err.println();
			  closeSocket(this.socketToCS);
			  return true;}
	return true;
    }
    
    /**
     * Answers Starting Test Sessions, which needs an earlier Request Session. When accept is 0 the
     * request is saved to a .rs file and, for mode 1, the unauthenticated test is run, which sends
     * the Start-Ack itself; otherwise a Start-Ack with the refusal code is sent. Once past the
     * padding check, the control socket is closed before true is returned.
     */
    public boolean startingTestSessionsResponse (byte accept) {
	if (this.dataRS == null) {System.err.println("Error: A StartingTestSession command was received before a RequestSession command.");
				  System.err.println("Error: This session will be terminated.");
				  Start_AckToBeSend dataSAs = new Start_AckToBeSend((byte) 1);
				  dataSAs.sendSA(this.socketToCS);
				  System.out.println ("Start-Ack to Server on "+this.socketToCS);
				  System.out.println ();
				  closeSocket(this.socketToCS);
				  return false;}
	
	boolean bool, bool2;
	StartingTestSessions startingTestSessions = new StartingTestSessions();
	// Checks the 16 bytes of padding at offset 16 of the command already in buffer.
	bool = startingTestSessions.testIntegrityZeroPadding (this.buffer,(short) 16,(short) 16);
	
	if (bool == false) {System.err.println ("Error: Error receiving packet startingTestSessions.");
			    return false;	}
	
	if (accept == 0) {
	    // Saves the request and its slots so the .rs file exists while the session runs.
	    dataRStoFile(); 
	    
	    // Only mode 1 has a handler; main sets mode to 1 for every connection.
	    switch (mode) {	
	    case 1:
		bool2=process_StreamPackets_Unauthenticated();
		if (bool2 == false) System.err.println ("Error: Error processing Stream Packets Unauthenticated.");
	break;
	}
	}
	else {Start_AckToBeSend dataSAs = new Start_AckToBeSend(accept);
	      dataSAs.sendSA(this.socketToCS);
	      System.out.println ("Start-Ack to Server on "+this.socketToCS);
	      System.out.println ();
	      System.err.println("Error: The StartingTestSession command was rejected.");
	      closeSocket(this.socketToCS);
	  }
	closeSocket(this.socketToCS);
	
	return true;
    }
    
    /**
     * Receives the test packets of one session and writes one 25-byte record per packet to a .owp
     * file behind a 16-byte header. It sends the Start-Ack, waits until shortly before the first
     * scheduled packet, then loops: receive a datagram, record it, poll the control socket for
     * Stop Sessions, and stop at the end of the listening window. After the window it waits up to
     * 48 h for Stop Sessions; lost control connections and refusals invalidate the results.
     */
    public boolean process_StreamPackets_Unauthenticated () {	
	int seqnoForFirstPacket;
	double timeOfFirstPacketSender, testTime;
	StreamPackets_UnauthenticatedReceiver streamPackets_UnauthenticatedReceiver;
	ErrorEstimate streamPackets_UnauthenticatedLastSync;
	long[] timeOfSentPackets;
	RandomAccessFile testResultsOWPfile;
	
	// Starts at the largest valid sequence number and is lowered to the smallest one received;
	// testStopSession compares it with the sender's next sequence number.
	seqnoForFirstPacket = this.dataRS.numberOfPackets - 1;
	timeOfFirstPacketSender = this.dataRS.startTime.timeInMillisecondsSince1970 ();
	testTime = 0;
	// Fixed receive error estimate bytes written into every record.
	streamPackets_UnauthenticatedLastSync = new ErrorEstimate((byte) 63,(byte) 0xFF);
	
	// Padding below 10 bytes gives a packet size of 10, any other padding is used as is; for
	// example padding 0 gives 10 and padding 30 gives 30.
	int packetSize = (this.dataRS.paddingLenght + 14) < 24 ? 10 : this.dataRS.paddingLenght;
	streamPackets_UnauthenticatedReceiver = new StreamPackets_UnauthenticatedReceiver (packetSize);
	Timestamp testTimestamp = new Timestamp (0.0,(short) 0);
	
	// The request's timeout in milliseconds; it is the loss threshold for receive timestamps and
	// the UDP read timeout.
	double timeout = this.dataRS.timeout.timeInMillisecondsSince1900 ();
	// Length of the listening window in milliseconds, derived from the request and its schedule
	// slots.
	double totalTimeToWait = totalTimeToWait (dataRS, arrayOfdataSSD);
	
	//Expected send time of each packet, going through the schedule slots cyclically
       	timeOfSentPackets = new long [this.dataRS.numberOfPackets]; 
	// j trails i by one, so packet 0 gets the start time and packet i adds the interval of slot
	// i-1, wrapping to slot 0 past the last one; with slots of 100 and 50 ms and start T this
	// gives T, T+100, T+150, T+250.
	for (int i=0, j=-1; i < this.dataRS.numberOfPackets; i++, j++) {
	    if (j > this.arrayOfdataSSD.length - 1) j = 0;
	    if (i!=0) timeOfSentPackets[i] = timeOfSentPackets[i-1] + (long) arrayOfdataSSD[j].slotParameter.timeInMillisecondsSince1900 ();
	    else timeOfSentPackets[0] = (long) timeOfFirstPacketSender;
	}
	
	try {
	    if (receiverTestResults.exists () == false) receiverTestResults.mkdir () ;
	    // Every file of a session is named by the hex encoding of its SID, which is how the Stop
	    // Sessions and Fetch Session handlers find it.
	    String sessionFilename = owampHexEncode(this.dataRS.sid);
	    File receiverTestResultsOWPfile = new File (receiverTestResults.getPath()+File.separator+sessionFilename+".owp");
	    
	    int success = 0;
	    // An existing .owp file is never overwritten; the Start-Ack then carries 1 and the test
	    // does not start.
	    if (receiverTestResultsOWPfile.exists () == true) {success = 1;
							       System.err.println("Error: The StartingTestSession command was rejected. The receiver results file "+sessionFilename+".owp already exits.");}
	    // The Start-Ack is sent here rather than by the caller so the existing-file check can set
	    // its value.
	    Start_AckToBeSend dataSAs = new Start_AckToBeSend((byte) success);
	    dataSAs.sendSA(this.socketToCS);
	    System.out.println ("Start-Ack to Server on "+this.socketToCS);
	    System.out.println ();
	    if (success != 0) return false;
	    
	    DatagramPacket datagramPackets = new DatagramPacket (streamPackets_UnauthenticatedReceiver.buffer,streamPackets_UnauthenticatedReceiver.buffer.length);
	    double delay, newTotalTimeToWait;
	    long currentTime;
	    
	    currentTime = (long) this.hiResTimer.milliTime ();
	    // With current time 10000 and first packet at 15000, delay is 4000 and the window grows by
	    // 1000 to cover inaccurate timestamps; a first packet less than 1 s away leaves both
	    // unchanged, and one already past gives a negative delay that waitTimeToWait raises to 1.
	    if (timeOfFirstPacketSender > (currentTime + 1000)) {
		delay = timeOfFirstPacketSender - currentTime - 1000;//Subtract 1 sec for de wrong values of the timestamps
		newTotalTimeToWait = totalTimeToWait + 1000; //Add 1 sec for de wrong values of the timestamps
	    }
	    else {delay = timeOfFirstPacketSender - currentTime;
		  newTotalTimeToWait = totalTimeToWait;
	      }
		
	    // During the delay the control socket is watched for Stop Sessions: 0 means the delay ran
	    // out and the test starts, 1 means Stop Sessions arrived and the session was ended there,
	    // -1 means an error.
	    switch (waitTimeToWait (delay)) {
	    case -1: return false;
	    case 0: break;
	    case 1: return true;
	    default: return false;
	    }
		
	    // The cast to long drops the fractional milliseconds of the start time.
	    double timeZero = (long) this.hiResTimer.milliTime ();
	    testResultsOWPfile = new RandomAccessFile (receiverTestResultsOWPfile , "rw" );
	    // The 16-byte header is the start time and the window length; processFetchSession reads
	    // both, and testStopSession later sets the window to 0 at offset 8.
	    testResultsOWPfile.writeDouble (timeZero);
	    testResultsOWPfile.writeDouble (newTotalTimeToWait);//For the process Fetch Session
	    
	    // Datagrams from any other address or port are ignored in the loop below.
	    InetSocketAddress inetSocketAddress = new InetSocketAddress(determineSeReAddress (this.dataRS.mbz_iPVN,this.dataRS.senderAddress),this.dataRS.senderPort);
	    
	    System.out.println ("Test packets from sender on "+inetSocketAddress.toString()+".");
	    System.out.println ();
	    
	    // A zero timeout becomes 1 ms so receive never blocks indefinitely and the loop keeps
	    // polling the control socket.
	    if ((int) timeout != 0) this.ds.setSoTimeout ((int) timeout);
	    else this.ds.setSoTimeout (1);
	    
	    Thread currentThread = Thread.currentThread();
	    // The priority is raised for the receive loop and set back to normal on every return path.
	    currentThread.setPriority (Thread.MAX_PRIORITY);
	    
	    while (true) {
		int receivedLength = -1;
		try { this.ds.receive (datagramPackets);
		      // The receive time is taken in microseconds right after the datagram arrives, before
		      // any parsing.
		      testTime = this.hiResTimer.microTime ();
		      if (datagramPackets.getSocketAddress().equals(inetSocketAddress) == true) {
			  streamPackets_UnauthenticatedReceiver.buffer = datagramPackets.getData();
			  receivedLength = datagramPackets.getLength ();
		      }
		}catch (IOException e) {}
		
		// A read timeout leaves receivedLength at -1, and a packet whose byte 13 is zero is not
		// recorded; both cases still go on to the Stop Sessions poll.
		if (receivedLength != -1 && (streamPackets_UnauthenticatedReceiver.buffer[13] & 255) != 0) {
		    //Process receiver's packet
		    //------------------------------
		    streamPackets_UnauthenticatedReceiver.create_Datagram_StreamPackets_Unauthenticated ();
		    
		    // Keeps the smallest sequence number seen so far.
		    seqnoForFirstPacket = streamPackets_UnauthenticatedReceiver.sequenceNumber < seqnoForFirstPacket ? streamPackets_UnauthenticatedReceiver.sequenceNumber : seqnoForFirstPacket;
		    
		    // These five writes are the first 14 bytes of a record: sequence number 4, send
		    // timestamp 8, send error 2.
		    testResultsOWPfile.writeInt (streamPackets_UnauthenticatedReceiver.sequenceNumber);//sequence number
		    testResultsOWPfile.writeInt (streamPackets_UnauthenticatedReceiver.timeStamp.integerPartOfSeconds);//send timestamp
		    testResultsOWPfile.writeInt (streamPackets_UnauthenticatedReceiver.timeStamp.fractionalPartOfSeconds);//send timestamp
		    testResultsOWPfile.writeByte (streamPackets_UnauthenticatedReceiver.errorEstimate.s_z_scale);//send error
		    testResultsOWPfile.writeByte (streamPackets_UnauthenticatedReceiver.errorEstimate.multiplier);//send error
		    
		    // The receive timestamp is zeroed when send and receive times differ by more than
		    // timeout either way, when the sequence number lies outside the schedule, or when the
		    // send time is later than the scheduled time plus timeout; for example with timeout
		    // 2000 ms, send time 1000 ms and receipt at 3500 ms, 1000+2000 < 3500 so it is zeroed.
		    if (streamPackets_UnauthenticatedReceiver.timeStamp.timeInMillisecondsSince1970 () + timeout < (testTime / 1000.0) || streamPackets_UnauthenticatedReceiver.timeStamp.timeInMillisecondsSince1970 () - timeout > (testTime / 1000.0)) testTimestamp.timestamp (0.0,(short) 0);
		    else if (streamPackets_UnauthenticatedReceiver.sequenceNumber < 0 || streamPackets_UnauthenticatedReceiver.sequenceNumber >= timeOfSentPackets.length) testTimestamp.timestamp (0.0,(short) 0);
		    else if (streamPackets_UnauthenticatedReceiver.timeStamp.timeInMillisecondsSince1970 () > (timeOfSentPackets[streamPackets_UnauthenticatedReceiver.sequenceNumber] + timeout)) testTimestamp.timestamp (0.0,(short) 0);
		    else testTimestamp.timestamp (testTime,(short) 2);
		    
		    // The remaining 11 bytes make a record 25 bytes long, matching testPacketRecordLength
		    // in testStopSession and processFetchSession.
		    testResultsOWPfile.writeInt (testTimestamp.integerPartOfSeconds);//receive timestamp
		    testResultsOWPfile.writeInt (testTimestamp.fractionalPartOfSeconds);//receive timestamp
		    testResultsOWPfile.writeByte (streamPackets_UnauthenticatedLastSync.s_z_scale);//receive error
		    testResultsOWPfile.writeByte (streamPackets_UnauthenticatedLastSync.multiplier);//receive error
		    testResultsOWPfile.writeByte (255);//ttl
		    //------------------------------  
		}
		
		//Testing the receiver's feedback packet (Stop Sessions)
		switch (testStopSession (streamPackets_UnauthenticatedReceiver.timeStamp.timeInMillisecondsSince1970 (), seqnoForFirstPacket, 1)) {
		case -1: testResultsOWPfile.close (); currentThread.setPriority (Thread.NORM_PRIORITY); return false;
		case 0:  break;
		case 1:  testResultsOWPfile.close (); currentThread.setPriority (Thread.NORM_PRIORITY); return true;
		default: testResultsOWPfile.close (); currentThread.setPriority (Thread.NORM_PRIORITY); return false;
		}
		
		// After losing the control connection one last Stop Sessions is awaited for
		// TIMEOUTTOWAIT*TIMEOUT; without it the results are deleted.
		if (isSocketConnected (this.socketToCS) == false) {
		    testResultsOWPfile.close ();
		    switch (testStopSession (streamPackets_UnauthenticatedReceiver.timeStamp.timeInMillisecondsSince1970 (), seqnoForFirstPacket, TIMEOUTTOWAIT*TIMEOUT)) {
		    case 1: currentThread.setPriority (Thread.NORM_PRIORITY); return true;
		    default: invalidateResults (false);
			System.err.println();
			System.err.println("Error: The socket connection to Server is no longer available. This session will be finished."); 
			currentThread.setPriority (Thread.NORM_PRIORITY);
			return false;
		    }
		}
		// The listening window is measured from timeZero, not from the scheduled start time.
		if ((timeZero + newTotalTimeToWait) <= (long) this.hiResTimer.milliTime ()) break;
	    }
	    
	    currentThread.setPriority (Thread.NORM_PRIORITY); 
	    System.out.println("End of totalTimeToWait.");
	    System.out.println();
	    testResultsOWPfile.close ();
	    this.ds.close();
	    // After the window a Stop Sessions is awaited for up to 48 h; a timeout deletes the
	    // results and refuses with a Stop Sessions of accept 1.
	    switch (testStopSession (streamPackets_UnauthenticatedReceiver.timeStamp.timeInMillisecondsSince1970 (), seqnoForFirstPacket, TWODAYSTIMEOUT)) {
	    case -1: return false;
	    case 0:  System.err.println ("Error: Timeout waiting for the Stop Session packet with the Session Description Record information.");
		invalidateResults (true); return false;
	    case 1:  closeSocket(this.socketToCS); return true;
	    }
	    return false;
	}catch (IOException e) { System.err.println(e);
				 this.ds.close();
				 closeSocket(this.socketToCS);
				 Thread currentThread = Thread.currentThread();
				 currentThread.setPriority (Thread.NORM_PRIORITY);
				 return false;
			 }
    }
    
    /**
     * Reads one Stop Sessions from the control socket within timeout and returns 0 if none
     * arrived, -1 on error or refusal, and 1 when the session was closed successfully. On success
     * the .owp file is trimmed and marked finished, the .sdr file is written from the received
     * record, an accepting Stop Sessions is sent back and both sockets are closed. startTime is
     * the send time of the last recorded packet and seqnoForFirstPacket the lowest received
     * sequence number.
     */
    public short testStopSession (double startTime, long seqnoForFirstPacket, int timeout) {
	File sessionDescriptionRecordFile;
	RandomAccessFile sessionDescriptionRecordRAfile, testResultsOWPfile;
	short success;
	
	success = this.dataSSr.receiveSS (this.socketToCS, timeout);
	double aux = hiResTimer.milliTime ();
	
	switch (success) {
	// -2 deletes the results without sending anything back; -1 also reports the refusal with a
	// Stop Sessions of accept 1.
	case -2: invalidateResults (false);
		 return -1;
	case -1: System.err.println("Error: Error receiving packet StopSession from Server in operation Stop Sessions.");
		 System.out.println ();
		 invalidateResults (true);
		 return -1;
	case 0: return 0;
	// A Stop Sessions with a nonzero accept value ends the session without results.
	case 1: if (this.dataSSr.accept == 0) break;
		 System.out.println ("StopSession from Server on "+this.socketToCS);
		 verifyAcceptValue(this.dataSSr.accept,"Server",this.socketToCS,"");
		 System.out.println ();
		 invalidateResults (false);
		 return -1;
	}
	System.out.println ("Stop Sessions from Server on "+this.socketToCS);
	System.out.println ();
	// Reads the Session Description Records that follow the Stop Sessions header; index 0 is the
	// only one used.
	this.arrayOfdataSDRr = this.dataSSr.receiveCompleteSS (this.socketToCS);
	if (this.arrayOfdataSDRr == null) {System.err.println ("Error: Error in StopSession operation from Server.");
				    System.err.println ();
				    invalidateResults (true);
				    return -1;
				}	
	// The sender's last sequence is nextSeqno-1; for example nextSeqno 100 with a lowest received
	// sequence of 120 gives 99 < 120, and the results are rejected.
	if ((this.arrayOfdataSDRr[0].nextSeqno - 1) < seqnoForFirstPacket) {
	    System.err.println ("Error: The OWAMP-Test sender's last sequence number is lower than any sequence number actually received");
	    System.err.println ();
	    invalidateResults (true);
	    return -1;
	    
	}	
	
	int testPacketRecordLength=25;
	try {
	    String sessionFilename = owampHexEncode (this.dataRS.sid);
	    testResultsOWPfile = new RandomAccessFile (receiverTestResults.getPath()+File.separator+sessionFilename+".owp" , "rw" );
	    
	    // When the last recorded packet's send time plus the timeout is not yet earlier than the
	    // time Stop Sessions was read, the final 25-byte record is cut from the file.
	    if ((startTime + this.dataRS.timeout.timeInMillisecondsSince1900 ()) >= aux) {
		testResultsOWPfile.seek (testResultsOWPfile.length() - testPacketRecordLength);
		testResultsOWPfile.setLength (testResultsOWPfile.length() - testPacketRecordLength);
	    }
	    
	    // Setting the window length at offset 8 to 0 makes processFetchSession see start + 0 -
	    // 1000 as already past, so the session counts as finished.
	    testResultsOWPfile.seek (8);
	    testResultsOWPfile.writeDouble (0);
	    testResultsOWPfile.close ();
	}catch (IOException e) { System.err.println (e);
				 System.err.println ();
				 invalidateResults (true);
				 return -1;}
		
	String sessionFilename = owampHexEncode(this.arrayOfdataSDRr[0].sid);
	// The .sdr name uses the SID of the received record, while the .owp name uses the SID of the
	// original request.
	sessionDescriptionRecordFile = new File (receiverTestResults.getPath()+File.separator+sessionFilename+".sdr");
	
	// An existing .sdr file is treated as an error, not overwritten.
	if (sessionDescriptionRecordFile.exists () == true) {System.err.println ("Error: The Session Description Record file already exists."); 
							     System.err.println (); 
							     this.invalidateResults (true);
							     return -1;}
	
	try {
	    sessionDescriptionRecordRAfile = new RandomAccessFile (sessionDescriptionRecordFile,"rw");
	    // Layout: next sequence number, number of skip ranges, then one begin and end pair of ints
	    // per range; processFetchSession reads it in the same order.
	    sessionDescriptionRecordRAfile.writeInt (this.arrayOfdataSDRr[0].nextSeqno);//next Seq No 
	    sessionDescriptionRecordRAfile.writeInt (this.arrayOfdataSDRr[0].numberOfSkipRanges);//number of skip ranges
	    for (int i=0; i<this.arrayOfdataSDRr[0].numberOfSkipRanges; i++) {
		sessionDescriptionRecordRAfile.writeInt (this.arrayOfdataSDRr[0].skipRangeDescriptions[i][0]);//begin skip range
		sessionDescriptionRecordRAfile.writeInt (this.arrayOfdataSDRr[0].skipRangeDescriptions[i][1]);//end skip range
	    }
	    sessionDescriptionRecordRAfile.close ();
	}catch (IOException e) { System.err.println (e);
				 System.err.println ();
				 this.invalidateResults (true);
				 return -1;}
		
	System.out.println ("Stop Session response to Server on "+this.socketToCS);
	System.out.println ();
		
	// The accepting reply is sent only after both files are complete.
	this.dataSSs = new StopSessionsToBeSend ((short) 0,0);
	dataSSs.sendSS (this.socketToCS);
	closeSocket (this.socketToCS);
	if (this.ds.isClosed() == false) this.ds.close ();
	    
	return 1;
    }
    
    /**
     * Deletes the .owp and .sdr files of the current request and closes both sockets; with bool1
     * true a Stop Sessions with accept 1 is sent first. The .rs file is left in place.
     */
    public void invalidateResults (boolean bool1) {
	System.err.println ("The results of this OWAMP-Test session will be invalidate.");
	System.err.println ();
	if (bool1 == true) {System.out.println ("StopSessions to Server on "+this.socketToCS);
			    System.out.println ();
			    this.dataSSs = new StopSessionsToBeSend ((short) 1,0);
			    dataSSs.sendSS (this.socketToCS);}
	
	closeSocket (this.socketToCS);
	
	String sessionFilename = owampHexEncode(this.dataRS.sid);
	File fileOWAMPTestResults = new File (receiverTestResults.getPath()+File.separator+sessionFilename+".owp");
	File fileOWAMPSessionDescriptionRecord = new File (receiverTestResults.getPath()+File.separator+sessionFilename+".sdr");
	
	if (fileOWAMPTestResults.exists () == true) fileOWAMPTestResults.delete ();
	if (fileOWAMPSessionDescriptionRecord.exists () == true) fileOWAMPSessionDescriptionRecord.delete ();
	if (this.ds.isClosed() == false) this.ds.close ();
    }
    
    /**
     * Serves one Fetch Session. It reads the rest of the 48-byte command, checks that results
     * exist and may be sent now, replies with a Fetch-Ack giving the count of records, then sends
     * skip ranges, padding, the selected 25-byte records and closing padding. A complete fetch
     * (begin 0, end -1) sends every record in file order; a range fetch sends records in
     * sequence-number order.
     */
    public boolean processFetchSession () {
	int receivePacket;
	
	// The command byte is already in buffer[0], so the remaining 47 bytes are read from offset 1;
	// any other count means a bad or unfinished packet.
	receivePacket = receivePacket (this.socketToCS, this.buffer, 1, 47);
	if (receivePacket == 47) {
	    boolean bool2;
	    int i, fileHeaderLength = 16, testPacketRecordLength = 25, nextSeqno=0, numberOfSkipRanges=0;
	    OwampTestPacketRecordToBeSend owampTestPacketRecordToBeSend;
	    
	    System.out.println ("Fetch Session from Server on "+this.socketToCS);
	    System.out.println ();
	    
	    FetchSessionReceiver fetchSession = new FetchSessionReceiver();
	    System.arraycopy (this.buffer,0,fetchSession.buffer,0,FetchSession.PACKET_LENGTH);
	    bool2 = fetchSession.receiveFS();
	    
	    if (bool2 == false) {System.err.println ("Error: Error in receiving FetchSession packet.\n");
				 closeSocket(this.socketToCS);
				 return false;}
	    
	    RandomAccessFile testResultsOWPfile = null, sessionDescriptionRecordRAfile = null;
	    try {
		String sessionFilename = owampHexEncode(fetchSession.sid);
		File fileOWAMPTestResults = new File (receiverTestResults.getPath()+File.separator+sessionFilename+".owp");
		File fileOWAMPSessionDescriptionRecord = new File (receiverTestResults.getPath()+File.separator+sessionFilename+".sdr");
		
		// Missing results are answered with a Fetch-Ack of 1; true is returned because the
		// exchange itself completed.
		if (fileOWAMPTestResults.exists () == false) {
		    new Fetch_AckToBeSend((byte) 1).sendFA (this.socketToCS);
		    System.out.println ("Fetch-Ack to Server on "+this.socketToCS);
		    System.err.println("\nError: The Receiver didn't accept the command Fetch-Session request.");
		    System.err.println("Error: There are no results for this session (The results file is missing).");
		    System.err.println();
		    closeSocket(this.socketToCS);
		    return true;}
		
		// endSeq -1 is accepted only together with beginSeq 0, i.e. as a request for everything.
		if (fetchSession.endSeq == -1 && fetchSession.beginSeq !=0) {
		    new Fetch_AckToBeSend((byte) 1).sendFA (this.socketToCS);
		    System.out.println ("Fetch-Ack to Server on "+this.socketToCS);
		    System.err.println ("\nError: The Receiver didn't accept the command Fetch-Session request (endSeq = -1 and beginSeq != 0).");
		    System.out.println ();
		    return false;
		}
		
		testResultsOWPfile = new RandomAccessFile(fileOWAMPTestResults, "r");
		double testStartTime,waitTime;
		
		// Reads the 16-byte header written when the test started; testStopSession sets the second
		// value to 0.
		testStartTime = testResultsOWPfile.readDouble ();
		waitTime = testResultsOWPfile.readDouble ();
		long filePoint = testResultsOWPfile.getFilePointer ();
		
		//The delta of 1 sec is to take in acount the wrong values of the timestamps.
		//A complete Fetch-Session (endSeq = -1) can't be answered while the test session is still running.
		if (fetchSession.endSeq == -1 && (testStartTime + waitTime - 1000) > this.hiResTimer.milliTime ()) {
		    new Fetch_AckToBeSend((byte) 1).sendFA (this.socketToCS);
		    System.out.println ("Fetch-Ack to Server on "+this.socketToCS);
		    System.err.println ("\nError: The Receiver didn't accept the command Fetch-Session request because");
		    System.err.println ("a complete Fetch-Session was requested before the end of the test session.");
		    System.err.println ("Possible cause of error: The systems are not syncronized.");
		    System.out.println();
		    testResultsOWPfile.close ();
		    closeSocket(this.socketToCS);
		    return true;
		}
		
		int numberOfRecords = 0, numberOfRecordsToBeSend = 0;
		int accept = 0, finished;
		// Example: a file of 1016 bytes holds (1016 - 16) / 25 = 40 records.
		numberOfRecords = (int) ((testResultsOWPfile.length() - fileHeaderLength) / testPacketRecordLength);
		
		// While the test is running, finished stays 0 and nextSeqno and the skip count stay 0.
		if ((testStartTime + waitTime - 1000) > this.hiResTimer.milliTime ()) finished = 0;
		else { int auxTime = 0;
		    //wait up to 2 minutes for the Session Description Records file
		    while (fileOWAMPSessionDescriptionRecord.exists()==false && auxTime < 120000) {
			auxTime = auxTime + 1000*10;
			try {sleep (1000*10);}catch (Exception ex) {}
		    }
		    if (fileOWAMPSessionDescriptionRecord.exists () == false) {
			new Fetch_AckToBeSend((byte) 1).sendFA (this.socketToCS);
			System.out.println ("Fetch-Ack to Server on "+this.socketToCS);
			System.err.println ("\nError: The Receiver didn't accept the command Fetch-Session request.");
			System.err.println ("Error: There are no results for this session (The Session Description Records file is missing).");
			System.out.println ();
			testResultsOWPfile.close ();
			closeSocket(this.socketToCS);
			return true;}
		    sessionDescriptionRecordRAfile = new RandomAccessFile (fileOWAMPSessionDescriptionRecord, "r");
		    finished = 1;
		}
		
		if (finished != 0) {
		    // These two ints are the start of the .sdr layout written by testStopSession.
		    nextSeqno = sessionDescriptionRecordRAfile.readInt ();//next Seq No 
		    numberOfSkipRanges = sessionDescriptionRecordRAfile.readInt ();//number of skip ranges
		}
		
		int start, end = fetchSession.endSeq, lastSeqno = 0;
		owampTestPacketRecordToBeSend = new OwampTestPacketRecordToBeSend();
		if (fetchSession.beginSeq == 0 && fetchSession.endSeq == -1) {
		    start = 0;
		    numberOfRecordsToBeSend = numberOfRecords;
		}
		else {
		    start = fetchSession.beginSeq;
		    //count the records between the begin and the end seq requested
		    for (i=0; i<numberOfRecords; i++) {
			owampTestPacketRecordToBeSend.sequenceNumber = testResultsOWPfile.readInt ();
			if (owampTestPacketRecordToBeSend.sequenceNumber >= start && owampTestPacketRecordToBeSend.sequenceNumber <= end) {
			    numberOfRecordsToBeSend++;
			    lastSeqno = owampTestPacketRecordToBeSend.sequenceNumber >= lastSeqno ? owampTestPacketRecordToBeSend.sequenceNumber : lastSeqno;
			}
			testResultsOWPfile.skipBytes (testPacketRecordLength - 4);
		    }
		}
		
		// The Fetch-Ack announces how many records follow, so the count must be known before any
		// record is sent.
		Fetch_AckToBeSend fetchAckToBeSend = new Fetch_AckToBeSend((byte) accept, (byte) finished, nextSeqno, numberOfSkipRanges, numberOfRecordsToBeSend);
		fetchAckToBeSend.sendFA (this.socketToCS);
		System.out.println ("Fetch-Ack to Server on "+this.socketToCS);
		System.out.println ();
		
		System.out.println ("OWAMP Test Session Data to the server on "+this.socketToCS);
		System.out.println ();
		
		Packets dataToBeSend = null;
		// Each skip range takes 8 bytes, its begin and end as ints.
		if (numberOfSkipRanges != 0) dataToBeSend = new Packets(numberOfSkipRanges*8);
		for (i=0; i<numberOfSkipRanges; i++) {
		    dataToBeSend.Int_To_Buffer (sessionDescriptionRecordRAfile.readInt (),i*8);
		    dataToBeSend.Int_To_Buffer (sessionDescriptionRecordRAfile.readInt (),4+i*8);
		}
		
		if (finished != 0 && fileOWAMPSessionDescriptionRecord.exists () == true) sessionDescriptionRecordRAfile.close ();
		
		if (numberOfSkipRanges != 0) { 
		    dataToBeSend.sendTCP (this.socketToCS,numberOfSkipRanges*8);
		    // An odd count of ranges gets one zero pair added, so the skip data is a multiple of
		    // 16 bytes; for example 3 ranges send 24 + 8 = 32 bytes.
		    if (numberOfSkipRanges % 2 == 1) {dataToBeSend.Int_To_Buffer (0,0);
						      dataToBeSend.Int_To_Buffer (0,4);
						      dataToBeSend.sendTCP (this.socketToCS,8);}
		}
		IntegrityZeroPaddingToBeSend integrityZeroPaddingToBeSend = new IntegrityZeroPaddingToBeSend(16);
		integrityZeroPaddingToBeSend.sendIZP (this.socketToCS);
		
		// For a range fetch each sequence number from start to lastSeqno triggers a full scan from
		// filePoint, so records are sent in sequence order; records 7, 5, 6 in the file with range
		// 5 to 7 go out as 5, 6, 7. If nothing matched, lastSeqno stays 0 and a start above 0
		// sends nothing.
		for (i=start; i<=lastSeqno; i++) {
		    testResultsOWPfile.seek (filePoint);
		    for (int j=0; j < numberOfRecords; j++) {
			owampTestPacketRecordToBeSend.sequenceNumber = testResultsOWPfile.readInt ();
			// With end = -1 this test is false for every record, so one pass sends all records in
			// file order.
			if ((owampTestPacketRecordToBeSend.sequenceNumber != i) && (end != -1)) {
			    testResultsOWPfile.skipBytes (testPacketRecordLength - 4);//skip records not between the begin and the end seq requested
			}
			else {
			    owampTestPacketRecordToBeSend.sendTimestamp.integerPartOfSeconds = testResultsOWPfile.readInt ();
			    owampTestPacketRecordToBeSend.sendTimestamp.fractionalPartOfSeconds = testResultsOWPfile.readInt ();
			    owampTestPacketRecordToBeSend.sendError.s_z_scale = testResultsOWPfile.readByte ();
			    owampTestPacketRecordToBeSend.sendError.multiplier = testResultsOWPfile.readByte ();
			    owampTestPacketRecordToBeSend.receiveTimestamp.integerPartOfSeconds = testResultsOWPfile.readInt ();
			    owampTestPacketRecordToBeSend.receiveTimestamp.fractionalPartOfSeconds = testResultsOWPfile.readInt ();
			    owampTestPacketRecordToBeSend.receiveError.s_z_scale = testResultsOWPfile.readByte ();
			    owampTestPacketRecordToBeSend.receiveError.multiplier = testResultsOWPfile.readByte ();
			    owampTestPacketRecordToBeSend.ttl = testResultsOWPfile.readByte ();
			    if (! owampTestPacketRecordToBeSend.sendOTPR (this.socketToCS)) throw new IOException ("Error: Error sending the packet records to the Server.");
			}
			// The pause of sleepVal ms follows every record examined, sent or skipped, to limit
			// CPU load.
			sleepTime (this.sleepVal);
		    }
		    // A complete fetch needs one pass only.
		    if (end == -1) break;
		}
		
		integrityZeroPaddingToBeSend.sendIZP (this.socketToCS);
		
		testResultsOWPfile.close ();
		// Only a complete fetch deletes the .owp, .sdr and .rs files, and only when -k was not
		// given.
		if (this.deleteFetchedResults == true && end == -1) {
		    fileOWAMPTestResults.delete ();
		    fileOWAMPSessionDescriptionRecord.delete ();
		    new File (receiverRSdir.getPath()+File.separator+sessionFilename+".rs").delete ();
		}
	    }catch (IOException e) { e.printStackTrace ();
				     try {if (testResultsOWPfile != null) testResultsOWPfile.close ();
					  if (sessionDescriptionRecordRAfile != null) sessionDescriptionRecordRAfile.close ();
				     }catch (IOException ce) {}
				     closeSocket(this.socketToCS);
				     return false;}
	    
	    closeSocket(this.socketToCS);
	    return true;
	}
	else {
	    System.err.println ("Error: The packet received in socket "+this.socketToCS+" is not a Fetch Session packet.\n");
	    if (receivePacket > 0) System.err.println ("Error: The packet received doesn't exits in the protocol.\n");
	    if (receivePacket == 0) System.err.println ("Error: Timeout to wait for the packet occurred.\n");
	    System.err.println ("This session will be finished.");
	    System.err.println ();
	    closeSocket (this.socketToCS);
	    return false;
	}
    }	    
    
    /**
     * Waits up to timeToWait for a Stop Sessions before a test starts. It returns 0 if none
     * arrived, -1 after an error, and 1 when one arrived; in both non-zero cases the session is
     * not started and both sockets are closed.
     */
    public short waitTimeToWait (double timeToWait) {
	short success;
	
	// A zero or negative wait, as when the first packet is already due, becomes 1.
	if (timeToWait<=0) timeToWait = 1;
	
	switch (success = dataSSr.receiveSS (this.socketToCS, timeToWait)) {
	case 0: return 0;
	// -1 falls through into the -2 case, printing both messages before closing.
	case -1: System.err.println ("Error: Error receiving packet StopSession from Server in operation Stop Sessions.");
	case -2: System.err.println("Error: This Session will not be started.\n");
		closeSocket (this.socketToCS );
		if (this.ds.isClosed() == false) this.ds.close ();
		return -1;
	default: System.out.println ("StopSession from Server on "+this.socketToCS);
		// A Stop Sessions with accept 0 is read in full so its records are consumed before the
		// connection closes.
		if (dataSSr.accept == 0 ) {this.arrayOfdataSDRr = this.dataSSr.receiveCompleteSS (this.socketToCS);
					   if (this.arrayOfdataSDRr == null) System.err.println ("Error: Error in StopSession operation from Server.");}    
		boolean bool1 = this.verifyAcceptValue(dataSSr.accept,"Server",this.socketToCS,"");
		// When verifyAcceptValue returns false a Stop Sessions with accept 0 is sent back before
		// closing.
		if (bool1 == false) { this.dataSSs = new StopSessionsToBeSend ((short) 0,0);
				      this.dataSSs.sendSS (this.socketToCS);}
		System.err.println("Error: This Session will not be started.");
		System.err.println ();
		closeSocket (this.socketToCS);
		if (this.ds.isClosed() == false) this.ds.close ();
		return 1;
	}
    }
    
    
    /**
     * Writes the request and its schedule slots to receiverDir/receiverRSdir/<hex SID>.rs,
     * creating both directories when missing and replacing an existing file; returns false if
     * writing fails.
     */
    public boolean dataRStoFile () {
	RandomAccessFile accessFile;
	
	try {
	    if (receiverRSdir.getParentFile().exists () == false) receiverRSdir.getParentFile().mkdir ();
	    if (receiverRSdir.exists () == false) receiverRSdir.mkdir () ;
	    String sessionFilename = owampHexEncode(dataRS.sid);
	    File fileRS = new File (receiverRSdir.getPath()+File.separator+sessionFilename+".rs");
	    
	    if (fileRS.exists () == true) fileRS.delete ();
	    
	    accessFile = new RandomAccessFile (fileRS, "rw" );
	    boolean success = saveRStoFile (dataRS,arrayOfdataSSD,accessFile);
	    
	    if (success == false) {accessFile.close();
				   return false;}
	    accessFile.close();
	}catch (IOException e) { System.err.println (e);
				 return false;}
	return true;
    }
    

    
    /**
     * Parses the options, prepares the result directories and the timer, then accepts control
     * connections forever. -? or -help as the only argument prints the usage and exits; no
     * arguments select the default port, a sleepVal of 10 ms and deletion of fetched results.
     */
    public static void main (String[] args) throws IOException {
	
	InetAddress address = null;
	int port = -1,sleepVal = -1;
	int[] portRange = null;
	boolean keepResults = false;
	String ntpServer = null;
	int updateInterval = -1;
	HiResTimer hiResTimer;
	
	if ((args.length == 1) && ((args[0].compareToIgnoreCase("-?") == 0) || (args[0].compareToIgnoreCase("-help") == 0))) {
	    System.out.println ("\nUsage: OWAMP_SessionReceiver [-options]\n");
	    System.out.println ("where options include:");
	    System.out.println ("\n   -a | -address                     \tThe local IP address to bind to. This address can be used on a multi-homed host");
	    System.out.println ("                                       \tfor a Session-Receiver that will only accept connection requests to one of its addresses."); 
	    System.out.println ("                                       \tIf not defined, it will by default accept connections on any/all local addresses.");
	    
	    System.out.println ("\n   -p | -port port                   \tThe TCP port number to be used in OWAMP-Control.");
	    
	    System.out.println ("\n   -r | -portRange [lowport,highport]\tThe UDP port range to be used in OWAMP-Test sessions."); 
	    System.out.println ("\n   -s | -sleepVal sleepVal           \tThe number of milliseconds to wait between packet record sending");
	    System.out.println ("                                       \tprocess on Fetch Sessions. This value is used to prevent overloading");
	    System.out.println ("                                       \tthe Session Receiver's machine CPU during Fetch Sessions.");
	    
	    System.out.println ("\n   -k | -keepResults                 \tIf defined the configuration and the results of the test session will be keeped,");
	    System.out.println ("                                       \tafter the processing of a Fetch-Session requesting all the results of that");
	    System.out.println ("                                       \ttest session. Otherwise the configuration and the results are deleted (Used by default).");
	    
	    System.out.println ("\n   -n | -ntpServer                   \tThe address of the NTP server to be used to get the time reference. If not defined,");
	    System.out.println ("                                       \tthe system time will be used to get the time reference.");
	    
	    System.out.println ("\n   -u | -updateInterval              \tThe value (in minutes) to be used for the time interval between two consecutives");
	    System.out.println ("                                       \tupdates of the time reference.");
	    
	    System.out.println ("\n   -? | -help                        \tPrints this help message.");
	    
	    System.exit (1);
	}
	
	if (args.length == 0) {
	    System.out.println ("\nDefault ports and sleepVal will be used.");
	    System.out.println ("\nThe configuration and results of each session will be deleted after the processing of a Fetch-Session requesting all the results of the session.");
	    port = DEFAULT_RECEIVER_PORT;
	    sleepVal = 10;
	    keepResults = false;
	}
	else {
	    try {
		// Scan input data
		int count = 0;
		int i;
		// Each option gets its own scan, and only its first occurrence is used; a missing value
		// throws inside the try and leads to the usage text.
		for (i=0; i<args.length; i++)
		    if ((args[i].compareToIgnoreCase("-a") == 0) || (args[i].compareToIgnoreCase("-address") == 0)) {
			try {
			    address = InetAddress.getByName(args[i+1]);
			    if (OWAMP_Base.isAnyLocalAddress(address) == false) {System.err.println ("Error: The OWAMP Session-Receiver's address read is not a valid local address ("+args[i+1]+").");
										 System.exit(1);}
			}catch (Exception ex) { System.err.println ("Error: The OWAMP Session-Receiver's address read is not a valid address ("+args[i+1]+").");
						System.exit(1);}
			// count adds 2 for every option with a value and 1 for -k; fewer counted tokens than
			// arguments means an unknown or repeated token, e.g. "-p 5000 -x" counts 2 of 3 and
			// prints the usage.
			count = count+2;
			break;
		    }
		
		for (i=0; i<args.length; i++)
		    if ((args[i].compareToIgnoreCase("-p") == 0) || (args[i].compareToIgnoreCase("-port") == 0)) {
			port = Integer.parseInt (args[i+1]);
			
			if (port < 0 || port>= 65536) {System.err.println ("Error: Receiver TCP port number out of range ("+port+").");
						       System.err.println ();
						       System.exit(1);}
			count = count+2;
			break;
		    }
		
		for (i=0; i<args.length; i++)
		    if ((args[i].compareToIgnoreCase("-r") == 0) || (args[i].compareToIgnoreCase("-portRange") == 0)) {
			int lowPort, highPort;
			// The value must look like "[low,high]": the first character is skipped, so
			// "[5000,5010]" gives 5000 and 5010.
			int endIndex = args[i+1].indexOf(",");
			lowPort = Integer.parseInt (args[i+1].substring (1,endIndex));
			highPort = Integer.parseInt (args[i+1].substring (endIndex+1,args[i+1].indexOf("]")));
			
			if (lowPort < 0 || lowPort >= 65536) {System.err.println ("Error: Lower range TCP port number out of range ("+lowPort+").");
							       System.err.println ();
							       System.exit(1);}
			
			if (highPort < 0 || highPort >= 65536) {System.err.println ("Error: Upper range TCP port number out of range ("+highPort+").");
								System.err.println ();
								System.exit(1);}
			
			// A range with equal bounds is allowed and gives a single port.
			if ((highPort - lowPort) < 0) {System.err.println ();
						       System.err.println ("Error: Upper port range should be greather than lower port range."); 
						       throw new IllegalArgumentException();}
			
			portRange = new int[2];
			portRange[0] = lowPort;
			portRange[1] = highPort;
			
			count = count+2;
			break;
		    }
		
		for (i=0; i<args.length; i++)
		    if ((args[i].compareToIgnoreCase("-s") == 0) || (args[i].compareToIgnoreCase("-sleepVal") == 0)) {
			sleepVal = Integer.parseInt (args[i+1]);
			
			if (sleepVal < 0) {System.err.println ("Error: The value of sleepVal can not be a negative number ("+sleepVal+")."); 
					   System.err.println ();
					   System.exit(1);}
			count = count+2;
			break;
		    }
		
		for (i=0; i<args.length; i++)
		    if ((args[i].compareToIgnoreCase("-k") == 0) || (args[i].compareToIgnoreCase("-keepResults") == 0)) {
			keepResults = true;
			count++;
			break;
		}
		
		for (i=0; i<args.length; i++)
		    if ((args[i].compareToIgnoreCase("-n") == 0) || (args[i].compareToIgnoreCase("-ntpServer") == 0)) {
			ntpServer = args[i+1]; 
			
			// A loopback address for the time server is rejected, as is a name that does not
			// resolve.
			try {if (InetAddress.getByName(ntpServer).isLoopbackAddress() == true) {System.err.println ("Error: The NTP server's address read is not a valid address ("+InetAddress.getByName(ntpServer)+").");
												System.exit(1);}
			}catch (Exception ex) { System.err.println ("Error: The NTP server's address read is not a valid address ("+ntpServer+").");
						System.exit(1);}
			
			count = count+2;
			break;
		    }
		
		for (i=0; i<args.length; i++)
		    if ((args[i].compareToIgnoreCase("-u") == 0) || (args[i].compareToIgnoreCase("-updateInterval") == 0)) {
			updateInterval = Integer.parseInt (args[i+1]);
			
			if (updateInterval < 0) {System.err.println ("Error: The value of updateInterval can not be a negative number ("+updateInterval+")."); 
						 System.err.println ();
						 System.exit(1);}
			count = count+2;
			break;
		    }
		
		// The usage text is printed and the program exits for any parse error, including a bad
		// number format.
		if ((count < args.length) || (address == null && port == -1 && portRange == null && sleepVal == -1 && keepResults == false && ntpServer == null && updateInterval == -1)) throw new IllegalArgumentException();
	    }catch (Exception ex) { System.err.println ("\nIllegalArgumentException in thread main: Usage: OWAMP_SessionReceiver [-options]\n");
				    System.err.println ("where options include:");
				    System.err.println ("\n   -a | -address                     \tThe local IP address to bind to. This address can be used on a multi-homed host");
				    System.err.println ("                                       \tfor a Session-Receiver that will only accept connection requests to one of its addresses."); 
				    System.err.println ("                                       \tIf not defined, it will by default accept connections on any/all local addresses.");
				    
				    System.err.println ("\n   -p | -port port                   \tThe TCP port number to be used in OWAMP-Control.");
				    
				    System.err.println ("\n   -r | -portRange [lowport,highport]\tThe UDP port range to be used in OWAMP-Test sessions."); 
				    System.err.println ("\n   -s | -sleepVal sleepVal           \tThe number of milliseconds to wait between packet record sending");
				    System.err.println ("                                       \tprocess on Fetch Sessions. This value is used to prevent overloading");
				    System.err.println ("                                       \tthe Session Receiver's machine CPU during Fetch Sessions.");
				    
				    System.err.println ("\n   -k | -keepResults                 \tIf defined the configuration and the results of the test session will be keeped, after");
				    System.err.println ("                                       \tthe processing of a Fetch-Session requesting all the results of that");
				    System.err.println ("                                       \ttest session. Otherwise the configuration and results are deleted (Used by default).");
				    
				    System.err.println ("\n   -n | -ntpServer                   \tThe address of the NTP server to be used to get the time reference. If not defined,");
				    System.err.println ("                                       \tthe system time will be used to get the time reference.");
				    
				    System.err.println ("\n   -u | -updateInterval              \tThe value (in minutes) to be used for the time interval between two consecutives");
				    System.err.println ("                                       \tupdates of the time reference.");
				    
				    System.err.println ("\n   -? | -help                        \tPrints this help message.");				
				    
				    System.exit (1);}
	    
	    // Options left unset after parsing get the same defaults as the no-argument case.
	    if (port == -1) {port = DEFAULT_RECEIVER_PORT;
			     System.out.println ("\nDefault port for OWAMP-Control will be used (28181).");}
	    if (portRange == null) {System.out.println ("\nDefault portRange for OWAMP-Test will be used.");}
	    if (sleepVal == -1) { sleepVal = 10;
				  System.out.println ("\nDefault sleepVal will be used ("+sleepVal+" ms).");}
	    if (keepResults == false) {System.out.println ("\nThe configuration and the results of each session will be deleted after the processing of a Fetch-Session requesting all the results of the session.");}
	    
	}
	
	System.out.println ("\nStarting on port "+port);
	System.out.println ();
	
	try {
	    // Create socket for incoming connections 
	    ServerSocket servSock = null;
	    // Without -a the server socket listens on all local addresses.
	    if (address == null) servSock = new ServerSocket(port);
	    else servSock = new ServerSocket (port,0,address);
	    
	    //Start HiResTimer
	    if(updateInterval==-1) hiResTimer = new HiResTimer(ntpServer);
	    else hiResTimer = new HiResTimer(ntpServer, updateInterval);
		
	    //Time in which Session_Receiver starts to run
	    double startTimeInMilisecForm = hiResTimer.milliTime();
	    Timestamp upTime =  new Timestamp (startTimeInMilisecForm, (short) 0x01);
	    
	    //clean receiver dir
	    if (receiverDir.exists() == true) {
		// Results from earlier runs are deleted at startup; a failed delete is only printed.
		try {deleteDir(receiverDir);
		}catch(IOException e) {e.printStackTrace ();}
	    }
	    receiverDir.mkdir();
	    receiverRSdir.mkdir();
	    receiverTestResults.mkdir () ;
	    
	    for (;;) {
		// accept blocks until a client connects; each connection gets its own thread sharing the
		// same port range, start time, options and timer.
		OWAMP_SessionReceiver co = new OWAMP_SessionReceiver(servSock.accept(), portRange, upTime, sleepVal, keepResults, hiResTimer);
		// Mode 1 selects the unauthenticated test handling in startingTestSessionsResponse.
		co.mode = 1;
		co.start();}
	}catch (SocketException e) { System.err.println (e); return;}
    }
}
