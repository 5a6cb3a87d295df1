package alvalio;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
*
* <p/>This class implements the Control-Client, which supports the
* client side of the OWAMP-Control protocol.
*/
public class OWAMP_ControlClient extends OWAMP_Base{

/**
 * The socket opened to communicate with the server.
 *
 */
 protected Socket socketToServer;

/**
 * An array of sockets opened to communicate with the senders.
 *
 */
 private Socket[] arrayOfSocketToSender;

/**
 * The address of the server.
 *
 */
 private InetAddress serverAddress;

/**
 * The TCP port number chosen by the server.
 *
 */
 private int serverTCPportNumber;

/**
 * Represents the option the user chose.
 *
 */
 private int option;

/**
 * An array of the TCP port numbers chosen by the senders.
 *
 */
 private int[] arrayOfSenderTCPportNumber;

/**
 * An array of the Request-Session requests.
 *
 */
 private RequestSessionToBeSend[] arrayOfdataRS;

/**
 * An array, for each RS, with the Schedule Slot Descriptions of the session.
 *
 */
 private ScheduleSlotDescriptionsToBeSend[][] arrayOfdataSSD;

/**
 * The folder where the arrayOfRStoFiles content is saved.
 *
 */
  private static File clientRSdir = new File("clientRSdir");

/**
 * The object that receives the Accept-Session.
 *
 */
 private AcceptSessionReceiver dataASr =
                                       new AcceptSessionReceiver();

/**
 * The object that sends the Starting-Test-Sessions.
 *
 */
 private StartingTestSessionsToBeSend dataSTS =
                                           new StartingTestSessionsToBeSend();

/**
 * The object that receives the Start_Ack.
 *
 */
 private Start_AckReceiver dataSA =
                                          new Start_AckReceiver();

/**
 * The system input stream.
 *
 */
 private BufferedReader systemInReader;

//****************************************************************************
//methods
//****************************************************************************

  public void showMenu(){
    boolean test = true;

    String line = "";

    do{
      System.out.println("Active measurement using OWAMP: ");
      System.out.println(" ");
      System.out.println("0  -  Connection-Setup");
      System.out.println("1  -  Request-session");
      System.out.println("2  -  Start-session ");
      System.out.println("3  -  Stop-session ");
      System.out.println("4  -  Fetch-session ");
      System.out.println("5  -  Start-session and Fetch ");
      System.out.println("6  -  Finish ");
      System.out.println(" ");
      System.out.print("Choose one of the options: ");

      try{
        line = systemInReader.readLine().trim();
        option = Integer.parseInt(line);
      } catch(NumberFormatException e){
        if (line.length()==0)
          option = 0;
        else{
          System.err.println(e);
          option = -1;}
      } catch(IOException e){
        System.err.println(e);
        //Finish all sessions.
        if (numRS!=0){
          System.out.println("All sessions requested so far " +
                             "will be finished.");
          System.err.println();
          StopSessions.stopAllSessions
            (socketToServer,arrayOfSocketToSender,numRS,true);}
        System.exit(1);}

      //Finish all sessions.
      if (option==6){
        if ((numRS!=0) && (isSocketConnected(socketToServer))){
          System.out.println("All sessions requested so far " +
                             "will be finished.");
          StopSessions.stopAllSessions
            (socketToServer,arrayOfSocketToSender,numRS,true);}
        System.exit(1);}

      if ((0<=option) && (option<=5)) test=false;
      else{
        System.out.println("You have to choose one of the listed options.");
        System.out.println("Press Enter to continue...");
        try{ systemInReader.readLine();}
        catch(IOException e){System.err.println(e);}}

      if((option==5)&&(numRS>1)){
        test = true;
        System.out.println("This option is only available if you make just one RS.");
        System.out.println("With more than one RS you should choose option 2.");
        System.out.println("Press Enter to continue...");
        try{ systemInReader.readLine();}
        catch(IOException e){System.err.println(e);}}

    } while(test);

  }

  public boolean requestSession(boolean closeConnection){
    //Verify if startTime is less than the present time + Timeout.
    if (arrayOfdataRS[numRS].startTime.timeInMillisecondsSince1970() +
       arrayOfdataRS[numRS].timeout.timeInMillisecondsSince1900() < (long) hiResTimer.milliTime()){
      System.err.println("Error: The startTime is in the past, and separated from the " +
                         "present by more than Timeout.");
      System.err.println();
      return false;}

    //Verify if the socket to the server is open.
    if (!isSocketConnected(socketToServer)){
        System.err.println("Error: You should connect to a server first, before " +
                           "trying this operation.");
        System.err.println();
        if (numRS!=0){
          StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,false);}
        return false;}

