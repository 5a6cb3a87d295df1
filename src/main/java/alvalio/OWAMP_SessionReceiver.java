package alvalio;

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

/**
 * This class represents a OWAMP Session-Receiver, which responds to commands
 * from a OWAMP Control-Client to setup testing sessions using the OWAMP
 * protocol.
 * 
 */
public class OWAMP_SessionReceiver extends OWAMP_SessionTerminal {

    /**
     * Timeout to start, in milliseconds (10 minutes)
     */
    static final int TIMEOUTTOSTART = 600000;

    /**
     * Timeout to wait, in milliseconds
     */
    static final int TIMEOUTTOWAIT = 1;

    /**
     * Two days, in milliseconds
     */
    static final int TWODAYSTIMEOUT = 172800000;

    /**
     * Instantiates a new OWAMP_SessionReceiver with the socket passed.
     * 
     * @param socket Communication socket that should be used for communication
     * with the Control-Client
     * @param portRange The UDP port range to be used in OWAMP-Test sessions
     * @param upTime The start time of the "OWAMP server"
     * @param sleepVal The number of milliseconds to wait between packet record
     * sending process on Fetch Sessions
     * @param keepResults True, if the configuration and results of the test
     * session should be kept after the session is fetched
     * @param hiResTimer The high resolution timer used to syncronize all the
     * test
     */

    OWAMP_SessionReceiver(Socket socket, int[] portRange, Timestamp upTime,
                          int sleepVal, boolean keepResults, HiResTimer hiResTimer) {
      super(portRange);
      try {
        socketToCS = socket;
        socketToCS.setSoTimeout(TIMEOUT);
      }
      catch (IOException ex) {
        System.err.println(ex);
      }

      dataRS = null; // to check for errors
      dataSSr = new StopSessionsReceiver();
      buffer = new byte[112];
      this.upTime = new Timestamp(upTime.integerPartOfSeconds,
                                  upTime.fractionalPartOfSeconds);

      this.sleepVal = sleepVal;
      deleteFetchedResults = !keepResults;

      element = "Server";

      this.hiResTimer = hiResTimer;

      try {
        serverSocket = new ServerSocket();
      }
      catch (IOException e) {
        System.err.println(e);
      }
    }

    /**
     * Instanciates a new OWAMP_SessionReceiver with default value (null).
     */
    OWAMP_SessionReceiver() {
      super(null);

      element = "Server";

      try {
        serverSocket = new ServerSocket();
      }
      catch (IOException e) {
        System.err.println(e);
      }
    }

    /**
     * The directory used by the OWAMP Session-Receiver
     */
    private static File receiverDir = new File("receiverDir");

    /**
     * The directory used to put the RS received to this Session-Receiver
     */
    private static File receiverRSdir = new File("receiverDir" + File.separator +
                                                 "receiverRSdir");

    /**
     * The directory used to put the results of the test executed by this
     * Session-Receiver
     */
    private static File receiverTestResults = new File("receiverDir" +
        File.separator + "receiverTestResults");

    /**
     * The number of milliseconds to wait between packet record sending process
     * on Fetch Sessions
     */
    private int sleepVal;

    /**
     * True, if the results of the test session should be deleted after this
     * session is fetched
     */
    private boolean deleteFetchedResults = false;

    /**
     * The Session Description Records processed by a test session
     */
    private SessionDescriptionRecordReceiver[] arrayOfdataSDRr;

