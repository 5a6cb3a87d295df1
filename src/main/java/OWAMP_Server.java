import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Random;

public class OWAMP_Server extends OWAMP_Base {
    private Socket socketToClient;
    private Socket [] arrayOfSocketToReceiver;	// kind of "object" that connect to remote sockets (one per request session accepted).
    
    OWAMP_Server(Socket socketToClient, Timestamp upTime, int  receiverTCPport, HiResTimer hiResTimer) {
        super();
        rand = new Random();
        
        //	Set socket to the ClientMachine.
        this.socketToClient=socketToClient;
        try {
            //set the timeout in milliseconds: (120000 milliseconds = 120 s = 2 minutes) if the value is 0, means there is no timeout.
            this.socketToClient.setSoTimeout(TIMEOUT);
        }
        catch (IOException ioe) {
            System.err.println(ioe);
        }

        //	set the generic buffer to have 112 bytes (maximum size possible needs to receive from client).
        buffer=new byte[DEFAULT_PACKET_LENGTH];

        //	the arrays start with one slot and grow each time a session is accepted.
        this.arrayOfSocketToReceiver= new Socket [1];
        this.arrayOfdataRS=new RequestSessionReceiver [1];			
        this.arrayOfdataSSD=new ScheduleSlotDescriptionsReceiver [1][];


        //	Set the start time of the Server.
        this.upTime=new Timestamp(upTime.integerPartOfSeconds, upTime.fractionalPartOfSeconds);
        this.receiverTCPport=receiverTCPport;
        this.hiResTimer = hiResTimer;
        
        this.dataSSr=new StopSessionsReceiver();
        try {
            this.serverSocket=new ServerSocket();
        }
        catch (IOException ioe) {
            System.err.println(ioe);
        }
    }

    //	Address of the Session-Receiver host.
    private InetAddress receiverInetAddress = null;

    //	identification of test session between sender and receiver.
    private byte [] sid=new byte[16];

    //	Operation mode used in the connection setup with the Session-Receivers.
    private int mode;

    //	its an array of all request sessions from the client.
    private RequestSessionReceiver [] arrayOfdataRS;
    //	number of requested and accepted sessions by a client.
    private short numRS;


    //	the array is needed because one RS can have several SSD's.
    private ScheduleSlotDescriptionsReceiver [][] arrayOfdataSSD;


    //	the Accept Session.
    private AcceptSessionReceiver dataASr=new AcceptSessionReceiver();


    //	the Starting Test Sessions.
    private StartingTestSessionsToBeSend dataSTS=new StartingTestSessionsToBeSend();


    //	the Starting Test Sessions acknowledge.
    private Start_AckReceiver dataSAr=new Start_AckReceiver();


    //	array of Session Description Records
    private SessionDescriptionRecordReceiver [] arrayOfdataSDRr;	//	from the client.
    private SessionDescriptionRecordToBeSend dataSDRs;				//	to receiver.


    //	directory name (and file name with RS accepted) where all RS send by the client will be stored.
    private static File serverRSdir = new File("serverRSdir");

    //	The TCP port used in OWAMP-Control with the Session-Receivers.
    private int receiverTCPport;