    //Verify if at least one of Conf-Sender and Conf-Receiver is 1.
    if ((arrayOfdataRS[numRS].confSender == 0)&&
        (arrayOfdataRS[numRS].confReceiver == 0)){
       System.err.println("Error: At least one of Conf-Sender and Conf-Receiver MUST be 1.");
       System.err.println();
       return false;}

    //If the receiver is client-configured, the Control-Client generates the SID.
    if (arrayOfdataRS[numRS].confReceiver==0){
      arrayOfdataRS[numRS].sid = generateSid();}

    //Send a Connection Set-Up request to the Session-Sender.
    arrayOfSocketToSender[numRS] =
      connectionSetupRequest(mode,
                             determineSeReAddress
                               (arrayOfdataRS[numRS].mbz_iPVN,
                                arrayOfdataRS[numRS].senderAddress),
                             arrayOfSenderTCPportNumber[numRS], 120000);

    if (arrayOfSocketToSender[numRS] == null){
      System.err.println("Error: The Session-Sender specified doesn't exist.");
      System.err.println();
      return false;}

    //Send Request-Session.
    arrayOfdataRS[numRS].sendRequestSession(arrayOfSocketToSender[numRS]);

    //Receive the Accept-Session.
    if (!dataASr.receiveAS(arrayOfSocketToSender[numRS])){
      System.err.println("Error: Error receiving packet AcceptSession from sender, "+
                         "in operation Request session.");
      System.err.println();
      return false;}

    //Verify the contents of Accept-Session.
    if (dataASr.accept==1){
      System.err.println("The sender rejected the request for the UDP port number " +
                         "to be used in this session.");
      System.err.println();
      System.err.println("  Possible errors:\n"  +
                         "\n  i)   The Session-Sender has no free UDP port to process " +
                         "this test session; " +
                         " ii)  All the UDP ports in the range specified when the " +
                         "Session-Sender was started are binded; " +
                         " iii) The Session-Sender couldn't bind the UDP socket to " +
                         "the requested address.");
      System.err.println();
      return false;}

    //If the sender is not configured, the Control-Client copies
    //the port number from Accept-Session.
    if (arrayOfdataRS[numRS].senderPort == 0){
      arrayOfdataRS[numRS].senderPort = dataASr.port;}

    //Send (Complete)RS and SSDs.
    arrayOfdataRS[numRS].sendCompleteRequestSession(arrayOfdataSSD[numRS],
                                                    socketToServer);