    /**
     * Method run, which contains the main execution flow of the Session
     * Terminal. It maintains the control connection to the Control-Client
     * during each session: it waits for messages in order to execute the
     * protocol exchanges.
     */
    public void run() {

      try {

        if (!connectionSetupResponse(mode, socketToCS, upTime)) {
          System.err.println("Error: Error in processing Connection " +
                             "Setup with Server in socket " + socketToCS);
          closeSocket(socketToCS);
          return;
        }

        int readn = 0;

        do { // from Request Session until Stop Sessions

          if (socketToCS.isClosed()) {
            System.out.println("End of the current Session.");
            System.out.println();

            if (ds != null && ds.isClosed() == false)
              ds.close();
            return;
          }

          /* for communication between the Control-Client and the Server and
                 * for receiver in accept session
           */
          socketToCS.setSoTimeout(0);

          readn = receivePacket(socketToCS, buffer, 0, 1);

          socketToCS.setSoTimeout(TIMEOUT);

          if (readn != 1) {
            if (isSocketConnected(socketToCS))
              System.err.println("Error: Error receiving Packet.");
            else {
              System.err.println("Error: The socket connection to Server " +
                                 "on " + socketToCS +
                                 " is no longer available. All sessions " +
                                 "will be finished.\n");

              System.out.println("End of the current Session.\n");
            }

            closeSocket(socketToCS);
            if (ds != null && ds.isClosed() == false)
              ds.close();
            return;
          }

        }
        while (processPacketReceived());

        System.err.println("Error: Error in processing packet received");

        if (ds != null && ds.isClosed() == false)
          ds.close();

        closeSocket(socketToCS);

      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
      finally {
        try {
          socketToCS.close();

          if (ds != null && ds.isClosed() == false)
            ds.close();
        }
        catch (IOException ex1) {
          // nothing to do
        }

        System.runFinalization();
        System.gc();
      }
    }

    /**
     * Method that implements the Request Session operation from the
     * Session-Receiver point of view. It sends a AcceptSession message to the
     * server (Control-Client).
     * @param accept
     *               <li>0 == OK              </li>
     * 			<li>1 == Fails          </li>
     *
     * @return false if some error occurred, true otherwise
     */

    public boolean requestSessionResponse(byte accept) {

      if (dataRS != null) { // (already received a RS from this control-client
        int numberOfScheduleSlots = Packets.getIntFromByteArray(buffer,
            4);
        if (numberOfScheduleSlots >= 0 && numberOfScheduleSlots <= RequestSessionReceiver.MAX_SLOTS_OR_PACKETS) {
          ScheduleSlotDescriptionsReceiver[] arrayOfdataSSDAux = new
              ScheduleSlotDescriptionsReceiver[numberOfScheduleSlots];
          new RequestSessionReceiver().
              receiveCompleteRequestSession(arrayOfdataSSDAux, socketToCS);
        }

        // reject the second Request-Session
        AcceptSessionToBeSend dataAS = new AcceptSessionToBeSend( (short) 1,
            0,new byte[16]);

        dataAS.sendAS(socketToCS);
        System.out.println("Accept Session to Server on " + socketToCS);

        System.err.println("Error: A second RS was received in the same " +
                           "socket from Server.");
        System.out.println();
        return false;
      }

      dataRS = new RequestSessionReceiver();
      System.arraycopy(buffer, 0, dataRS.buffer, 0, 112);

      int numberOfScheduleSlots = Packets.getIntFromByteArray(buffer, 4);
      if (numberOfScheduleSlots < 0 || numberOfScheduleSlots > RequestSessionReceiver.MAX_SLOTS_OR_PACKETS) {
        System.err.println("Error: Invalid number of schedule slots in Request Session, from Server.");
        closeSocket(socketToCS);
        return false;
      }
      arrayOfdataSSD = new ScheduleSlotDescriptionsReceiver[numberOfScheduleSlots];

      if (!dataRS.receiveCompleteRequestSession(arrayOfdataSSD, socketToCS) ||
          dataRS.numberOfPackets < 0 || dataRS.numberOfPackets > RequestSessionReceiver.MAX_SLOTS_OR_PACKETS) {
        System.err.println("Error: Error processing complete Request Session, from Server.");
        closeSocket(socketToCS);
        return false;
      }

      /* Verify UDP free port only when this is a receiver session (not for
             * fetch session)*/
      try {
        /* If the Request-Session received is a receiver mode only session,
                 *  the behaviour will be:
                 *  1) If a range of UDP port has been defined at the Session-Receiver
                 *  initialization, it will try to use one of the UDP ports of the
                 *  range, sending an accept value different of OK (0) if necessary.
                 *  2) If a range of UDP port has not been defined, it will get a free
                 *  UDP port, sending an accept value equal to OK (0).
         */
        if (dataRS.confReceiver == 1 && dataRS.confSender == 0) {
          if (portRange != null) { // verify in the range of port
            int i = 0;
            for (i = portRange[0];
                 i <= portRange[1]; i++) {
              try {
                ds = new DatagramSocket(i);
              }
              catch (Exception e) {
                continue;
              }
              break;
            }
            if (i > portRange[1]) { //Major than upper range
              System.err.println("Error: The Session-Receiver has no free " +
                                 "UDP port to process this test session.");
              System.err.println("Error: All the UDP ports in the range " +
                                 "specified when the Session-Receiver was " +
                                 "started are binded.");
              System.err.println();
              accept = 1;
              ds = new DatagramSocket(); // get a random port
            }
          }
          else
            ds = new DatagramSocket(); // get a random port
        }

        /* If the Request-Session received is a sender mode only session or a
                 * sender-receiver session, the UDP port that the Session-Sender
                 * told in the Request-Session in the "receiverPort" field is used.
                 * If this UDP port is already binded to another process, the
                 * Session-Receiver rejects the Request-Session.
         */
        else
          ds = new DatagramSocket(dataRS.receiverPort);

      }
      catch (IOException ex) {
        System.err.println(ex);

        accept = 1;

        AcceptSessionToBeSend dataAS = new AcceptSessionToBeSend( accept,
            0,dataRS.sid);

        dataAS.sendAS(socketToCS);
        System.out.println("Accept Session to Server on " + socketToCS);

        System.out.println();
        System.err.println("Error: The Session-Receiver rejected the " +
                           "Request-Session.");
        System.err.println();

        closeSocket(socketToCS);

        return false;
      }

      AcceptSessionToBeSend dataAS = new AcceptSessionToBeSend( accept,
          ds.getLocalPort(),dataRS.sid);

      dataAS.sendAS(socketToCS);
      System.out.println("Accept Session to Server on " + socketToCS);

      System.out.println();

      if (accept == 1) {
        System.err.println("Error: The Session-Receiver rejected the " +
                           "Request-Session.");
        System.err.println();

        closeSocket(socketToCS);
      }

      return true;
    }

    /**
     * Method that implements the Request Session operation from the OWAMP
     * Session-Receiver point of view. It sends a Start_Ack message to the
     * Control-Client. This operation is a step in a "negotiation". If the
     * Session-Receiver do not accept the session afterwards it receives a
     * error or some thing like this, the session should be paralized and the
     * Session-Sender informed about this.
     *
     * @param accept
     *               <li>0 == OK              </li>
     *        <li>1 == Failure         </li>
     *
     * @return false if some error occurred, true otherwise
     */
    public boolean startingTestSessionsResponse(byte accept) {
      if (dataRS == null) {
        System.err.println("Error: A StartingTestSession command was " +
                           "received before a RequestSession command.");
        System.err.println(
            "Error: This session will be terminated.");

        Start_AckToBeSend dataSA = new Start_AckToBeSend( (byte) 1);
        dataSA.sendSA(socketToCS);

        System.out.println("Start-Ack to Server on " + socketToCS);
        System.out.println();

        closeSocket(socketToCS);

        return false;
      }

      // receive and process startingTestSessions
      StartingTestSessions dataSTSr = new StartingTestSessions();

      // buffer could be verified, test integrity zero padding
      if (!dataSTSr.testIntegrityZeroPadding(buffer, (short) 16,
          (short) 16)) {
        System.err.println("Error: Error receiving packet startingTestSessions.");
        return false;
      }

      if (accept == 0) { // check if any element should reject

        dataRStoFile(); // Add the RS establish lately

        switch (mode) {
          case 1:
            if (!process_StreamPackets_Unauthenticated()) {
              System.err.println(
                  "Error: Error processing Stream Packets Unauthenticated.");
            }
            break;
          default:
            break;
        }

      }
      else {
        Start_AckToBeSend dataSA = new Start_AckToBeSend(accept);
        dataSA.sendSA(socketToCS);
        System.out.println("Start-Ack to Server on " + socketToCS);
        System.out.println();
        System.err.println("Error: The StartingTestSession command was rejected.");
        closeSocket(socketToCS);
      }

      closeSocket(socketToCS);
      return true;
    }

    /**
     * Method to save the indispensable info of the dataRS in a file.
     * @return boolean. True, if the dataRS was received add sucessfully to a
     *   file, false otherwise.
     */

    public boolean dataRStoFile() {

      try {

        if (!receiverRSdir.getParentFile().exists())
          receiverRSdir.getParentFile().mkdir();
        if (!receiverRSdir.exists())
          receiverRSdir.mkdir();

        File outputFileName = new File(receiverRSdir.getPath() +
                                       File.separator +
                                       owampHexEncode(dataRS.sid) + ".rs");

        if (outputFileName.exists()) { // delete old one
          outputFileName.delete();
        }

        RandomAccessFile saveFile = new RandomAccessFile(outputFileName, "rw");

        if (!saveRStoFile(dataRS, arrayOfdataSSD, saveFile)) {
          saveFile.close();
          return false;
        }
        else {
          saveFile.close();
          return true;
        }

      }
      catch (IOException ex) {
        System.err.println(ex);
        return false;
      }
    }

    /**
     * Method to receive and process the stream of packets unauthenticated.
     *
     * @return boolean. True, if the operation "StreamPackets_Unauthenticated"
     *   was processed successfully, false otherwise.
     */
    public boolean process_StreamPackets_Unauthenticated() {
      int readn = 0;
      int lowerSequenceNumber = dataRS.numberOfPackets - 1;

      double startTime = dataRS.startTime.timeInMillisecondsSince1970();

      double receivetime = 0.0;
      double timeOut = 0.0;

      // TODO should be a parameter (not possible to know with NTP)
      byte s_z_scale = (byte) 0x3f;
      byte multiplier = (byte) 0xff;

      // TODO shoul be a Parameter
      ErrorEstimate receiverError = new ErrorEstimate(s_z_scale, multiplier);

      /* Set the receiverPaddingLenght to a value less or equal to
      * senderPaddingLenght. If it is equal to the senderPaddingLenght, the
      * performance of the reception of the test packets will be lower.
       */
      int packetPaddingLenght = (dataRS.paddingLenght + 14 < 24) ?
          10 : dataRS.paddingLenght;

      StreamPackets_UnauthenticatedReceiver dataSPU = new
          StreamPackets_UnauthenticatedReceiver(packetPaddingLenght);

      // allocate memory for receiveT here and not in loop
      Timestamp receiveT = new Timestamp(0.0, (short) 0);

      timeOut = dataRS.timeout.timeInMillisecondsSince1900();

      double totalTimeToWait = totalTimeToWait(dataRS, arrayOfdataSSD);
      // milliseconds

      long[] sendScheduledTime = new long[dataRS.numberOfPackets];
      int i = 0;
      int indexOfSSD = -1;
      while (i < dataRS.numberOfPackets) {

        if (indexOfSSD > arrayOfdataSSD.length - 1) {
          indexOfSSD = 0; // start over the schedule slots
        }

        if (i != 0) {
          sendScheduledTime[i] = sendScheduledTime[i - 1] +
              (long) arrayOfdataSSD[indexOfSSD].slotParameter.
              timeInMillisecondsSince1900();
        }
        else {
          sendScheduledTime[i] = (long) startTime;
        }
        i++;
        indexOfSSD++;
      }

      RandomAccessFile saveFile = null;
      try {
        if (!receiverTestResults.exists())
          // IF !receiver test results
          receiverTestResults.mkdir();

        String strSid = owampHexEncode(dataRS.sid);

        File outputFileName = new File(receiverTestResults.getPath() +
                                       File.separator + strSid + ".owp");
        byte accept = (byte) 0;

        if (outputFileName.exists()) {
          accept = (byte) 1;
          System.err.println(
              "Error: The StartingTestSession command was rejected. The receiver results file " +
              strSid + ".owp already exits.");
        }

        Start_AckToBeSend dataSA = new Start_AckToBeSend(accept);

        dataSA.sendSA(socketToCS);
        System.out.println("Start-Ack to Server on " + socketToCS);
        System.out.println();

        if (accept != 0) {
          return false;
        }

        DatagramPacket incoming = new DatagramPacket(dataSPU.buffer,
            dataSPU.buffer.length);
        long actualTime = (long) hiResTimer.milliTime();

        // check this wait , if < 0 wait immediately
        double timeToWait = (startTime > actualTime + 1000L) ?
            startTime - actualTime - 1000.0 : startTime - actualTime;
        totalTimeToWait = (startTime > actualTime + 1000L) ?
            totalTimeToWait + 1000.0 : totalTimeToWait;

        switch (waitTimeToWait(timeToWait)) {
          case -1:
            return false;

          case 1:
            return true;

          case 0:

            // Initializes the time to the actual local time
            startTime = (long) hiResTimer.milliTime();

            saveFile = new RandomAccessFile(outputFileName,
                "rw");

            saveFile.writeDouble(startTime);
            saveFile.writeDouble(totalTimeToWait);

            // TODO implement measurement Window

            InetSocketAddress senderAddress = new InetSocketAddress(
                determineSeReAddress(dataRS.mbz_iPVN, dataRS.senderAddress),
                dataRS.senderPort);

            System.out.println("Test packets from sender on " +
                               senderAddress.toString() + ".");
            System.out.println();

            // receiving with timeout
            ds.setSoTimeout( (int) timeOut != 0 ? (int) timeOut : 1);

            currentThread().setPriority(MAX_PRIORITY);

            while (true) {

              readn = -1;

              try {
                ds.receive(incoming);
                // mark the receive time
                receivetime = hiResTimer.microTime();

                if (incoming.getSocketAddress().equals(senderAddress)) {
                  // not to be trusted a priori
                  dataSPU.buffer = incoming.getData();
                  readn = incoming.getLength();
                }

              }
              catch (IOException ex) {
                // nothing to do here (timeout)
              }

              // byte 13 of the test packet must be non-zero
              if (readn != -1 && (dataSPU.buffer[13] & 0xff) != 0) {
                dataSPU.create_Datagram_StreamPackets_Unauthenticated();

                // check if the sequence is lower
                lowerSequenceNumber = (dataSPU.sequenceNumber <
                                       lowerSequenceNumber) ?
                    dataSPU.sequenceNumber : lowerSequenceNumber;

                saveFile.writeInt(dataSPU.sequenceNumber); // STnum
                saveFile.writeInt(dataSPU.timeStamp.integerPartOfSeconds);
                saveFile.writeInt(dataSPU.timeStamp.fractionalPartOfSeconds);

                saveFile.writeByte(dataSPU.errorEstimate.s_z_scale);
                saveFile.writeByte(dataSPU.errorEstimate.multiplier);

                if ( (dataSPU.timeStamp.
                      timeInMillisecondsSince1970() + timeOut <
                      receivetime / 1000) ||
                    (dataSPU.timeStamp.timeInMillisecondsSince1970() -
                     timeOut > receivetime / 1000)) {

                  receiveT.timestamp(0.0, (short) 0);

                }
                else { // check if the test packet has no scheduled time or was received too late

                  if (dataSPU.sequenceNumber < 0 ||
                      dataSPU.sequenceNumber >= sendScheduledTime.length ||
                      dataSPU.timeStamp.timeInMillisecondsSince1970() >
                      sendScheduledTime[dataSPU.sequenceNumber] + timeOut) {
                    receiveT.timestamp(0.0, (short) 0);
                  }
                  else {
                    receiveT.timestamp(receivetime, (short) 2);
                  }

                }

                saveFile.writeInt(receiveT.integerPartOfSeconds);
                saveFile.writeInt(receiveT.fractionalPartOfSeconds);

                saveFile.writeByte(receiverError.s_z_scale);
                saveFile.writeByte(receiverError.multiplier);
                saveFile.writeByte(255);

              }

              switch (testStopSession(dataSPU.timeStamp.
                                      timeInMillisecondsSince1970(),
                                      lowerSequenceNumber,
                                      1)) {
                case -1: // some error occured
                  saveFile.close();
                  currentThread().setPriority(NORM_PRIORITY);
                  return false;

                case 0: // stop Session not received yet
              // assures totalTimetoWait not exceeded
                  if (!isSocketConnected(socketToCS)) {
                    saveFile.close();

                    switch (testStopSession(dataSPU.timeStamp.
                                            timeInMillisecondsSince1970(),
                                            lowerSequenceNumber,
                                            120000)) {
                      case 1:
                        currentThread().setPriority(NORM_PRIORITY);
                        return true;

                      default:
                        invalidateResults(false);
                        System.err.println();
                        System.err.println("Error: The socket connection " +
                                           "to Server is no longer " +
                                           "available. This session will " +
                                           "be finished.");
                        currentThread().setPriority(NORM_PRIORITY);
                        return false;
                    }
                  }

                  // check if the totalTimeToWait is exceeded
                  if ( (startTime + totalTimeToWait >
                        (long) hiResTimer.milliTime())) {
                  }
                  else {
                    currentThread().setPriority(NORM_PRIORITY);
                    System.out.println("End of totalTimeToWait.\n");
                    saveFile.close();
                    ds.close();

                    switch (testStopSession(dataSPU.timeStamp.
                                            timeInMillisecondsSince1970(),
                                            lowerSequenceNumber,
                                            TWODAYSTIMEOUT)) {
                      case -1:
                        return false;

                      case 0:
                        System.err.println(
                            "Error: Timeout waiting for the Stop Session packet " +
                            "with the Session Description Record information.");
                        invalidateResults(true);
                        return false;

                      case 1:
                        closeSocket(socketToCS);
                        return true;

                      default:
                        return false;
                    }
                  }

                  break;

                case 1: // stop Session received
                  saveFile.close();
                  currentThread().setPriority(NORM_PRIORITY);
                  return true;

                default:
                  saveFile.close();
                  currentThread().setPriority(NORM_PRIORITY);
                  return false;
              }

            }

          default:
            return false;
        }

      }
      catch (IOException ex) {
        System.err.println(ex);
        try {
          if (saveFile != null) saveFile.close();
        }
        catch (IOException ex1) {}
        ds.close();
        closeSocket(socketToCS);
        currentThread().setPriority(NORM_PRIORITY);
        return false;
      }
    }

    /**
     * Method that implements the Stop Sessions operation for a
     * Session-Receiver. It receives a StopSessions command from the Server
     * and stores the Session Description Records received.
     *
     * @param lastSPDUtime The time the last stream packet with unauthenticated
     * data was received. This time must be accounted to determine how many
     * packets were received (with the time out time added)
     * @param lowerSequenceNumber The lower sequence number received
     * @param timeToWait The time to wait in milliseconds to receive the command
     * @return
     * <li><b>1</b>: if the operation was executed with success
     * <li><b>0</b>: if the operation timed out
     * <li><b>-1</b>: if the operation fails
     */

    public short testStopSession(double lastSPDUtime,
                                 long lowerSequenceNumber,
                                 int timeToWait) {
      // stop session received
      short stopVal = dataSSr.receiveSS(socketToCS, timeToWait);

      double stopSessionTime = hiResTimer.milliTime();
      // 1 if accept == 0 and receive complete responseStopSession.

      if (stopVal == -2) {
        invalidateResults(false);
        return -1;
      }
      else {
        if (stopVal == -1 || (stopVal == 1 && dataSSr.accept != 0)) {
          if (stopVal != -1) {
            System.out.println("StopSession from Server on " + socketToCS);
            verifyAcceptValue(dataSSr.accept, "Server", socketToCS, "");
            System.out.println();
            invalidateResults(false);
          }
          else {
            System.err.println("Error: Error receiving packet StopSession" +
                               " from Server in operation Stop Sessions.");
            System.out.println();
            invalidateResults(true);
          }

          return -1;
        }
        else {
          if (stopVal == 0) { // no error and waiting stopSession from
            // sender
            return 0;
          }
        }
      }

      System.out.println("Stop Sessions from Server on " + socketToCS);
      System.out.println();

      arrayOfdataSDRr = dataSSr.receiveCompleteSS(socketToCS);

      if (arrayOfdataSDRr == null) {
        System.err.println("Error: Error in StopSession operation from Server.");
        System.err.println();
        invalidateResults(true);
        return -1;
      }

      if ( (arrayOfdataSDRr[0].nextSeqno - 1) < lowerSequenceNumber) {
        System.err.println(
            "Error: The OWAMP-Test sender's last sequence number " +
            "is lower than any sequence number actually received");
        System.err.println();
        invalidateResults(true);
        return -1;
      }

      // verify if the received sequence numbers are adequated to the
      // "measurement Window"
      // this implementation will consider unused.

      // erases last packet if needed
      try {

        final int testPacketRecordLength = 25;

        String strSid = owampHexEncode(dataRS.sid);

        RandomAccessFile resultFile = new RandomAccessFile(
            receiverTestResults.getPath() + File.separator +
            strSid + ".owp", "rw");

        if ( (lastSPDUtime + dataRS.timeout.timeInMillisecondsSince1900()) >=
            stopSessionTime) {
          resultFile.seek(resultFile.length() - testPacketRecordLength);
          resultFile.setLength(resultFile.length() - testPacketRecordLength);
        }

        resultFile.seek(Integer.SIZE / 8 * 2);

        resultFile.writeDouble(0.0); // clears the stored totalTimeToWait

        resultFile.close();

      }
      catch (IOException ex) {
        System.err.println(ex);
        System.err.println();
        invalidateResults(true);
        return -1;
      }

      String strSid = owampHexEncode(arrayOfdataSDRr[0].sid);

      File outputFileName = new File(receiverTestResults.getPath() +
                                     File.separator + strSid + ".sdr");

      if (outputFileName.exists()) {
        System.err.println("Error: The Session Description Record file already exists.");
        System.err.println();
        invalidateResults(true);
        return -1;
      }

      try {
        RandomAccessFile saveFile = new RandomAccessFile(outputFileName, "rw");

        saveFile.writeInt(arrayOfdataSDRr[0].nextSeqno);
        saveFile.writeInt(arrayOfdataSDRr[0].numberOfSkipRanges);

        for (int i = 0; i < arrayOfdataSDRr[0].numberOfSkipRanges; i++) {
          saveFile.writeInt(arrayOfdataSDRr[0].skipRangeDescriptions[i][0]);
          saveFile.writeInt(arrayOfdataSDRr[0].skipRangeDescriptions[i][1]);
        }

        saveFile.close();

      }
      catch (IOException ex) {
        System.err.println(ex);
        System.err.println();
        invalidateResults(true);
        return -1;
      }

      System.out.println("Stop Session response to Server on " + socketToCS);
      System.out.println();

      dataSSs = new StopSessionsToBeSend( (short) 0, 0);
      dataSSs.sendSS(socketToCS);

      closeSocket(socketToCS);

      if (ds.isClosed() == false)
        ds.close();

      return 1;
    }

    /**
     * Method to close and invalidate the results of the current test session.
     *
     * @param sendSStoServer Indicates if a StopSessions should be sent to the
     * Server before closing the socket.
     */
    public void invalidateResults(boolean sendSStoServer) {
      System.err.println("The results of this OWAMP-Test session will be " +
                         "invalidate.");
      System.err.println();

      if (sendSStoServer) {
        System.out.println("StopSessions to Server on " + socketToCS);
        System.out.println();

        dataSSs = new StopSessionsToBeSend( (short) 1, 0);
        dataSSs.sendSS(socketToCS);
      }

      closeSocket(socketToCS);

      String strSid = owampHexEncode(dataRS.sid);

      File resultsFileName = new File(receiverTestResults.getPath() +
                                      File.separator + strSid + ".owp");
      File sdrFileName = new File(receiverTestResults.getPath() +
                                  File.separator + strSid + ".sdr");

      if (resultsFileName.exists()) { // delete results file
        resultsFileName.delete();
      }

      if (sdrFileName.exists()) { // delete results file
        sdrFileName.delete();
      }

      if (ds.isClosed() == false)
        ds.close();
    }

    /**
     * Method that implements the Fetch Session operation for the
     * Session-Receiver. It receives a FetchSession command from the Server and
     * sends the test packets results to it.
     *
     * @return boolean true if the packet FetchSession was processed
     * successfully, false otherwise.
     */
    public boolean processFetchSession() {

      int readn = receivePacket(socketToCS, buffer, 1, 47);

      if (readn != 47) {
        System.err.println("Error: The packet received in socket " +
                           socketToCS +
                           " is not a Fetch Session packet.\n");

        if (readn > 0)
          System.err.println("Error: The packet received doesn't exits in " +
                             "the protocol.\n");
        if (readn == 0)
          System.err.println("Error: Timeout to wait for the packet occurred.\n");

        System.err.println("This session will be finished.");
        System.err.println();

        closeSocket(socketToCS);

        return false;
      }

      System.out.println("Fetch Session from Server on " + socketToCS);
      System.out.println();

      FetchSessionReceiver dataFS = new FetchSessionReceiver();
      System.arraycopy(buffer, 0, dataFS.buffer, 0, 48);

      if (!dataFS.receiveFS()) {
        System.err.println("Error: Error in receiving FetchSession packet.\n");
        closeSocket(socketToCS);
        return false;
      }

      RandomAccessFile resultFile = null, sdrFile = null;
      try {

        String strSid = owampHexEncode(dataFS.sid);

        File resultsFileName = new File(receiverTestResults.getPath() +
                                        File.separator + strSid + ".owp");
        File sdrFileName = new File(receiverTestResults.getPath() +
                                    File.separator + strSid + ".sdr");

        if (!resultsFileName.exists()) {
          Fetch_AckToBeSend dataFA = new Fetch_AckToBeSend( (byte) 1);
          dataFA.sendFA(socketToCS);
          System.out.println("Fetch-Ack to Server on " + socketToCS);
          System.err.println(
              "\nError: The Receiver didn't accept the command Fetch-Session request.");
          System.err.println(
              "Error: There are no results for this session (The results file is missing).");
          System.err.println();

          closeSocket(socketToCS);

          return true;
        }

        if (dataFS.endSeq == -1 && dataFS.beginSeq != 0) {
          Fetch_AckToBeSend dataFA = new Fetch_AckToBeSend( (byte) 1);
          dataFA.sendFA(socketToCS);
          System.out.println("Fetch-Ack to Server on " + socketToCS);
          System.err.println(
              "\nError: The Receiver didn't accept the command Fetch-Session request " +
              "(endSeq = -1 and beginSeq != 0).");

          System.out.println();

          return false;
        }

        resultFile = new RandomAccessFile(resultsFileName, "r");

        double startTime = resultFile.readDouble();
        double totalTimeToWait = resultFile.readDouble();
        long filePointer = resultFile.getFilePointer();

        // TODO Verify measurement window should be here or at the beginning of the operation

        if (dataFS.endSeq == -1 && startTime + totalTimeToWait -
            1000.0 > hiResTimer.milliTime()) {
          Fetch_AckToBeSend dataFA = new Fetch_AckToBeSend( (byte) 1);
          dataFA.sendFA(socketToCS);
          System.out.println("Fetch-Ack to Server on " + socketToCS);
          System.err.println(
              "\nError: The Receiver didn't accept the command Fetch-Session request because");
          System.err.println(
              "a complete Fetch-Session was requested before the end of the test session.");
          System.err.println(
              "Possible cause of error: The systems are not syncronized.");
          System.out.println();

          resultFile.close();
          closeSocket(socketToCS);

          return true;
        }

        int numberOfPacketRecords = (int) ( (resultFile.length() -
                                         16L) / 25L);

        byte accept = 0;
        byte finished = 1;

        if (startTime + totalTimeToWait - 1000.0 >
            hiResTimer.milliTime()) {
          finished = 0;
        }
        else {

          int time = 0;
          while (sdrFileName.exists() == false &&
                 time < 120000
          ) {
            time += 10000;

            try {
              sleep(10000L); // 10 seconds
            }
            catch (Exception ex) {
              // nothing to do
            }
          }

          if (sdrFileName.exists() == false) {
            Fetch_AckToBeSend dataFA = new Fetch_AckToBeSend( (byte) 1);
            dataFA.sendFA(socketToCS);
            System.out.println("Fetch-Ack to Server on " + socketToCS);
            System.err.println(
                "\nError: The Receiver didn't accept the command Fetch-Session request.");
            System.err.println(
                "Error: There are no results for this session (The Session Description Records " +
                "file is missing).");
            System.out.println();

            resultFile.close();
            closeSocket(socketToCS);

            return true;
          }

          sdrFile = new RandomAccessFile(sdrFileName, "r");
          finished = 1;
        }

        int nextSeqno = 0;
        int numSkipRanges = 0;

        if (finished != 0) {
          nextSeqno = sdrFile.readInt();
          numSkipRanges = sdrFile.readInt();
        }

        int numPacketRecords = 0;
        int lastPacketAux = 0;
        int i = 0;
        int seqNumber = 0;

        OwampTestPacketRecordToBeSend dtr = new OwampTestPacketRecordToBeSend();

        int firstPacket, lastPacket;

        if (dataFS.beginSeq == 0 && dataFS.endSeq == -1) {
          firstPacket = 0;
          lastPacket = numberOfPacketRecords;

          numPacketRecords = numberOfPacketRecords;

        }
        else {
          firstPacket = dataFS.beginSeq;
          lastPacket = dataFS.endSeq;

          for (i = 0; i < numberOfPacketRecords; i++) {
            dtr.sequenceNumber = resultFile.readInt();

            if (dtr.sequenceNumber >= firstPacket && dtr.sequenceNumber <=
                lastPacket) {
              numPacketRecords++;
              lastPacketAux = (dtr.sequenceNumber >= lastPacketAux) ?
                  dtr.sequenceNumber : lastPacketAux;
            }

            resultFile.skipBytes(25 - 4);

          }

        }

        // fetch-Ack
        Fetch_AckToBeSend dataFA = new Fetch_AckToBeSend(accept, finished,
            nextSeqno,
            numSkipRanges,
            numPacketRecords);

        dataFA.sendFA(socketToCS);
        System.out.println("Fetch-Ack to Server on " + socketToCS);
        System.out.println();

        System.out.println("OWAMP Test Session Data to the server on " +
                           socketToCS);
        System.out.println();

        // send data: Session Description Records and Test Packet Records
        // --Session Description Records
        Packets packet = null;
        if (numSkipRanges != 0)
          packet = new Packets(numSkipRanges * 8);

        for (i = 0; i < numSkipRanges; i++) {
          packet.Int_To_Buffer(sdrFile.readInt(), i * 8);
          packet.Int_To_Buffer(sdrFile.readInt(), 4 + i * 8);
        }

        if (finished != 0 && sdrFileName.exists())
          sdrFile.close();

        if (numSkipRanges != 0) {
          packet.sendTCP(socketToCS, numSkipRanges * 8);

          // If numSkipRanges is odd, a pair of zero ints is appended as
          // padding.
          if (numSkipRanges % 2 == 1) {
            packet.Int_To_Buffer(0, 0);
            packet.Int_To_Buffer(0, 4);
            packet.sendTCP(socketToCS, 8);
          }
        }

        // --zeros
        IntegrityZeroPaddingToBeSend izp = new IntegrityZeroPaddingToBeSend(16);
        izp.sendIZP(socketToCS);

        // - Test Packet Records
        int c;
        // do a for loop from here to finish of ranges
        // lastPacketAux
        for (i = firstPacket; i <= lastPacketAux; i++) {

          resultFile.seek(filePointer);

          for (c = 0; c < numberOfPacketRecords; c++) {
            // read seqNumber
            seqNumber = resultFile.readInt();

            if (seqNumber == i || dataFS.endSeq == -1) { // if
              // seqNumber
              dtr.sequenceNumber = seqNumber;

              dtr.sendTimestamp.integerPartOfSeconds = resultFile.readInt();
              dtr.sendTimestamp.fractionalPartOfSeconds = resultFile.readInt();

              dtr.sendError.s_z_scale = resultFile.readByte();
              dtr.sendError.multiplier = resultFile.readByte();

              dtr.receiveTimestamp.integerPartOfSeconds = resultFile.readInt();
              dtr.receiveTimestamp.fractionalPartOfSeconds =
                  resultFile.readInt();

              dtr.receiveError.s_z_scale = resultFile.readByte();
              dtr.receiveError.multiplier = resultFile.readByte();

              dtr.ttl = resultFile.readByte();

              if (!dtr.sendOTPR(socketToCS)) {
                throw new IOException("Error: Error sending the packet records to the Server.");
              }

            }
            else {
              resultFile.skipBytes(25 - 4);
            }

            sleepTime(sleepVal);

          } // for 0 from finish

          if (dataFS.endSeq == -1) {
            break;
          }

        } // i from initial to finish

        // zeros
        izp.sendIZP(socketToCS);

        resultFile.close();

        if (deleteFetchedResults) {
          if (dataFS.endSeq == -1) {
            resultsFileName.delete();
            sdrFileName.delete();

            File RSfileName = new File(receiverRSdir.getPath() +
                                       File.separator + strSid + ".rs");
            RSfileName.delete();
          }
        }

      }
      catch (IOException ex) {
        ex.printStackTrace();
        try {
          if (resultFile != null) resultFile.close();
          if (sdrFile != null) sdrFile.close();
        }
        catch (IOException ex1) {}
        closeSocket(socketToCS);
        return false;
      }

      closeSocket(socketToCS);

      return true;
    }

    /**
     * Method that waits for the start of the test session, processing a
     * StopSessions command received from the Server in the meantime.
     *
     * @param timeToWait Total time in milliseconds to wait before the test
     * session starts
     * @return
     * <li><b>1</b>: if a StopSessions was received and the session will not
     * be started
     * <li><b>0</b>: if the wait timed out and the session can be started
     * <li><b>-1</b>: if the operation fails
     */
    public short waitTimeToWait(double timeToWait) {
      if (timeToWait <= 0.0) {
        timeToWait = 1.0; // at least it waits for 1 ms for asynch stopsession
      }

      int stopVal = dataSSr.receiveSS(socketToCS, timeToWait);

      if (stopVal == -2 || stopVal == -1) {
        if (stopVal == -1)
          System.err.println("Error: Error receiving packet StopSession from Server in operation Stop Sessions.");
        System.err.println("Error: This Session will not be started.\n");
        closeSocket(socketToCS);
        if (ds.isClosed() == false)
          ds.close();

        return -1;
      }
      else {
        if (stopVal == 0) { // no error and waiting stopSession from sender
          return 0;
        }
      }

      System.out.println("StopSession from Server on " + socketToCS);

      if (dataSSr.accept == 0) { // session is running
        arrayOfdataSDRr = dataSSr.receiveCompleteSS(socketToCS);

        if (arrayOfdataSDRr == null) {
          System.err.println("Error: Error in StopSession operation from Server.");
        }
      }

      if (!verifyAcceptValue(dataSSr.accept, "Server", socketToCS, "")) {
        dataSSs = new StopSessionsToBeSend( (short) 0, 0);
        dataSSs.sendSS(socketToCS);
      }

      System.err.println("Error: This Session will not be started.");
      System.err.println();
      closeSocket(socketToCS);
      if (ds.isClosed() == false)
        ds.close();

      return 1;
    }

    /**
     * Main method of the Session-Receiver Class. This method prints a usage
     * message if help is requested ("-?", "-help") or if the arguments are
     * not valid. This method acts as the server of the Session-Receiver. For
     * each Control-Client connection attempt, a new instance / thread of
     * OWAMP_SessionReceiver will be instantiated to handle the requests from
     * the Control-Client.
     */

    public static void main(String[] args) throws IOException {

      InetAddress receiverAddress = null;
      /* default port number of "RS" program and should be opened in firewall
             to allow connections */
      int port = -1;
      int sleepVal = -1;
      int[] portRange = null;
      boolean keepResults = false;
      String ntpServerAddress = null;
      int updateInterval = -1;

      // check arguments for usage request
      if (args.length == 1 && (args[0].compareToIgnoreCase("-?") == 0 ||
                               args[0].compareToIgnoreCase("-help") == 0)) {
        System.out.println(
            "\nUsage: OWAMP_SessionReceiver [-options]\n");
        System.out.println("where options include:");
        System.out.println("\n   -a | -address                     \t" +
                           "The local IP address to bind to. This address can be used on a multi-homed host");
        System.out.println("                                       \t" +
                           "for a Session-Receiver that will only accept connection requests to one of its addresses." +
                           "\n" +
                           "                                       \t" +
                           "If not defined, it will by default accept connections on any/all local addresses.");
        System.out.println("\n   -p | -port port                   \t" +
                           "The TCP port number to be used in OWAMP-Control.");
        System.out.println("\n   -r | -portRange [lowport,highport]\t" +
                           "The UDP port range to be used in OWAMP-Test sessions.");
        System.out.println("\n   -s | -sleepVal sleepVal           \t" +
                           "The number of milliseconds to wait between packet record sending");
        System.out.println("                                       \t" +
                           "process on Fetch Sessions. This value is used to prevent overloading");
        System.out.println("                                       \t" +
                           "the Session Receiver's machine CPU during Fetch Sessions.");
        System.out.println("\n   -k | -keepResults                 \t" +
                           "If defined the configuration and the results of the test session will be keeped," +
                           "\n" +
                           "                                       \t" +
                           "after the processing of a Fetch-Session requesting all the results of that" +
                           "\n" +
                           "                                       \t" +
                           "test session. Otherwise the configuration and the results are deleted (Used by default).");
        System.out.println("\n   -n | -ntpServer                   \t" +
                           "The address of the NTP server to be used to get the time reference. If not defined," +
                           "\n" +
                           "                                       \t" +
                           "the system time will be used to get the time reference.");
        System.out.println("\n   -u | -updateInterval              \t" +
                           "The value (in minutes) to be used for the time interval between two consecutives" +
                           "\n" +
                           "                                       \t" +
                           "updates of the time reference.");
        System.out.println("\n   -? | -help                        \t" +
                           "Prints this help message.");

        System.exit(1);
      }

      // check arguments for a processable minimum argument set
      if (args.length == 0) {
        System.out.println("\nDefault ports and sleepVal will be used.");
        System.out.println(
            "\nThe configuration and results of each session will be deleted " +
            "after the processing of a Fetch-Session requesting all " +
            "the results of the session.");

        port = DEFAULT_RECEIVER_PORT;
        sleepVal = 10;
        keepResults = false;
      }
      else {
        try {
          int numOfArg = 0;

          // Bind to an adress of the host
          for (int i = 0; i < args.length; i++) {
            if (args[i].compareToIgnoreCase("-a") == 0 ||
                args[i].compareToIgnoreCase("-address") == 0
            ) {
              try {
                receiverAddress = InetAddress.getByName(args[i + 1]);

                if (!OWAMP_Base.isAnyLocalAddress(receiverAddress)) {

                  System.err.println(
                      "Error: The OWAMP Session-Receiver's address read " +
                      "is not a valid local address (" + args[i + 1] +
                      ").");
                  System.exit(1);
                }
              }
              catch (Exception ex) {
                System.err.println(
                    "Error: The OWAMP Session-Receiver's address read " +
                    "is not a valid address (" + args[i + 1] +
                    ").");
                System.exit(1);
              }

              numOfArg += 2;
              break;
            }
          }

          // get the port
          for (int i = 0; i < args.length; i++) {
            if (args[i].compareToIgnoreCase("-p") == 0 ||
                args[i].compareToIgnoreCase("-port") == 0
            ) {
              port = Integer.parseInt(args[i + 1]);
              if (port < 0 || port >= 65536) {
                System.err.println(
                    "Error: Receiver TCP port number out of range (" +
                    port + ").");
                System.err.println();
                System.exit(1);
              }
              numOfArg += 2;
              break;
            }
          }

          // get the valid range of UDP port numbers used to receive packets
          // for session
          for (int i = 0; i < args.length; i++) {
            if (args[i].compareToIgnoreCase("-r") == 0 ||
                args[i].compareToIgnoreCase("-portRange") == 0
            ) {
              int indexSeparator = args[i + 1].indexOf(",");
              int lowRange = Integer.parseInt(args[i + 1].substring(1,
                  indexSeparator));
              // discard ]
              int upperRange = Integer.parseInt(args[i + 1].substring(
                  indexSeparator + 1, args[i + 1].indexOf("]")));
              if (lowRange < 0 || lowRange >= 65536) {
                System.err.println(
                    "Error: Lower range TCP port number out of range (" +
                    lowRange + ").");
                System.err.println();
                System.exit(1);
              }
              if (upperRange < 0 || upperRange >= 65536) {
                System.err.println(
                    "Error: Upper range TCP port number out of range (" +
                    upperRange + ").");
                System.err.println();
                System.exit(1);
              }

              if (upperRange - lowRange < 0) {
                System.err.println(
                    "\nError: Upper port range should be greather than lower port range.");
                throw new IllegalArgumentException();
              }

              portRange = new int[2];
              portRange[0] = lowRange;
              portRange[1] = upperRange;

              numOfArg += 2;
              break;
            }
          }

          // get the value of the sleepVal used in Fetch Session
          for (int i = 0; i < args.length; i++) {
            if (args[i].compareToIgnoreCase("-s") == 0 ||
                args[i].compareToIgnoreCase("-sleepVal") == 0
            ) {
              sleepVal = Integer.parseInt(args[i + 1]);
              if (sleepVal < 0) {
                System.err.println(
                    "Error: The value of sleepVal can not be a negative number (" +
                    sleepVal + ").");
                System.err.println();
                System.exit(1);
              }

              numOfArg += 2;
              break;
            }
          }

          // if true to keep all the configuration and the results set after a
          // complete results fetch
          for (int i = 0; i < args.length; i++) {
            if (args[i].compareToIgnoreCase("-k") == 0 ||
                args[i].compareToIgnoreCase("-keepResults") == 0
            ) {
              keepResults = true;

              numOfArg += 1;
              break;
            }
          }

          // get the NTP server to be used
          for (int i = 0; i < args.length; i++) {
            if (args[i].compareToIgnoreCase("-n") == 0 ||
                args[i].compareToIgnoreCase("-ntpServer") == 0
            ) {

              ntpServerAddress = args[i + 1];

              try {
                if (InetAddress.getByName(ntpServerAddress).isLoopbackAddress()) {
                  System.err.println(
                      "Error: The NTP server's address read " +
                      "is not a valid address (" +
                      InetAddress.getByName(ntpServerAddress) + ").");
                  System.exit(1);
                }
              }
              catch (Exception ex) {
                System.err.println(
                    "Error: The NTP server's address read " +
                    "is not a valid address (" + ntpServerAddress +
                    ").");
                System.exit(1);
              }

              numOfArg += 2;
              break;
            }
          }

          // get the value of the upDateInterval to be used by the NTP object
          for (int i = 0; i < args.length; i++) {
            if (args[i].compareToIgnoreCase("-u") == 0 ||
                args[i].compareToIgnoreCase("-updateInterval") == 0
            ) {
              updateInterval = Integer.parseInt(args[i + 1]);
              if (updateInterval < 0) {
                System.err.println(
                    "Error: The value of updateInterval can not be a negative number (" +
                    updateInterval + ").");
                System.err.println();
                System.exit(1);
              }

              numOfArg += 2;
              break;
            }
          }

          if (numOfArg < args.length ||
              (receiverAddress == null && port == -1 && portRange == null &&
               sleepVal == -1 && keepResults == false &&
               ntpServerAddress == null && updateInterval == -1)) {
            throw new IllegalArgumentException();
          }

        }
        catch (Exception e) {
          System.err.println(
              "\nIllegalArgumentException in thread main: Usage: OWAMP_SessionReceiver [-options]\n");
          System.err.println("where options include:");
          System.err.println("\n   -a | -address                     \t" +
                             "The local IP address to bind to. This address can be used on a multi-homed host");
          System.err.println("                                       \t" +
                             "for a Session-Receiver that will only accept connection requests to one of its addresses." +
                             "\n" +
                             "                                       \t" +
                             "If not defined, it will by default accept connections on any/all local addresses.");
          System.err.println("\n   -p | -port port                   \t" +
                             "The TCP port number to be used in OWAMP-Control.");
          System.err.println("\n   -r | -portRange [lowport,highport]\t" +
                             "The UDP port range to be used in OWAMP-Test sessions.");
          System.err.println("\n   -s | -sleepVal sleepVal           \t" +
                             "The number of milliseconds to wait between packet record sending");
          System.err.println("                                       \t" +
                             "process on Fetch Sessions. This value is used to prevent overloading");
          System.err.println("                                       \t" +
                             "the Session Receiver's machine CPU during Fetch Sessions.");
          System.err.println("\n   -k | -keepResults                 \t" +
                             "If defined the configuration and the results of the test session will be keeped, after" +
                             "\n" +
                             "                                       \t" +
                             "the processing of a Fetch-Session requesting all the results of that" +
                             "\n" +
                             "                                       \t" +
                             "test session. Otherwise the configuration and results are deleted (Used by default).");

          System.err.println("\n   -n | -ntpServer                   \t" +
                             "The address of the NTP server to be used to get the time reference. If not defined," +
                             "\n" +
                             "                                       \t" +
                             "the system time will be used to get the time reference.");
          System.err.println("\n   -u | -updateInterval              \t" +
                             "The value (in minutes) to be used for the time interval between two consecutives" +
                             "\n" +
                             "                                       \t" +
                             "updates of the time reference.");

          System.err.println("\n   -? | -help                        \t" +
                             "Prints this help message.");
          System.exit(1);
        }

        if (port == -1) {
          port = DEFAULT_RECEIVER_PORT;
          System.out.println(
              "\nDefault port for OWAMP-Control will be used (" + port + ").");
        }

        if (portRange == null) {
          System.out.println(
              "\nDefault portRange for OWAMP-Test will be used.");
        }

        if (sleepVal == -1) {
          sleepVal = 10;
          System.out.println(
              "\nDefault sleepVal will be used (" + sleepVal + " ms).");
        }

        if (keepResults == false) {
          System.out.println(
              "\nThe configuration and the results of each session will be deleted " +
              "after the processing of a Fetch-Session requesting all " +
              "the results of the session.");
        }
      }

      System.out.println("\nStarting on port " + port);
      System.out.println();

      try {

        ServerSocket receiverSocket = null;

        if (receiverAddress == null) {
          receiverSocket = new ServerSocket(port);
        }
        else {
          receiverSocket = new ServerSocket(port, 0, receiverAddress);
        }

        HiResTimer hiResTimer = null;
        if (updateInterval == -1) {
          hiResTimer = new HiResTimer(ntpServerAddress);
        }
        else {
          hiResTimer = new HiResTimer(ntpServerAddress, updateInterval);
        }

        OWAMP_SessionReceiver sr = null;

        Timestamp upTime = new Timestamp(hiResTimer.milliTime(), (short) 1); // start time
        Socket receiveSocket;

        // create and/or erase datadirectory
        if (receiverDir.exists()) {
          try {
            deleteDir(receiverDir);
          }
          catch (IOException ex) {
            ex.printStackTrace();

          }
        }

        receiverDir.mkdir();
        receiverRSdir.mkdir();
        receiverTestResults.mkdir();

        // Main control loop: accept connection requests from Control-Clients.
        while (true) {
          // TODO establish security limits for RS and FS

          receiveSocket = receiverSocket.accept();

          sr = new OWAMP_SessionReceiver(receiveSocket, portRange, upTime,
                                         sleepVal,
                                         keepResults, hiResTimer);
          sr.mode = 1;

          sr.start();
        }

      }
      catch (SocketException se) {
        System.err.println(se);
      }
    }

  }