    /*		run()	-	isn't overridden.
    */
    public void run() {
        try {
            if(!connectionSetupResponse(mode, socketToClient, upTime)) {
                System.err.println("Error: Error in processing Connection Setup with client in socket "+socketToClient);
                closeSocket(socketToClient);
                return;
            }

            numRS=0;			//number of sessions accepted so far by the client.
            while(true) {

                //	finish the current connection if the Socket is not Connected.
                if(socketToClient.isClosed()) {
                    System.out.println("End of the current Session with Client's machine on "+socketToClient.toString());
                    System.out.println();
                    break;
                }

                //	Remove previous time set to the read() call. It shouldn't timeout here waiting for a Client's packet.
                socketToClient.setSoTimeout(0);
                int numberOfBytesRead=0;

                //	Receive the first byte of the next command.
                numberOfBytesRead=receivePacket(socketToClient, buffer, 0, 1);

                //	Restore the read timeout.
                socketToClient.setSoTimeout(TIMEOUT);

                if(numberOfBytesRead!=1) {
                    if(isSocketConnected(socketToClient)) System.err.println("Error: Error receiving Packet.");
                    else if (numRS == 0) System.out.println("End of the current Session with Client's machine on "+socketToClient.toString()+".\n");
                    else {
                        System.err.println("Error: The socket connection to Client on "+socketToClient+" is no longer available. All sessions will be finished.\n");
                        System.out.println("End of the current Session.\n");
                    }

                    if (numRS != 0) StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, true);
                    closeSocket(socketToClient);
                    return;
                }

                //	The first byte received is OK but the packet may not be correct, in this case behavior is unspecified by OWAMP-Control. Here the connection is dropped. 
                if(!processPacketReceived()) {
                    //	close all opened sockets and streams and return.
                    closeSocket(socketToClient);	//	Close current client socket.
                    for(int i=0; i<numRS; i++) {
                        closeSocket(arrayOfSocketToReceiver[i]);	//	close all already accepted client socket.
                    }
                    return;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally{
            closeSocket(socketToClient);
            for(int i=0; i<numRS; i++) {
                closeSocket(arrayOfSocketToReceiver[i]);	//	close all already accepted client socket.
            }

            //	Force the finalize call for this thread.
            System.runFinalization();
            //	Force a garbage collector call.
            System.gc();
        }
    }


    /* 
        Request Session - message from client.
        @return true if the request session was processed, false if an error ends the connection.
    */
    public boolean requestSessionResponse(short acceptValue) {	//acceptValue is the input accept value which the Server will return. But may be, alter because of errors.
        //		Receive RequestSession.
        System.out.println("Request Session from Client on "+socketToClient);
        System.out.println();

        arrayOfdataRS[numRS]=new RequestSessionReceiver();
        //	copy the request session's first part of datagram into the object's buffer.
        System.arraycopy(buffer, 0, arrayOfdataRS[numRS].buffer, 0, RequestSession.PACKET_LENGTH);

        //	the number of slots tells how many more descriptions to read and save in the object's buffer.
        int numberOfSlots = Packets.getIntFromByteArray(buffer,4);
        if(numberOfSlots<0 || numberOfSlots>RequestSessionReceiver.MAX_SLOTS_OR_PACKETS) {
            System.err.println("Error: Invalid number of schedule slots ("+(numberOfSlots & 0xFFFFFFFFL)+") in Request Session, from Client on "+socketToClient);
            StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS+1, true);
            return false;
        }
        this.arrayOfdataSSD[numRS]=new ScheduleSlotDescriptionsReceiver[numberOfSlots];

        if(!arrayOfdataRS[numRS].receiveCompleteRequestSession(this.arrayOfdataSSD[numRS], socketToClient)) {	//	this receives the entire RS from the client.
            System.err.println("Error: Error processing complete Request Session, from Client on "+socketToClient);

            StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS+1, true);

            return false;
        }

        //
        //***************************************************
        //	Require one of the two: Conf-Receiver/Conf-Sender.
        if((arrayOfdataRS[numRS].confSender==0) && (arrayOfdataRS[numRS].confReceiver==0)) {
        	System.err.println("Error: At least one of Conf-Sender and Conf-Receiver MUST be 1.");
            System.err.println();
			acceptValue=1;
			System.out.println("AcceptSession to client on "+socketToClient);
			System.out.println("The Server rejected the Request Session.");
            System.out.println();
			new AcceptSessionToBeSend(acceptValue, 0, this.sid).sendAS(socketToClient);
			return true;
        }
		if(arrayOfdataRS[numRS].confReceiver!=0) { //if I'm the receiver, I must generate the SID for this session.
			this.sid=generateSid();
			System.arraycopy(this.sid, 0, arrayOfdataRS[numRS].sid, 0, this.sid.length);	//set the sid on rs;
        }
        
        //
        //***************************************************
        //	Connects to the remote Receiver.
        
        //Find Recevier address from the arrayOfdataRS[numRS].mbz_iPVN and/or the arrayOfdataRS[numRS].receiverAddress.
        this.receiverInetAddress=determineSeReAddress(arrayOfdataRS[numRS].mbz_iPVN, arrayOfdataRS[numRS].receiverAddress);
        
        System.out.println("connectionSetupRequest to receiver "+receiverInetAddress);
        System.out.println();
        
        arrayOfSocketToReceiver[numRS]=connectionSetupRequest(this.mode, this.receiverInetAddress, this.receiverTCPport, TIMEOUT);	//Processes Connection Setup opened with Session Receiver.

        if(arrayOfSocketToReceiver[numRS]==null)  {	//It was not possible establish a connection to the Session Receiver. Reason: Receiver nonexistent.
            System.err.println("Error: The Session-Receiver specified doesn\'t exist.\n");
            System.err.println("Error: Error processing connection Setup");
            System.err.println();
            acceptValue=1;
            System.out.println("AcceptSession to client on "+socketToClient);
            System.out.println("\nThe Server rejected the Request Session.");
            System.out.println();
            new AcceptSessionToBeSend(acceptValue, 0, this.sid).sendAS(socketToClient);
            return true;
        }
        else {	//Begins processing request session to receiver.
            System.out.println("Request Session to Receiver "+(numRS+1)+" on "+arrayOfSocketToReceiver[numRS]);	//numRS+1 to begin counting from 1 instead of 0.
            System.out.println();

            //	Make the request session to the Session Receiver connected to.
            if(!requestSessionToReceiver(numRS)) {//close this connection setup.
                System.err.println("Error: Error processing Request Session to Session-Receiver on "+arrayOfSocketToReceiver[numRS]);
                acceptValue=1;		//will be acceptValue=1 (RS_Failure).
                closeSocket(arrayOfSocketToReceiver[numRS]);
            }
        }

        System.out.println("AcceptSession to client on "+socketToClient);
        System.out.println();
        new AcceptSessionToBeSend(acceptValue, arrayOfdataRS[numRS].receiverPort, arrayOfdataRS[numRS].sid).sendAS(socketToClient);		//send accept session back to the client.
        if (acceptValue!=0){	//the session rejected.
            closeSocket(arrayOfSocketToReceiver[numRS]);
            System.err.println("Error: The server rejected the requested session.");
			System.err.println();
			System.err.println("  Possible errors:");
			System.err.println();
			System.err.println("  i)   The Session-Receiver doesn\'t exist.");
			System.err.println("  ii)  An error occurred processing connection to Receiver.");
			System.err.println("  iii) The Session-Receiver has no free UDP port to process this test session because all\n       the UDP ports in the range specified when the Session-Receiver was started are binded.");
			System.err.println("  iv)  An error occurred processing Request Session with Receiver.");
			System.err.println("  v)   The receiver rejected the requested session.");
			System.err.println();
            return true;
        }
            numRS++;

            //	update the array of sockets with one more position for a socket for the connection to be established with the new session receiver.
            Socket [] tempArrayOfSocketToReceiver= new Socket [numRS+1];
            System.arraycopy(arrayOfSocketToReceiver, 0, tempArrayOfSocketToReceiver, 0, numRS);
            this.arrayOfSocketToReceiver=tempArrayOfSocketToReceiver;

            //	update the array of requesSession.
            RequestSessionReceiver [] tempArrayOfdataRS = new RequestSessionReceiver [numRS+1];
            System.arraycopy(this.arrayOfdataRS, 0, tempArrayOfdataRS, 0, numRS);
            this.arrayOfdataRS=tempArrayOfdataRS;

            // update the arrayOfdataSSD.
            ScheduleSlotDescriptionsReceiver [][] tempArrayOfdataSSD = new ScheduleSlotDescriptionsReceiver [numRS+1][];
            for(int i=0; i<numRS; i++) {
                tempArrayOfdataSSD[i]=new ScheduleSlotDescriptionsReceiver[this.arrayOfdataSSD[i].length];
                System.arraycopy(this.arrayOfdataSSD[i], 0, tempArrayOfdataSSD[i], 0, this.arrayOfdataSSD[i].length);
            }
            this.arrayOfdataSSD=tempArrayOfdataSSD;
            return true;
        
    }