    //Receive the Accept-Session.
    if (!dataASr.receiveAS(socketToServer)){
      System.err.println("Error: Error receiving packet AcceptSession in operation "+
                         "Request session.");
      System.err.println("All sessions requested so far will be finished.");
      System.err.println();
      StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,
                                   numRS+1,true);
      return false;}

    //Verify the contents of Accept-Session.
    String errorStr = "  Possible errors:\n" +
            "\n  i)   The Session-Receiver doesn't exist." +
            "\n  ii)  An error occurred processing connection to receiver." +
            "\n  iii) The Session-Receiver has no free UDP port to process " +
            "this test session because all" +
            "\n       the UDP ports in the range specified when the " +
            "Session-Receiver was started are binded." +
            "\n  iv)  An error occurred processing Request Session with " +
            "receiver.\n  v)   The receiver rejected the requested session.\n";
    if (verifyAcceptValue(dataASr.accept, "Server", socketToServer, errorStr)){
      System.err.println("The server rejected the requested session.");
      System.err.println();
      if (closeConnection){
        System.err.println("All sessions requested so far will be finished.");
        System.err.println();
        StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,
                                     numRS+1,true);}
      else closeSocket(arrayOfSocketToSender[numRS]);

      return false;}

    //Copy the port number and the SID, determined by the server,
    //to the RS.
    switch (arrayOfdataRS[numRS].confReceiver){
      case 0: //Client-configured
        if (arrayOfdataRS[numRS].confSender == 1)
          arrayOfdataRS[numRS].senderPort = dataASr.port;
        break;
      case 1: //Server-configured
        if (arrayOfdataRS[numRS].confSender == 0)
          arrayOfdataRS[numRS].receiverPort = dataASr.port;
        System.arraycopy(dataASr.sid,0,arrayOfdataRS[numRS].sid,0,dataASr.sid.length);
        break;
    }

    //Request Session to Session-Sender.
    if (!requestSessionToSender(numRS)){
      System.err.println("Error: Error processing Request Session to Session-Sender.");
      System.err.println("All sessions requested so far will be finished.");
      System.err.println();
      StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,
                                   numRS+1,true);
      return false;}

    //Alter numRS
    numRS++;

    //Alter arrayOfSocketToSender
    Socket[] arrayOfSocketToSenderAux = new Socket[numRS+1];
    System.arraycopy(arrayOfSocketToSender,0,arrayOfSocketToSenderAux,0,numRS);
    arrayOfSocketToSender = arrayOfSocketToSenderAux;

    //Alter arrayOfSenderTCPportNumber
    int[] arrayOfSenderTCPportNumberAux = new int[numRS+1];
    System.arraycopy(arrayOfSenderTCPportNumber,0,
                     arrayOfSenderTCPportNumberAux,0,numRS);
    arrayOfSenderTCPportNumber = arrayOfSenderTCPportNumberAux;

    //Alter arrayOfdataRS
    RequestSessionToBeSend[] arrayOfdataRSAux = new RequestSessionToBeSend[numRS+1];
    System.arraycopy(arrayOfdataRS,0,arrayOfdataRSAux,0,numRS);
    arrayOfdataRS = arrayOfdataRSAux;

    //Alter arrayOfdataSSD
    ScheduleSlotDescriptionsToBeSend[][] arrayOfdataSSDAux
      = new ScheduleSlotDescriptionsToBeSend[numRS+1][];
    for (int i=0;i<numRS;i++){
      arrayOfdataSSDAux[i] = new ScheduleSlotDescriptionsToBeSend[arrayOfdataSSD[i].length];
      System.arraycopy(arrayOfdataSSD[i],0,arrayOfdataSSDAux[i],0,arrayOfdataSSD[i].length);
    }
    arrayOfdataSSD = arrayOfdataSSDAux;

    return true;
  }

  public boolean startingTestSessions(boolean saveArrayOfRStoFiles){
    byte accept =0;
    String errorStr;
    boolean error = false;

    //Verify if the socket to the server is open and a session was accepted.
    if (!isSocketConnected(socketToServer)){
        System.err.println("Error: You should connect to a server first and request " +
                           "a session, before trying this operation.");
        if (numRS!=0){
          StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,false);
          System.runFinalization();
          System.gc();}
        return false;}
    if (numRS<1){
        System.err.println("Error: You should request a session to a server first and " +
                           "wait for an accept message, before trying this operation.");
        System.err.println();
        return false;}

    //Verify if the socket to the senders are open and send Starting-Test-Sessions.
    for (int i=0;i<numRS;i++){
      if (!isSocketConnected(arrayOfSocketToSender[i])){
        System.err.println("Error: Error in Starting Test Session operation.");
        System.err.println("Error: The socket connection to sender nº" + (i+1) +
                           " on "+ arrayOfSocketToSender[i]+ " is closed.");
        System.err.println();
        accept = 1;
        break;}

      //Send Starting Test Session to the sender.
      dataSTS.sendSTS(arrayOfSocketToSender[i]);

      //Receive the Starting-Ack.
      if (!dataSA.receiveSA(arrayOfSocketToSender[i])){
        System.err.println("Error: Error in Starting Test Session operation.");
        System.err.println("Error: Error receiving packet Control-Ack in operation " +
                           "Starting Test Session, from Sender nº" + (i+1) +".");
        System.err.println();
        accept = 1;
        break;}
      else{
          errorStr = "The Session-Sender nº "+(i+1)+" has rejected the Starting Test Session request.";
          error = verifyAcceptValue(dataSA.accept, "Session-Sender",
                                    arrayOfSocketToSender[i],errorStr);
          if (error){
            System.err.println("Error in Starting Test Session operation.");
            System.err.println();
            accept = 1;
            break;
          }
      }
    }
    if (accept==1){
     System.err.println("All sessions requested so far will be finished.");
     System.err.println();
     StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
     System.runFinalization();
     System.gc();
     return false;}

    //Send the Starting-Test-Sessions to the server.
    dataSTS.sendSTS(socketToServer);

    //Receive the Start-Ack.
    if (!dataSA.receiveSA(socketToServer)){
        System.err.println("Error: Error receiving packet Control-Ack in operation "+
                           "Starting Test Session.");
        System.err.println();
        System.err.println("All sessions requested so far will be finished.");
        System.err.println();
        StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,
                                     numRS,true);
        System.runFinalization();
        System.gc();
        return false;}
    else{
      //Verify the contents of the Start-Ack.
      error = false;
      errorStr = "  Possible errors:\n" +
            "\n  i)   A Session-Receiver doesn't exists." +
            "\n  ii)  A failure occurred in processing Starting Test Sessions " +
            "between the Server and a Receiver." +
            "\n  iii) A Session-Receiver has rejected the Starting Test Session " +
            "request.\n";
      error = verifyAcceptValue
                (dataSA.accept, "Server", socketToServer,errorStr);
      if (error){
        StopSessions.stopAllSessions
          (socketToServer,arrayOfSocketToSender,numRS,true);
        System.err.println("The Start-Sessions request was rejected.");
        System.err.println("All sessions requested so far will be finished.");
        System.err.println();
        System.runFinalization();
        System.gc();
        return false;}}

    /////////////////////////////////////////////////
    ////Wait for respective fetch-sessions or final test-sessions.
    /////////////////////////////////////////////////
    long startTime = (long) hiResTimer.milliTime();
    double totalTimeToWait = 0, timeOutOfLongestSession = 0, ti;
    for (int i=0;i<numRS;i++){
      ti = totalTimeToWait(arrayOfdataRS[i],arrayOfdataSSD[i],hiResTimer);
      if (totalTimeToWait < ti){
        totalTimeToWait = ti;
        timeOutOfLongestSession = arrayOfdataRS[i].timeout.timeInMillisecondsSince1900();}}
    if (saveArrayOfRStoFiles){
      if(!arrayOfRStoFiles()){
        StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
        System.err.println("Error: Error saving arrayOfRS to file.");
        System.err.println("All sessions requested so far will be finished.");
        System.err.println();
        System.runFinalization();
        System.gc();
        return false;}}

    //Keep the option chosen before waiting.
    int start_option = option;

    //The waiting time gets a margin of 120000 milliseconds (2 minutes).
    if(!waitTotalTimeToWait(startTime,
        totalTimeToWait + 120000, timeOutOfLongestSession)){
      System.runFinalization();
      System.gc();
      return false;}
    System.out.println("End of all Test Sessions started.");
    System.out.println();

    if (start_option==-1){
        System.runFinalization();
        System.gc();
        return true;}
    //If the user chooses Start-Session and Fetch or Stop-Sessions option, the fetch
    //method is moved to OWAMP_FetchClient class.
    else{
      if (start_option==2){
        for (int i=0;i<numRS;i++){
            if (arrayOfdataRS[i].startTime.timeInMillisecondsSince1970()<hiResTimer.milliTime()){
              OWAMP_FetchClient fetch = new OWAMP_FetchClient(serverAddress,
                  serverTCPportNumber,socketToServer,arrayOfdataRS,arrayOfdataSSD,
                  numRS,systemInReader,hiResTimer);
              while(fetch.processFetchSession(false));
              break;}}
        closeSocket(socketToServer);
        System.runFinalization();
        System.gc();
        return true;}
      else{
        if (arrayOfdataRS[0].startTime.timeInMillisecondsSince1970()<hiResTimer.milliTime()){
          System.out.println(" Option was Start-session and Fetch: ");
          System.out.println();
          OWAMP_FetchClient fetch = new OWAMP_FetchClient
            (serverAddress,serverTCPportNumber,arrayOfdataRS[0],socketToServer,
                             systemInReader,hiResTimer);
          if (!fetch.fetchSession(0,-1,0)){
            System.err.println("Error: Error processing Fetch Session.");
            File sessionFileName = new File(clientRSdir.getPath()+File.separator+
                                   owampHexEncode(arrayOfdataRS[0].sid)+".rs");
            if (sessionFileName.exists()){
              sessionFileName.delete();}}}}}

    closeSocket(socketToServer);
    System.runFinalization();
    System.gc();
    return true;
  }

  public boolean requestSessionToSender(int index){
    //Verify if the socket to the sender is open.
    if (!isSocketConnected(arrayOfSocketToSender[index])){
      System.err.println("Error: You should connect to a Session-Sender first, " +
                         "before trying this operation.");
      System.err.println();
      return false;}

    //Send (Complete)RS and SSDs.
    arrayOfdataRS[index].sendCompleteRequestSession(arrayOfdataSSD[index],
                                                    arrayOfSocketToSender[index]);

    //Receive the Accept-Session.
    if (!dataASr.receiveAS(arrayOfSocketToSender[index])){
      System.err.println("Error: Error receiving packet AcceptSession in operation "+
                         "Request session.");
      System.err.println();
      closeSocket(arrayOfSocketToSender[index]);
      return false;}

    //Verify the contents of the Accept-Session.
    boolean error = false;
    String errorStr = "";
    error = verifyAcceptValue
              (dataASr.accept, "Session-Sender", arrayOfSocketToSender[index],errorStr);
    if (error){
      System.err.println("The Session-Sender rejected the requested session.");
      System.err.println();
      closeSocket(arrayOfSocketToSender[index]);
      return false;}

    return true;
  }

}