    /* 
        Request Session - message to Session Receiver.
        The Server forwards the request session received from the client to the Session-Receiver.
        @return true if the request session was accepted by the Session-Receiver, false otherwise.
    */
    public boolean requestSessionToReceiver (int indexOfSocketToReceiver) {
        if(!isSocketConnected(arrayOfSocketToReceiver[indexOfSocketToReceiver])) {
            System.err.println("Error: You should connect to a Session-Receiver first, before trying this operation.");
            return false;
        }
        arrayOfdataRS[indexOfSocketToReceiver].sendTheCompleteRSreceived(arrayOfdataSSD[indexOfSocketToReceiver], arrayOfSocketToReceiver[indexOfSocketToReceiver]);

        //Accept Session receiving
        if(!this.dataASr.receiveAS(arrayOfSocketToReceiver[indexOfSocketToReceiver])) {
            System.err.println("Error: Error receiving packet AcceptSession in operation Request session from receiver on "+arrayOfSocketToReceiver[indexOfSocketToReceiver]);
            closeSocket(arrayOfSocketToReceiver[indexOfSocketToReceiver]);
            return false;
        }
        System.out.println("AcceptSession from receiver on "+arrayOfSocketToReceiver[indexOfSocketToReceiver]);
        System.out.println();
        
        boolean error = true;
        
        //Verify AcceptSession from receiver.
        switch(this.dataASr.accept) {
            case 0:
                error =  false;
                break;
            case 1:
                System.err.println("Error: Message from receiver - Failure, reason unspecified (catch-all).");
                break;
            case 2:
                System.err.println("Error: Message from receiver - Internal error.");
                break;
            case 3:
                System.err.println("Error: Message from receiver - Some aspect of request is not supported.");
                break;
            case 4:
                System.err.println("Error: Message from receiver - Cannot perform request due to permanent resource limitations.");
                break;
            case 5:
                System.err.println("Error: Message from receiver - Cannot perform request due to temporary resource limitations.");
                break;
            default:
                System.err.println("Error: The Server doesn\'t support the accept mode received from the receiver.");
                break;
                
        }
        if(error) {
            System.err.println();
            System.err.println("Request Session rejected by the receiver on "+arrayOfSocketToReceiver[indexOfSocketToReceiver]);
            closeSocket(arrayOfSocketToReceiver[indexOfSocketToReceiver]);
            return false;
        }
        
        switch (arrayOfdataRS[indexOfSocketToReceiver].confReceiver) {
            case 0:
                if (arrayOfdataRS[indexOfSocketToReceiver].confSender==1)
                    arrayOfdataRS[indexOfSocketToReceiver].senderPort = this.dataASr.port;
                break;
            default:	//Otherwise, the receiver must say what port is using.
                if (arrayOfdataRS[indexOfSocketToReceiver].confSender==0)
                    arrayOfdataRS[indexOfSocketToReceiver].receiverPort = this.dataASr.port;
                break;
        }
        
        return true;
    }



    /*	This procedure acts as a Session Sender, because the Server will receive the startingTestSession 
        packet from the client but will retransmit it to the receiver. 
        @param accept	- the accept value the Server answers with, unless an error changes it to 1.
        */
    public boolean startingTestSessionsResponse(byte accept) {	

        //createStartingTestSessionsFromClient object
        StartingTestSessionsReceiver dataWillBeReceived=new StartingTestSessionsReceiver();

        boolean validPacket = dataWillBeReceived.testIntegrityZeroPadding(this.buffer,(short) 16,(short)16);
        if(!validPacket) {
            System.err.println("Error: Error receiving packet startingTestSessions from client on "+socketToClient);
            
            StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, true);
            
            return false;
        }
        System.out.println("Starting Test Sessions from Client on "+socketToClient);
        System.out.println();

        //	There is no Session Receiver accepted (0 accepted sessions by the client).
        if(numRS<1) {
            System.err.println("Error: There is no sessions to start.");
            accept=1;
        }

        //	Send startingTestSession to receivers if the accept value is correct (accept==0).
        switch(accept) {
            case 0:

                System.out.println("Starting Test Sessions to Receivers.");
                System.out.println();

                for(int i=0; i<numRS; i++) {
                    if(!isSocketConnected(this.arrayOfSocketToReceiver[i])) {
                        System.err.println("Error: Error in Starting Test Session operation.");
                        System.err.println("Error: The socket connection to receiver "+(i+1)+" - "+this.arrayOfSocketToReceiver[i]+" - is closed.");
                        System.err.println("Error: All sessions requested so far will be finished.");
                        System.err.println();
                        accept=1;
                        break;
                    }

                    //	send the starting test sessions to all sessions accepted so far (or current sockets opened).
                    this.dataSTS.sendSTS(this.arrayOfSocketToReceiver[i]);

                    System.out.println("Start_Ack from Receiver "+(i+1)+" on "+this.arrayOfSocketToReceiver[i]);
                    System.out.println();

                    //	Get the Accept Value and verify if packet received is correct.
                    if(!this.dataSAr.receiveSA(this.arrayOfSocketToReceiver[i])) {
                        System.err.println("Error: Error in Starting Test Session operation.");
                        System.err.println("Error: Error receiving packet Control-Ack in operation Starting Test Session, from receiver "+(i+1)+": "+this.arrayOfSocketToReceiver[i]+".");
                        System.err.println("Error: All sessions requested so far will be finished.");
                        System.err.println();
                        accept=1;
                        break;
                    }

                    //	error control to see if Accept Value is correct.

                    boolean error = true;

                    switch(this.dataSAr.accept) {
                        case 0:
                            error=false;
                            break;
                        case 1:
                            System.err.println("Error: Message from receiver - Failure, reason unspecified (catch-all).");
                            break;
                        case 2:
                            System.err.println("Error: Message from receiver - Internal error.");
                            break;
                        case 3:
                            System.err.println("Error: Message from receiver - Some aspect of request is not supported.");
                            break;
                        case 4:
                            System.err.println("Error: Message from receiver - Cannot perform request due to permanent resource limitations.");
                            break;
                        case 5:
                            System.err.println("Error: Message from receiver - Cannot perform request due to temporary resource limitations.");
                            break;
                        default:
                            System.err.println("Error: The server doesn\'t support the accept mode received from the Session-Receiver.");
                            break;

                    }
                    if(error) {
                        System.err.println();
                        System.err.println("Error: Error in Starting Test Session operation.");
                        System.err.println("Error: The Session-Receiver "+(i+1)+" - "+this.arrayOfSocketToReceiver[i]+" - has rejected the Starting Test Session request.");
                        System.err.println("Error: All sessions requested so far will be finished.");
                        System.err.println();
                        accept=1;
                        break;
                    }

                }//for end of sending to socketToReceivers.

                //	Send to client Start_Ack.
                System.out.println("Start_Ack to Client on "+socketToClient);
                System.out.println();
                new Start_AckToBeSend(accept).sendSA(socketToClient);

                if(accept==1) {	//	Close all sockets connectiong to receiver; stop receiver receivePackets() from tcp and udp. 
                    System.err.println("Error: The Start-Sessions request was rejected.");
                    System.err.println("Error: All sessions requested so far will be finished.");
                    System.err.println();
                    System.err.println("  Possible errors:");
                    System.err.println();
                    System.err.println("  i)   A Session-Receiver doesn't exists.");
					System.err.println("  ii)  A failure occurred in processing Starting Test Sessions between the Server and a Receiver.");
					System.err.println("  iii) A Session-Receiver has rejected the Starting Test Session request.");
                    System.err.println("  iv)  A failure occurred receiving the Starting Test Sessions command from Client "+this.socketToClient);
                    System.err.println();
                    
                    StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, false);
                    break;	//	all sessions were stopped: nothing to save or to wait for.
                }

                //	initialize the start time of the startingSessions
                long startTime = (long) hiResTimer.milliTime();

                //	Determine first the TotalTimeToWait for all sessions accepted so far and get the max. between all sessions.
		double totalTimeToWaitSession=0;
                double totalTimeToWaitAllSessions=0;
                for(int i=0; i<numRS; i++) {
                    totalTimeToWaitSession=totalTimeToWait(this.arrayOfdataRS[i], this.arrayOfdataSSD[i], hiResTimer);
                    if(totalTimeToWaitAllSessions<totalTimeToWaitSession) totalTimeToWaitAllSessions=totalTimeToWaitSession;
                }
                
                //Transfert all data of RS to a file with a filename equal to the SID. This is needed for the FetchSession.
                arrayOfRStoFiles();
                
                //	wait for the Stop Sessions of the client or for the end of the total time to wait.
                if(!testStopSession(startTime, totalTimeToWaitAllSessions)) return false;
                break;

            case 1:
                System.out.println("Start_Ack to Client on "+socketToClient);
                System.out.println();
                new Start_AckToBeSend(accept).sendSA(socketToClient);
                System.err.println("Error: The server didn\'t accept the command Start-Sessions request from client on "+socketToClient);
                System.out.println();
                
                StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, false);

                break;
            default:
                System.out.println("Start_Ack to Client on "+socketToClient);
                System.out.println();
                new Start_AckToBeSend(accept).sendSA(socketToClient);
                System.err.println("Error: The accept value returned by the server is not valid.");
                
                StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, false);
                
                return false;        
        }

        return true;
    }




    /*	Wait for the Stop Sessions of the client, or until the total time to wait for all sessions has passed,
        and forward the Stop Sessions to the receivers. */

    public boolean testStopSession(long startTime, double maxTimeToWaitAllSessions) {
        
        int countRSfinished=0;
        double totalTimeToWait;
        totalTimeToWait=maxTimeToWaitAllSessions+240000.0;
        short tempShort=0;
        
        //	time to wait for a Stop Sessions from the client in each iteration.
        double sleepWaitTime=3000.0;
        while(true) {
            //	check whether the client has sent a Stop Sessions.
            tempShort=dataSSr.receiveSS(socketToClient, sleepWaitTime);
            
            //	the connection to the client was reset.
            if(tempShort==-2) {
                StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, false);
                System.err.println("All sessions will be finished.");
                System.err.println();
                return false;
            }
            
            //	error, or a Stop Sessions with an accept value other than 0.
            if((tempShort==-1) || ((tempShort==1) && (dataSSr.accept!=0)))  {
                if(tempShort==1) {
                    System.out.println("StopSession from Client on "+socketToClient);
                    verifyAcceptValue(dataSSr.accept,"Client", socketToClient, "");
                    
                    StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, false);
                }
                else {	//error.
                    
                    StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, true);
                }
                System.err.println("All sessions will be finished.");
                System.err.println();
                return false;
            }
            
            //regular stopSession - stopSession received - session finished normally.
            if(tempShort==1) {		
                //The server receives a stopSession from the client END of the session.
                System.out.println("StopSession from Client on "+socketToClient);
                System.out.println();

                this.arrayOfdataSDRr=new SessionDescriptionRecordReceiver [dataSSr.numberOfSessions];	//need to instantiate every time request a session a new array.

                //		Receive the complete StopSessions - start receiving all the SessionRecordDescription one for each session to stop at a time;
                this.arrayOfdataSDRr=dataSSr.receiveCompleteSS(socketToClient);
                if(this.arrayOfdataSDRr==null) {	//	means an error has occurred.
                    System.err.println("Error: Error in StopSession operation from Client.");
                    System.err.println("All sessions will be finished.");
                    System.err.println();
                    
                    StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, true);
                    
                    return false;
                }

                int indexSocket=0;	//index of the socket for the receiver associated to the sessionRecord.
                //	Create StopSessions Packet to send to receiver (not here).
                this.dataSSs=new StopSessionsToBeSend((short)0, 1);

                //	the number of sessions is kept because dataSSr is reused for the answers of the receivers.
                int numberOfSessions=dataSSr.numberOfSessions;

                //	Send StopSessions sessionRecord by sessionRecord to receivers (which have a sid equal than the received).
                for(int i=0; i<numberOfSessions; i++){
                    //Create SessionRecordDescription Packet to send to client (not here).
                    this.dataSDRs=new SessionDescriptionRecordToBeSend(arrayOfdataSDRr[i].sid, arrayOfdataSDRr[i].nextSeqno, arrayOfdataSDRr[i].numberOfSkipRanges, arrayOfdataSDRr[i].skipRangeDescriptions);
                    indexSocket=findSession(this.arrayOfdataSDRr[i].sid);
                    if(indexSocket==-1) {	//	no accepted session has this sid.
                        System.err.println("Error: Error in StopSession operation from Client (unknown session).");
                        System.err.println("All sessions will be finished.");
                        System.err.println();
                        
                        StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, true);
                        
                        return false;
                    }

                    //	Send it to the receiver of this session.
                    dataSSs.sendCompleteSS(this.dataSDRs,arrayOfSocketToReceiver[indexSocket]);
					System.out.println("StopSessions to Receiver "+(indexSocket+1)+" on "+arrayOfSocketToReceiver[indexSocket]);
                    System.out.println();

                    //	receive back the StopSessionToRec from receiver.
                    tempShort=dataSSr.receiveSS(arrayOfSocketToReceiver[indexSocket], TIMEOUT);

                    //	error to receive a stopSession from the receivers or receivers has closed the socket connection to Sender.
                    if(tempShort==-2) {
                        System.err.println("Error: The socket connections to Receiver "+(indexSocket+1)+" on "+arrayOfSocketToReceiver[indexSocket]+" was reset.");
                        
                        closeSocket(arrayOfSocketToReceiver[indexSocket]);
                        
                        StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, true);
                        
                        System.err.println("All sessions will be finished.");
                        System.err.println();
                        return false;
                    }

                    //	error control to see if Accept Value received is correct.

                    if(!(tempShort==1 && dataSSr.accept==0)) {
                        if(tempShort==1) verifyAcceptValue(dataSSr.accept, "Receiver", arrayOfSocketToReceiver[indexSocket],"");
                        System.err.println("Error: Error in StopSession operation with Receiver "+(indexSocket+1)+" on "+arrayOfSocketToReceiver[indexSocket]);
                        System.err.println("All sessions will be finished.");
                        System.err.println();

                        closeSocket(arrayOfSocketToReceiver[indexSocket]);
                        
                        StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, true);
                        
                        return false;
                    }
                    
                    System.out.println("StopSessions response from Receiver "+(indexSocket+1)+" on "+arrayOfSocketToReceiver[indexSocket]);
                    System.out.println();

                    closeSocket(arrayOfSocketToReceiver[indexSocket]);
                    countRSfinished++;
                }
                
                //	send the stopSession back to the client. The Accept-p bit is equal to 0 here.
                System.out.println("StopSessions response to Client on "+socketToClient);
                System.out.println();
                this.dataSSs=new StopSessionsToBeSend((short)0, 0);
                dataSSs.sendSS(socketToClient);

                //testing if ALL sessions were already finished
                if(countRSfinished==numRS){
                    System.out.println("End of all session between this Server and the Client on "+socketToClient);
                    System.out.println();
                    numRS=0;
                    return true;
                }
                
                //Since a session is finished, let's make the totalTimeToWaitAllSessions lower, if necessary.
                totalTimeToWait=0;
                //Find now the maximum totalTimeToWait from a session between all sessions receiving.
                for(int i=0; i<numRS; i++) {
                    if(!arrayOfSocketToReceiver[i].isClosed()) {
                    	double totalTimeToWaitSession=totalTimeToWait(this.arrayOfdataRS[i], this.arrayOfdataSSD[i], hiResTimer);
                        if(totalTimeToWait<totalTimeToWaitSession) {
                        	totalTimeToWait=totalTimeToWaitSession;
                        }
                    }
                }
                totalTimeToWait+=240000.0;
            }//regular stopSession
            
            //	test for error. connection to the client was reset.
            if(!isSocketConnected(socketToClient)) {
                System.err.println();
                System.err.println("Error: The socket connection to Client on "+socketToClient+" is no longer available. All sessions will be finished.");
                
                StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, false);
                
                return false;
            }

            //	test for error. test if receivers have closed connection.
            for(int i=0; i<numRS; i++) {
                if(!arrayOfSocketToReceiver[i].isClosed()) {
                    if(dataSSr.receiveSS(arrayOfSocketToReceiver[i], 1000.0)==-2) {
                        closeSocket(arrayOfSocketToReceiver[i]);
                        
                        StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, true);
                        
                        System.err.println("All sessions will be finished.");
                        System.err.println();
                        return false;
                    }
                }
            }
            
            //	Check whether the start time plus the total time to wait has passed.
            if(startTime+totalTimeToWait<=(long) hiResTimer.milliTime()) {
                System.out.println("TotalTimeToWait occurred");
                System.out.println("StopSession to Client on "+socketToClient);
                System.err.println("All sessions will be finished.");

                //	Send a stop session to the client and to all receivers still running.
                StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, true);

                return true;
            }
        }//while
    }//testStopSession



    /**********************************************************************************************
             	FETCH SESSION SPECIFIC METHODS
    **********************************************************************************************/

    public boolean processFetchSession() {

        FetchSessionReceiver dataFS=new FetchSessionReceiver();
        //instantiating dataFS has already initialized its buffer.

        //	copy the buffer that was read from client into dataFS buffer.
        System.arraycopy(buffer,0,dataFS.buffer,0,FetchSession.PACKET_LENGTH);

        //	testing the packet received.
        if(!dataFS.receiveFS()) {
            System.err.println("Error: Error in receiving FetchSession packet from Client on "+socketToClient);
            System.out.println("Fetch-Ack to Client on "+socketToClient);
            System.out.println();
            new Fetch_AckToBeSend((byte)1).sendFA(socketToClient);		//reject it
            System.err.println("Error: The Fetch Session command was rejected by the Server.");
            closeSocket(socketToClient);
            return false;
        }
        System.out.println("Fetch Session from Client on "+socketToClient);
        System.out.println();
        
        //	find the RS assigned to the sid received.
        ScheduleSlotDescriptions[] tempArrayOfdataSSD=dataRSfromFile(dataFS.sid);
        //check if the file for this sid exists. If so, initializes arrayOfdataRS[0] with the RS received, and return the SSD's.
        if(tempArrayOfdataSSD==null) {
            System.err.println("Error: This Session doesn't exist.");
            System.out.println("Fetch-Ack to Client on "+socketToClient);
            System.out.println();
            new Fetch_AckToBeSend((byte)1).sendFA(socketToClient);
            System.err.println("Error: The Fetch Session command was rejected by the Server.");
            System.err.println();
            closeSocket(socketToClient);
            return false;
        }

        //	connect to the receiver of the selected RS.
        {
            //Find Recevier address from the arrayOfdataRS[0].mbz_iPVN and/or the arrayOfdataRS[0].receiverAddress.
            this.receiverInetAddress=determineSeReAddress(arrayOfdataRS[0].mbz_iPVN, arrayOfdataRS[0].receiverAddress);
        }

        Socket socketToReceiver;		//	Connected to receiver which has the data of this SID.

        //		Start Control-Connection with receiver.
        System.out.println("connectionSetupRequest to receiver "+receiverInetAddress);
        System.out.println();
        socketToReceiver=connectionSetupRequest(this.mode, this.receiverInetAddress, this.receiverTCPport, TIMEOUT);//Does connect and connection setup with the receiver.

        if(socketToReceiver==null) {	//It was not possible establish a connection to the Session Receiver. Reason: Receiver nonexistent.
            System.err.println("Error: The Session-Receiver specified doesn\'t exist.\n");
            System.err.println("Error: Error processing connection Setup");	//close connections, and return false.
            System.err.println();
            System.out.println("Fetch-Ack to Client on "+socketToClient);
            System.out.println();
            new Fetch_AckToBeSend((byte)1).sendFA(socketToClient);
            System.err.println("Error: The Fetch Session command was rejected by the Server.");
            System.err.println();
            closeSocket(socketToClient);
            return false;
        }

        System.out.println("Fetch Session to Receiver on "+socketToReceiver);
        System.out.println();

        //	Send the Fetch Session Receiver to the receiver.
        dataFS.sendTCP(socketToReceiver, FetchSession.PACKET_LENGTH);

        System.out.println("Fetch-Ack from Receiver on "+socketToReceiver);
        System.out.println();
        //	Receive the Fetch-Ack(TCP) .
        Fetch_AckReceiver dataFAr=new Fetch_AckReceiver();
        if(!dataFAr.receiveFA(socketToReceiver)) {
            System.err.println("Error: Error in receiving the packet Fetch-Ack from receiver on "+socketToReceiver);
            System.err.println();
            closeSocket(socketToReceiver);
            dataFAr.buffer[0]=1;	//failure to finish fetchSession.
            dataFAr.accept=1;
        }

        System.out.println("Fetch-Ack to Client on "+socketToClient);
        System.out.println();
        //	Send to client the Fetch-Ack(TCP).
        dataFAr.sendTCP(socketToClient, Fetch_Ack.PACKET_LENGTH);

        //	Verify the accept value received from the receiver. If so, close tcp connections, and return.
        boolean error=true;
        switch(dataFAr.accept) {
            case 0:
                error=false;
                break;
            case 1:
                System.err.println("Error: Message from receiver - Failure, reason unspecified (catch-all).");
                break;
            case 2:
                System.err.println("Error: Message from receiver - Internal error.");
                break;
            case 3:
                System.err.println("Error: Message from receiver - Some aspect of request is not supported.");
                break;
            case 4:
                System.err.println("Error: Message from receiver - Cannot perform request due to permanent resource limitations.");
                break;
            case 5:
                System.err.println("Error: Message from receiver - Cannot perform request due to temporary resource limitations.");
                break;
            default:
                System.err.println("Error: The server doesn\'t support the accept mode received from the Session-Receiver.");
                break;
        }

        if(error) {	//the session rejected.
            System.err.println();
            closeSocket(socketToClient);	//close socket currently working on.
            closeSocket(socketToReceiver);	//close current socket to the receiver.
            System.err.println("The Fetch-Session request was rejected.");
			System.err.println();
            return false;
        }		//else continue...

        System.out.println("OWAMP-Test session data to Client on "+socketToClient);
        System.out.println();

        //	Send the complete Request Session to the Client
        arrayOfdataRS[0].sendTheCompleteRSreceived(tempArrayOfdataSSD, socketToClient);

        //
        //**************************************
        //	Receive the OWAMP-TestSessionData (SkipRanges + IZP + Records + IZP) and immediately send to the client.
        if(dataFAr.numSkipRanges!=0) {	//there is at least one skipRange.
            Packets  dataRecord=new Packets(8);

            for(int i=0; i<dataFAr.numSkipRanges; i++) {	//reads one skipRange per iteration
                if(receivePacket(socketToReceiver,dataRecord.buffer,0,8)==8) {
                    dataRecord.sendTCP(socketToClient,8);
                }
                else {
					closeSocket(socketToClient);	//close current socket to the client.
					closeSocket(socketToReceiver);	//close current socket to the receiver.
					System.err.println("Error: Error receiving the OWAMP-Test session data Skip Range descriptions in operation Fetch session.");
					System.err.println();
					return false;
                }
            }
            //	an odd number of skip ranges is followed by one more 8-byte block.
            if(dataFAr.numSkipRanges%2==1) {
                if(receivePacket(socketToReceiver,dataRecord.buffer,0,8)==8) {
                    dataRecord.sendTCP(socketToClient,8);
                }
                else {
					closeSocket(socketToClient);	//close current socket to the client.
					closeSocket(socketToReceiver);	//close current socket to the receiver.
					System.err.println("Error: Error receiving the OWAMP-Test session data Skip Range descriptions in operation Fetch session.");
					System.err.println();
					return false;
                }

            }
        }

        //	receive the IntegrityZeroPadding before the records.		
		IntegrityZeroPaddingReceiver dataReceive = new IntegrityZeroPaddingReceiver(16);
        if(!dataReceive.receiveIZP(socketToReceiver)) {
			closeSocket(socketToClient);	//close current socket to the client.
			closeSocket(socketToReceiver);	//close current socket to the receiver.
			System.err.println("Error: Error receiving the OWAMP-Test session data IntegrityZeroPadding in operation Fetch session.");
			System.err.println();
			return false;
        }
        dataReceive.sendTCP(socketToClient,IntegrityZeroPadding.PACKET_LENGTH);

        OwampTestPacketRecordReceiver dataPacketRecord=new OwampTestPacketRecordReceiver();
        //now depending on the number of records, must read from the input stream ONLY the expected number of bytes.
        for(int i=0; i<dataFAr.numRecords; i++) {
            if(!dataPacketRecord.receivePR(socketToReceiver)){
                System.err.println("Error: Error receiving packet PacketRecord "+(i+1)+" in operation Fetch session.");
                System.err.println();
                closeSocket(socketToClient);
                closeSocket(socketToReceiver);
                return false;
            }
            dataPacketRecord.sendTCP(socketToClient, OwampTestPacketRecord.PACKET_LENGTH);		//fixed size,no "IF" is needed here
        }
        //	Receive IntegrityZeroPadding at the end of the Data descriptions.
	    if(!dataReceive.receiveIZP(socketToReceiver)) {
			closeSocket(socketToClient);	//close current socket to the client.
			closeSocket(socketToReceiver);	//close current socket to the receiver.
			System.err.println("Error: Error receiving the OWAMP-Test session data IntegrityZeroPadding in operation Fetch session.");
			System.err.println();
			return false;
        }
        dataReceive.sendTCP(socketToClient,IntegrityZeroPadding.PACKET_LENGTH);
        
        //	Finish the test session.
        closeSocket(socketToClient);
        closeSocket(socketToReceiver);
        return true;

    }

    /********************************
    *** 	Auxiliary methods		*****
    ********************************/

    /*	Process Packet received from client when waiting for a command such as Request Session, Start_Session e Stop_Sessions.
        
        return true if the command was processed, otherwise, a error to process occurred.
        */
    public boolean processPacketReceived() {
        int numberOfBytesRead=-1;

        switch((buffer[0]&0xFF)) {
            case 1 :	//Request-Session
                numberOfBytesRead=receivePacket(socketToClient,buffer,1,111);
                if(numberOfBytesRead==111) {
                    if(!requestSessionResponse((short)0)) {
                        System.err.println("Error: Error in Request-Session operation.");
                        System.err.println();
                        return false;
                    }
                    else return true;
                }
                System.err.println("Error: The packet received in socket "+socketToClient+" is not a Request-Session packet.\n");
                break;
            case 2 :	//Starting Test Sessions
                numberOfBytesRead=receivePacket(socketToClient,buffer,1,31);
                if(numberOfBytesRead==31) {
                    if(!startingTestSessionsResponse((byte)0)) {
                        System.err.println("Error: Error in Starting Test Sessions operation.");
                        System.err.println();
                        return false;
                    }
                    else return true;
                }
                System.err.println("Error: The packet received in socket "+socketToClient+" is not a Starting Test Sessions packet.\n");
                break;
            case 3 :		//Stop Sessions
                numberOfBytesRead=receivePacket(socketToClient,buffer,1,15);
                if(numberOfBytesRead==15) {//copy the whole packet, including the first byte
                    System.arraycopy(buffer,0,dataSSr.buffer,0,StopSessions.PACKET_LENGTH);
					
                    dataSSr.create_Datagram_StopSessions();
                    
                    System.out.println("Stop Session from Client on "+socketToClient);
                    System.err.println("Error: A Stop Session was received before Starting Test session command.");
                    System.err.println("All sessions requested so far will be finished.");
                    System.err.println();
                    
                    if(dataSSr.accept!=1)
                        StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, true);
                    else
                        StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, false);
                    
                    closeSocket(socketToClient);
                    return true;
                }
                System.err.println("Error: The packet received in socket "+socketToClient+" is not a Stop Session packet.\n");
                break;
            case 4 :		//Fetch-Session
                //	is read 47 in the fetchSession because has already been read 1 before.
                numberOfBytesRead=receivePacket(socketToClient, this.buffer, 1, 47);
                if(numberOfBytesRead==47)	{	//this packet is processed only once. Fetch is correct
                    return processFetchSession();
                }
                System.err.println("Error: The packet received in socket "+socketToClient+" is not a Fetch-Session packet.\n");
                break;
            default :
                System.err.println("Error: The packet received doesn't exits in the protocol.");
                break;
            }

            if(numberOfBytesRead>0) 
                System.err.println("Error: The packet received doesn't exits in the protocol.\n");

            if(numberOfBytesRead==0) 
                System.err.println("Error: Timeout to wait for the packet occurred.\n");

            System.err.println("All sessions requested so far will be finished.");
            System.err.println();
            
            StopSessions.stopAllSessions(socketToClient, arrayOfSocketToReceiver, numRS, true);
            
            return false;
        }




        /*	Find the session index to the socket of the receiver where the sid belongs.
        
            @return index of the socket to a receiver */

        public int findSession(byte [] sid) {
            int indexSocket=-1;
            //	compare if current sid is the same as the one identifying the sessions previously accepted. If so, findSession the index to the respective socket in *receiver[].
            for (int i=0; i<this.numRS; i++) {
                if(java.util.Arrays.equals(sid, arrayOfdataRS[i].sid)) {
                    indexSocket=i;
                    break;	//we don't need to search more, because a sid can not be accepted by more than one session.
                }
            }
            return indexSocket;
        }


        //	Saves all RS received so far this Server and that are not finished.
        public boolean arrayOfRStoFiles() {
            
            try{
                if(!serverRSdir.exists()) serverRSdir.mkdir();
                
                for(int i=0; i<numRS; i++) {
                    if(!arrayOfSocketToReceiver[i].isClosed()) {
                        File f = new File(serverRSdir.getPath()+File.separator+owampHexEncode(arrayOfdataRS[i].sid)+".rs");
                        if(f.exists()) f.delete();
                        RandomAccessFile dataRS=new RandomAccessFile(f, "rw");
                        if (!saveRStoFile(arrayOfdataRS[i], arrayOfdataSSD[i], dataRS)) {
                            dataRS.close();
							return false;
						}
                        dataRS.close();
                    }
                }
                return true;
            }
            catch (IOException ioe) {
                System.err.println(ioe);
            }
            return false;
        }


        //	Initialize the arrayOfdataRS[0] with the dataRS from the file saved on this Server.
        public ScheduleSlotDescriptions[] dataRSfromFile(byte [] sid) {
            if(!serverRSdir.exists()) return null;
            RandomAccessFile dataRS=null;
            ScheduleSlotDescriptions[] tempArrayOfdataSSD=null;
            
            String sidAsHex=owampHexEncode(sid);

            File f = new File(serverRSdir.getPath()+File.separator+sidAsHex+".rs");
            if(!f.exists()) {
                System.err.println("Error: There is no Sessions to Fetch (the Server\'s file of RS doesn\'t exits).");
                return null;
            }

            try {
                dataRS=new RandomAccessFile(f, "r");
                arrayOfdataRS[0]=new RequestSessionReceiver();

                if((tempArrayOfdataSSD=readRSfromFile(arrayOfdataRS[0], dataRS)) == null) {
                    dataRS.close();
                    return null;
                }

                dataRS.close();
            }
            catch (IOException ioe) {
                System.err.println(ioe);
                return null;
            }
            finally{
                try{
                    dataRS.close();
                }
                catch(IOException ioe) {
                    System.err.println(ioe);
                }
            }
            return tempArrayOfdataSSD;
        }



        /*************************************
        ******	 main		*****************
        *************************************/
        public static void main(String[] arg) throws IOException {

            InetAddress lclInetAddress = null;	//Local InetAddress associated to "lclSocket".
            int  numberOfPort=-1;
            int  receiverTCPport=-1;
            String ntpHost = null;
            int minutesInterval = -1;

            if(arg.length==1 && (arg[0].compareToIgnoreCase("-?")==0 || arg[0].compareToIgnoreCase("-help")==0)) {
                System.out.println("\nUsage: OWAMP_Server [-options]\n");
                System.out.println("where options include:");
                System.out.println("\n   -a | -address             \tThe local IP address to bind to. This address can be used on a multi-homed host");
                System.out.println("                               \tfor a Server that will only accept connection requests to one of its addresses.");
                System.out.println("                               \tIf not defined, it will by default accept connections on any/all local addresses.");
                System.out.println("\n   -p | -port port           \tThe TCP port number to be used in OWAMP-Control.");
                System.out.println("\n   -r | -receiverTCPport port\tTCP port number to be used in OWAMP-Control with all OWAMP Session-Receivers.");
                System.out.println("\n   -n | -ntpServer           \tThe address of the NTP server to be used to get the time reference. If not defined,");
                System.out.println("                               \tthe system time will be used to get the time reference.");
                System.out.println("\n   -u | -updateInterval      \tThe value (in minutes) to be used for the time interval between two consecutives");
                System.out.println("                               \tupdates of the time reference.");
                System.out.println("\n   -? | -help                \tPrints this help message.");
                System.exit(1);
            }

            if(arg.length==0) {
                System.out.println("\nDefault port will be used on OWAMP-Control to this Server (22368).");
                System.out.println("\nDefault port will be used on OWAMP-Control between this Server and all OWAMP Session-Receivers (28181).");
                numberOfPort=DEFAULT_SEVER_PORT;
                receiverTCPport=DEFAULT_RECEIVER_PORT;
            }
            else {
                try {		
                    int iPar = 0;
                    int typedOptions = 0;	//Number of possible options typed in the command line.
                    
                    //############################################################################################################
                    //	Verify if the local address to bind to on this machine was typed in the command line and if so, read it.    
                    for(iPar=0; iPar<arg.length; iPar+=2) {
                        if(arg[iPar].compareToIgnoreCase("-a")==0 || arg[iPar].compareToIgnoreCase("-address")==0) {
                            try {
                                lclInetAddress=InetAddress.getByName(arg[iPar+1]);
                                if(!OWAMP_Base.isAnyLocalAddress(lclInetAddress)) {		//To be valid, it has to be a local address of this host.
                                    System.err.println("Error: The OWAMP server\'s address read is not a valid local address ("+arg[iPar+1]+").");
                                    System.exit(1);
                                }
                            }
                            catch (Exception e) {
                                System.err.println("Error: The OWAMP server\'s address read is not a valid address ("+arg[iPar+1]+").");
                                System.exit(1);
                            }
                            //	if we reach here means a correct IP address was already typed, so increment typedOptions variable.
                            typedOptions++;
                            break;
                        }
                    }
                    
                    //############################################################################################################
                    //	Verify if the OWAMP-Control port was typed in the command line and if so, read it.
                    for(iPar=0; iPar<arg.length; iPar+=2) {
                        if(arg[iPar].compareToIgnoreCase("-p")==0 || arg[iPar].compareToIgnoreCase("-port")==0)
                        {
                            numberOfPort=Integer.parseInt(arg[iPar+1]);
                            if(!(numberOfPort>=0 && numberOfPort<65536)) {
                                System.err.println("Error: Server TCP port number out of range ("+numberOfPort+").");
                                System.err.println();
                                System.exit(1);
                            }
                            //	if we reach here means a correct OWAMP-Control port was already typed, so increment typedOptions.
                            typedOptions++;
                            break;
                        }
                    }
                    
                    //############################################################################################################
                    //	Verify if OWAMP-Control port for the Session-Receiver was typed in the command line and if so, read it.
                    for(iPar=0; iPar<arg.length; iPar+=2) {
                        if(arg[iPar].compareToIgnoreCase("-r")==0 || arg[iPar].compareToIgnoreCase("-receiverTCPport")==0)
                        {
                            receiverTCPport=Integer.parseInt(arg[iPar+1]);
                            if(!(receiverTCPport>=0 && receiverTCPport<65536)) {
                                System.err.println("Error: Receiver TCP port number out of range ("+receiverTCPport+").");
                                System.err.println();
                                System.exit(1);
                            }
                            //	if we reach here means a correct TCP port was already typed, so increment typedOptions.
                            typedOptions++;
                            break;
                        }
                    }
                    
                    //############################################################################################################
                    //	Verify if NTP server was typed and if so, read it.
                    for(iPar=0; iPar<arg.length; iPar+=2) {
                        if(arg[iPar].compareToIgnoreCase("-n")==0 || arg[iPar].compareToIgnoreCase("-ntpServer")==0) {
                            ntpHost=arg[iPar+1];
                            try {
                                if((InetAddress.getByName(ntpHost)).isLoopbackAddress()) {
                                    System.err.println("Error: The NTP server\'s address read is not a valid address ("+InetAddress.getByName(ntpHost)+").");
                                    System.exit(1);
                                }
                            }
                            catch (Exception e) {
                                System.err.println("Error: The NTP server\'s address read is not a valid address ("+ntpHost+").");
                                System.exit(1);
                            }
                            //	if we reach here means a correct IP address was already typed, so increment typedOptions variable.
                            typedOptions++;
                            break;
                        }
                    }
                    //############################################################################################################
                    //	Verify if NTP updateInterval time value was typed and if so, read it.
                    for(iPar=0; iPar<arg.length; iPar+=2) {
                        if(arg[iPar].compareToIgnoreCase("-u")==0 || arg[iPar].compareToIgnoreCase("-updateInterval")==0)
                        {
                            minutesInterval=Integer.parseInt(arg[iPar+1]);
                            if(minutesInterval<0) {
                                System.err.println("Error: The value of updateInterval can not be a negative number ("+minutesInterval+").");
                                System.err.println();
                                System.exit(1);
                            }
                            //	if we reach here means a correct update interval was already typed, so increment typedOptions variable.
                            typedOptions++;
                            break;
                        }
                    }				
                    //############################################################################################################
                    
                    //	every option typed must have been recognized.
                    if(typedOptions<(double)arg.length/2 || (lclInetAddress==null && numberOfPort==-1 && receiverTCPport==-1 && ntpHost==null && minutesInterval==-1)) throw new IllegalArgumentException();
                    if(numberOfPort==-1) {
                        System.out.println("\nDefault port will be used on OWAMP-Control to this Server (22368).");
                        numberOfPort=DEFAULT_SEVER_PORT;
                    }
                    
                    if(receiverTCPport==-1) {
                        System.out.println("\nDefault port will be used on OWAMP-Control between this Server and all OWAMP Session-Receivers (28181).");
                        receiverTCPport=DEFAULT_RECEIVER_PORT;
                    }
                    else System.out.println("\nTCP port "+receiverTCPport+" will be used on OWAMP-Control between this Server and all OWAMP Session-Receivers.");
                }
                catch (Exception badParameters) {	//If the options read from the command line are not correct, usage message is shown and system exits.
                    System.err.println("\nIllegalArgumentException in thread main: Usage: OWAMP_Server [-options]\n");
                    System.err.println("where options include:");
                    System.err.println("\n   -a | -address             \tThe local IP address to bind to. This address can be used on a multi-homed host");
                    System.err.println("                               \tfor a Server that will only accept connection requests to one of its addresses.");
                    System.err.println("                               \tIf not defined, it will by default accept connections on any/all local addresses.");
                    System.err.println("\n   -p | -port port           \tThe TCP port number to be used in OWAMP-Control.");
                    System.err.println("\n   -r | -receiverTCPport port\tTCP port number to be used in OWAMP-Control with all OWAMP Session-Receivers.");
                    System.err.println("\n   -n | -ntpServer           \tThe address of the NTP server to be used to get the time reference. If not defined,");
                    System.err.println("                               \tthe system time will be used to get the time reference.");
                    System.err.println("\n   -u | -updateInterval      \tThe value (in minutes) to be used for the time interval between two consecutives");
                    System.err.println("                               \tupdates of the time reference.");
                    System.err.println("\n   -? | -help                \tPrints this help message.");
                    System.exit(1);
                }
            }

            System.out.println("\nStarting on port "+numberOfPort);
            System.out.println();

            //	Initialize and bind a socket into a receiving listening socket with the port specified.
            ServerSocket lclSocket=null;
            
            try {
                if(lclInetAddress==null) lclSocket=new ServerSocket(numberOfPort);
                else lclSocket=new ServerSocket(numberOfPort, 0, lclInetAddress);
                
                //Initialize the HiResTimer class
                HiResTimer hiResTimer = null;

                if(minutesInterval == -1)
                	hiResTimer = new HiResTimer(ntpHost);
                else
                	hiResTimer = new HiResTimer(ntpHost, minutesInterval);
                	
                //	the start time of the Server.
                Timestamp startTime=new Timestamp(hiResTimer.milliTime(), (short)1);

                if(serverRSdir.exists()) {
                    try	{
                        deleteDir(serverRSdir);
                    }	catch (IOException e) {
						e.printStackTrace();
					}
                }
                serverRSdir.mkdir();

                //	Begin receiving incoming client's requests and make as many threads as clients requests are received.
                while(true) {
                    //	Accept a request and create new thread specifying the socket to receive client requests.
                    OWAMP_Server owampServer = new OWAMP_Server(lclSocket.accept(), startTime, receiverTCPport, hiResTimer);
                    owampServer.mode=1;
                    owampServer.start();
                }
            }
            catch (SocketException se) {
                System.err.println(se);
            }
        }

}
