/*
 * Fetches the stored results of OWAMP-Test sessions from an OWAMP server and turns them into
 * screen reports, text files, binary record files or database rows. In interactive mode, main
 * loops on processFetchSession. That method reloads saved requests through arrayOfRSfromFiles,
 * lets the user pick sessions and a packet range, and then calls fetchSession per session or hands
 * over to intervalConfianca, which fetches whole sessions in groups and aggregates them. With 10
 * or 12 arguments, main instead runs processFetchSessionToDataBase, which polls the server
 * repeatedly and inserts records into a table named by the hex session id. Each reply is read in a
 * fixed order: Fetch-Ack, request copy, slot descriptions, padding, skip ranges, padding, packet
 * records, padding. Menu choices travel between methods through the shared option field and the
 * flags showMenu, closeResultFile, resultsOption, saveOption and intervalConfianca.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Random;

/**
 * This class contains the functionalities of a fetch client: it fetches the
 * results of OWAMP-Test sessions from the server and shows them, saves them
 * to files or stores them in a database.
 *
 * @see OWAMP_Base
 */

public class OWAMP_FetchClient extends OWAMP_Base {
  /**
   * Control connection to the server; fetchSession and processFetchSessionToDataBase set it up
   * again when their connection check fails, and both close it after each fetch.
   */
  private Socket socketToServer;
  private InetAddress serverAddress;
  /**
   * Port of the OWAMP-Control listener, kept so that a closed connection can be set up again
   * later.
   */
  private int serverTCPportNumber;

  /**
   * The OWAMP_FetchClient constructor.
   *
   * @param serverAddress The address of the server to communicate.
   * @param serverTCPportNumber The server TCP port to be used in OWAMP-Control communication between the
   *                            Control-Client and the respective OWAMP-Server.
   * @param socketToServer The socket to be used for comunnication with the server.
   * @param systemInReader The reader to be used to read from System.in.
   * @param hiResTimer     The NTP disciplined system high-resolution timer.
   */
  public OWAMP_FetchClient(InetAddress serverAddress,int serverTCPportNumber,Socket socketToServer,BufferedReader systemInReader, HiResTimer hiResTimer) {
      // rand, buffer, serverSocket and hiResTimer are not declared in this class, so they come
      // from OWAMP_Base. This constructor leaves the session arrays null and numRS at zero until
      // arrayOfRSfromFiles fills them.
      this.rand = new Random();
      this.serverAddress = serverAddress;
      this.serverTCPportNumber = serverTCPportNumber;
      // The shared buffer starts at DEFAULT_PACKET_LENGTH bytes. Reading skip ranges later
      // replaces it with an 8-byte array, and it stays that size afterwards.
      this.buffer = new byte[DEFAULT_PACKET_LENGTH];
      this.socketToServer = socketToServer;

      this.systemInReader = systemInReader;
      this.hiResTimer = hiResTimer;

      try {
          // Creates an unbound ServerSocket; if that fails the error is only printed and the
          // constructor still completes.
          this.serverSocket = new ServerSocket();
      } catch (IOException e) {
          System.err.println(e);
      }
  }

  /**
   * The OWAMP_FetchClient constructor.
   *
   * @param serverAddress The address of the server to communicate.
   * @param serverTCPportNumber The server TCP port to be used in OWAMP-Control communication between the
   *                            Control-Client and the respective OWAMP-Server.
   * @param socketToServer The socket to be used for comunnication with the server.
   * @param dataRS Array of RequestSessionToBeSend with all Test session data.
   * @param dataSSD Array with all Schedule Slot Data for each Test session.
   * @param numRS The number of Request Sessions.
   * @param systemInReader The reader to be used to read from System.in.
   * @param hiResTimer     The NTP disciplined system high-resolution timer.
   */
  public OWAMP_FetchClient(InetAddress serverAddress,int serverTCPportNumber,Socket socketToServer,RequestSessionToBeSend[] dataRS,ScheduleSlotDescriptionsToBeSend[][] dataSSD,short numRS,BufferedReader systemInReader, HiResTimer hiResTimer) {
      this.rand = new Random();
      this.serverAddress = serverAddress;
      this.serverTCPportNumber = serverTCPportNumber;
      // The caller's arrays are stored by reference, so later changes made by either side are
      // visible to both. The assignment compiles only because the ToBeSend element types are
      // subtypes of RequestSession and ScheduleSlotDescriptions; arrayOfRSfromFiles replaces both
      // arrays rather than writing into them.
      this.arrayOfdataRS = dataRS;
      this.arrayOfdataSSD = dataSSD;
      // numRS bounds every loop over arrayOfdataRS in processFetchSession, so it must not exceed
      // dataRS.length or the indexing fails.
      this.numRS = numRS;
      this.buffer = new byte[DEFAULT_PACKET_LENGTH];
      this.socketToServer = socketToServer;

      this.systemInReader = systemInReader;
      this.hiResTimer = hiResTimer;

      try {
          this.serverSocket = new ServerSocket();
      } catch (IOException e) {
          System.err.println(e);
      }
  }

  /**
   * The OWAMP_FetchClient constructor.
   *
   * @param serverAddress The address of the server to communicate.
   * @param serverTCPportNumber The server TCP port to be used in OWAMP-Control communication between the
   *                            Control-Client and the respective OWAMP-Server.
   * @param dataRS RequestSessionToBeSend with the Test session data.
   * @param socketToServer The socket to be used for comunnication with the server.
   * @param systemInReader The reader to be used to read from System.in.
   * @param hiResTimer     The NTP disciplined system high-resolution timer.
   */
  public OWAMP_FetchClient(InetAddress serverAddress,int serverTCPportNumber,RequestSessionToBeSend dataRS,Socket socketToServer,BufferedReader systemInReader, HiResTimer hiResTimer) {
    this.rand = new Random();
    this.serverAddress = serverAddress;
    this.serverTCPportNumber = serverTCPportNumber;
    this.buffer = new byte[DEFAULT_PACKET_LENGTH];

    // Wraps the single request in a one-element array so fetchSession can address it with index 0,
    // copying each field into a new RequestSession. numRS is not set here and keeps its default of
    // zero, and arrayOfdataSSD stays null.
    this.arrayOfdataRS = new RequestSession[1];
    this.arrayOfdataRS[0] = new RequestSession(dataRS.mbz_iPVN,dataRS.confSender,dataRS.confReceiver,dataRS.numberOfScheduleSlots,
                               dataRS.numberOfPackets,dataRS.senderPort,dataRS.receiverPort,
                               dataRS.senderAddress,dataRS.receiverAddress,dataRS.sid,dataRS.paddingLenght,dataRS.startTime,
                               dataRS.timeout,dataRS.typeP_Descriptor);

    this.socketToServer = socketToServer;

    this.systemInReader = systemInReader;
    this.hiResTimer = hiResTimer;

    try {
        this.serverSocket = new ServerSocket();
    } catch (IOException e) {
        System.err.println(e);
    }
  }

  /**
   * Sender and receiver addresses of the session being reported, resolved by fetchSession just
   * before its statistics are printed.
   */
  private InetAddress senderInetAddress = null;
  private InetAddress receiverInetAddress = null;
  /**
   * Last Fetch-Ack received. fetchSession replaces it on every call, and processFetchSession reads
   * its accept value afterwards to decide whether to delete a request file.
   */
  private Fetch_AckReceiver dataFA = new Fetch_AckReceiver();
  private RequestSession[] arrayOfdataRS;
  private ScheduleSlotDescriptions[][] arrayOfdataSSD;
  /**
   * Static and relative to the working directory, so every instance reads the same folder of saved
   * .rs request files.
   */
  private static File clientRSdir = new File("clientRSdir");
  /**
   * Holds the result of the latest menu. showResultsMenu, showSaveOptionMenu and
   * processFetchSession each write their choice here, and callers copy it out at once because the
   * next menu overwrites it.
   */
  private int option;
  private short numRS;
  /**
   * Output layout: fetchPacketRecords holds the binary .srd, .owp and .sdr files named by the hex
   * session id, and fetchTestResults holds the user's text result files.
   */
  private File fetchClientDir = new File("fetchClientDir");
  private File packetResults = new File(fetchClientDir.getPath()+File.separator+"fetchPacketRecords");
  private File testResults = new File(fetchClientDir.getPath()+File.separator+"fetchTestResults");
  /**
   * True before the first session of a batch, so fetchSession shows the results and save menus
   * once; it is cleared after a successful fetch so later sessions reuse resultsOption and
   * saveOption.
   */
  private boolean showMenu;
  /**
   * Set only while the last session of a batch is fetched, telling fetchSession to close
   * resultFile after it writes its statistics.
   */
  private boolean closeResultFile;
  /**
   * 0 prints each packet plus the global statistics; 1 prints only the global statistics.
   */
  private short resultsOption = 0;
  /**
   * 0 shows results on screen only, 1 on screen and in a file, 2 only in a file. Screen output is
   * guarded by 0 or 1, and file output by 1 or 2.
   */
  private short saveOption = 0;
  /**
   * When true, fetchSession prints nothing and instead stores its figures in the per-test arrays
   * at index arrayPos, for intervalConfianca to aggregate.
   */
  private boolean intervalConfianca;

  /**
   * PrintStream to write the results to a user defined file.
   */
  private PrintStream resultFile;

  /**
   * User defined name of the file to save the results.
   */
  private File resultFileName;

  /**
   * Per-test results of the current group. Each array is sized nTests by intervalConfianca,
   * written at arrayPos by fetchSession, and reused from one group to the next.
   */
  private int[] arrayNumOfSkippedPackets;
  /**
   * Second index 0 is the average delay, 1 the minimum and 2 the maximum, all in milliseconds.
   */
  private double[][] arrayDelay;
  /**
   * Stored as a ratio of packets sent, which is nextSeqno minus skipped packets.
   */
  private double[] arrayLossATO; // Received after time out
  private double[] arrayLossNR; // Never Received
  private double[] arrayDuplicates;
  /**
   * Throughput of each test in bytes per second.
   */
  private double[] arrayThroughput;
  /**
   * Slot in the per-test arrays for the session being fetched; it is reset to zero at the start of
   * each group and advanced after each successful fetch.
   */
  private short arrayPos;
  /**
   * Index 0 holds the earliest and index 1 the latest send time of each test.
   */
  private Calendar[][] arrayDataTime;

  /**
   * The reader to be used to read from System.in.
   */
  private BufferedReader systemInReader;

  /**
   * Show Result options
   */
  public void showResultsMenu(){
    // Loops until the user picks 0 or 1, leaving the choice in option for the caller to copy.
    boolean invalid = true;

    String strOption="";
    do{
        System.out.println("What results do you want to see? (Default 0)");
        System.out.println(" ");
        System.out.println("0  -  Individual Packets and Global statistics");
        System.out.println("1  -  Only Global statistics");
        System.out.println(" ");
        System.out.print("Choose one of the options: ");

        try {
            // An empty line makes parseInt throw and is taken as the default 0. Any other
            // unparsable text prints the error and becomes -1, which the range check rejects.
            strOption = systemInReader.readLine().trim();
            option = Integer.parseInt(strOption);
        }catch(NumberFormatException e){
            if(strOption.length()==0){
                option=0;
            }else{
                System.err.println(e);
                option=-1;
            }
        }catch (IOException e) {
            // On a read error the method returns without setting option, so the caller sees the
            // value left by the previous menu.
            System.err.println(e);
            return;
        }

        if(option<0 || option>1){
            System.out.println("You must choose a valid option.");
            // The extra readLine only pauses until Enter before the menu is shown again.
            System.out.println("Press Enter to continue...");

            try {
                systemInReader.readLine();
            }catch (IOException e) {
                System.err.println(e);
            }
        }else
            invalid = false;

    }while(invalid);
  }

  /**
   * Show Save Result options
   */
  public void showSaveOptionMenu(){
    // Create the Fetch Client directory

    if(!fetchClientDir.exists())
        fetchClientDir.mkdir();

    // Folders are created one level at a time with mkdir, so fetchClientDir must exist before its
    // subfolders. The same checks are repeated in fetchSession and main.
    if(!packetResults.exists())
        packetResults.mkdir();

    if(!testResults.exists())
        testResults.mkdir();

    // Loops until 0, 1 or 2 is chosen; choices 1 and 2 also open resultFile before the loop ends.
    boolean invalid = true;

    String strOption="";
    do{
        System.out.println("Choose one of the options (Default 0): ");
        System.out.println(" ");
        System.out.println("0  -  Only show results on the screen.");
        System.out.println("1  -  Show results on the screen and save to a file.");
        System.out.println("2  -  Just save results to a file.");

        try {
            try { // For zero/void option
                strOption = systemInReader.readLine().trim();
                option = Integer.parseInt(strOption);
            }catch(NumberFormatException e){ 
                if(strOption.length()==0){
                    option=0;
                }else{
                    System.err.println(e);
                    option=-1;
                }
            }           

            // Out-of-range input, including the -1 set for unparsable text, shows a warning and
            // waits for Enter before asking again.
            if(option<0 || option>2){
                System.out.println("You must choose a valid option.");
                System.out.println("Press Enter to continue...");
                
                systemInReader.readLine();                
            }
            else{
                invalid = false;
                
                // Case 1 falls through into case 2 so both share the file creation, and both then
                // fall into the empty default.
                switch(option){
                    case 1: // Show results on the screen and save to a file.
                    case 2: // Just save results to a file.
                        System.out.print("\nIntroduce the file name to save results to " +
                                "(if it exists it will be deleted): ");
                        
                        // Places the typed name in fetchTestResults with .txt appended; for
                        // example, typing run1 gives fetchClientDir/fetchTestResults/run1.txt.
                        resultFileName = new File(testResults.getPath()+File.separator+
                                                  systemInReader.readLine().trim()+".txt");
                        System.out.println();
                        
                        // Removes any earlier file of that name first, so the results start in an
                        // empty file.
                        if (resultFileName.exists())
                            resultFileName.delete();
                        
                        FileOutputStream fos = new FileOutputStream(resultFileName);
                        // resultFile stays open across sessions. fetchSession closes it when
                        // closeResultFile is set, and intervalConfianca closes it after its last
                        // group.
                        resultFile = new PrintStream(fos);
                        
                    default:
                                            
                }
            }
        }catch (IOException e) {
            // A read or file error prints the exception and returns at once, leaving option at the
            // last parsed value.
            System.err.println(e);
            return;
        }
                
    }while(invalid);

  }

  /**
   * Process the operation Fetch session for all Request Sessions.
   *
   * @param isTestClient Indicates if the Request Sessions should be read from the client's RS files.
   * @return If the method was successfully executed return true, otherwise return false.
   */
  public boolean processFetchSession(boolean isTestClient){
    int numSessions = 0;
    // option is reset before the menu loop, which exits only once option lies between 1 and
    // numSessions+2.
    this.option = 0;
    String strOption = "";

    try {
        do{
            // With isTestClient, the saved requests are reloaded on every pass, so sessions stored
            // since the last pass appear in the menu. A failed reload ends the method with false.
            if(isTestClient){
                if(!arrayOfRSfromFiles()){
                    System.err.println("Error: Error processing Fetch Session operation.");
                    return false;
                }
            }

            // With no sessions, option is forced to -1 so the loop repeats. Any line other than f
            // or F tries again; F returns false, which ends main's loop.
            if(numRS==0){
                System.out.println("There are no sessions to fetch.");
                System.out.println("Press any key to try again or F to finish...");

                this.option=-1;

                try {
                    String option_str = systemInReader.readLine().trim();

                    if(option_str.compareToIgnoreCase("f")==0)
                         return false;
                }catch (IOException e) {
                    System.err.println(e);
                }
                
            }else{
                System.out.println("Choose which session do you want to fetch: ");
                System.out.println();

                // The widest sender host name sets the padding so the arrow column lines up.
                // getHostName may do a reverse lookup, and it is called again for each row below.
                int maximum = 0;
                for(int j=0;j<numRS;j++){
                    String host = (determineSeReAddress(arrayOfdataRS[j].mbz_iPVN,arrayOfdataRS[j].senderAddress)).getHostName();
                    maximum = (host.length()>maximum)? host.length():maximum;
                }

                numSessions = 0;
                System.out.print("index\tSender Address");
                // Pads the header to the widest host; when every host is shorter than "Sender
                // Address" (14 characters), this loop runs zero times.
                for(int j=0;j<(maximum-"Sender Address".length());j++)
                    System.out.print(" ");
                System.out.print("\t-->\tReceiver Address\n\n");

                // Rows are numbered from 1, so row n is array index n-1. For example, with three
                // sessions the rows are 1 to 3, then 4 fetches all, 5 starts the confidence
                // intervals and 6 finishes.
                for(int j=0;j<numRS;j++){
                    String host = (determineSeReAddress(arrayOfdataRS[j].mbz_iPVN,arrayOfdataRS[j].senderAddress)).getHostName();
                    System.out.print((numSessions+1)+"º\t"+host);

                    for(int k=0;k<(maximum-host.length());k++)
                        System.out.print(" ");

                    System.out.print("\t-->\t"+(determineSeReAddress(arrayOfdataRS[j].mbz_iPVN,arrayOfdataRS[j].receiverAddress)).getHostName()+"\n");

                    numSessions++;
                }

                if(numSessions==0){
                    System.err.println("Error: There are no sessions to fetch.");
                    return false;
                }

                System.out.println((numSessions+1)+"º\tFetch all sessions.  ");
                System.out.println((numSessions+2)+"º\tDetermine 90% confidence intervals. ");
                System.out.println((numSessions+3)+"º\tFinish.  ");

                // An empty line quietly becomes -1, while other unparsable text prints its error
                // first; both fail the loop test and redisplay the menu.
                try {
                    strOption = systemInReader.readLine().trim();
                    option = Integer.parseInt(strOption);
                }catch(NumberFormatException e){
                    if(strOption.length()!=0)
                        System.err.println(e);

                    option=-1;
                }

                // Finish returns false, which in interactive mode makes main stop looping and
                // exit.
                if(option==numSessions+3)
                        return false;

                if(option<=0)
                    System.err.println("The option introduced is not valid.");

                if(option>numSessions+2)
                    System.err.println("Error: You must choose a valid option.");
            }
        }while(option>numSessions+2 || option<=0);

        // Set before any fetch, so the first fetchSession of this batch shows the results and save
        // menus.
        showMenu = true;

        /* The Fetch Session with a confident interval*/
        if(option==numSessions+2){
            intervalConfianca=true;
            intervalConfianca();
        }else{

            intervalConfianca=false;
            int beginNumber;
            int endNumber;

            // Asks for a packet range until begin is non-negative and end is either -1 or not
            // below begin. For example, 5 and 3 repeat the prompts, while 5 and -1 are accepted.
            do{
                System.out.println("which interval of packets do you want to fetch?");
                System.out.println("(Note: If Begin Seq is zero and End Seq is -1 (0xFFFFFFFF), complete session is said to "+
                        " be requested.)");
                System.out.println();

                do{
                    System.out.print("Begin Seq (Default 0): ");

                    try {
                        strOption = systemInReader.readLine().trim();
                        // Empty input defaults to 0, and unparsable text becomes -1, which repeats
                        // only this prompt. A typed negative other than -1 passes this inner loop
                        // and is caught by the outer condition.
                        beginNumber = Integer.parseInt(strOption);
                    }catch(NumberFormatException e){
                        if(strOption.length()==0){
                            beginNumber=0;
                        }else{
                            System.err.println(e);
                            beginNumber=-1;
                        }
                    }

                    if(beginNumber==-1)
                        System.err.println("The beginSeq introduced is not valid.");
                }while(beginNumber==-1);

                System.out.println();
                System.out.print("End Seq (Default -1): ");

                // Empty input defaults to -1, meaning the whole session. Unparsable text becomes
                // -2, so the outer condition repeats both prompts.
                try {
                    strOption = systemInReader.readLine().trim();
                    endNumber = Integer.parseInt(strOption);

                    if(beginNumber<0)
                        System.err.println("Error: Begin Seq should be greater than zero.");

                    if(endNumber<0 && endNumber!=-1){
                        System.err.println("Error: End Seq should be greater or equal to -1.");
                    }else if(beginNumber>endNumber && endNumber!=-1){
                        System.err.println("Error: End Seq should be greater than Begin Seq.");
                    }
                }catch(NumberFormatException e){
                    if(strOption.length()==0){
                        endNumber=-1;
                    }
                    else{
                        System.err.println(e);
                        endNumber=-2;
                        System.err.println("The endSeq introduced is not valid.");
                    }
                }

                System.out.println();
            }while(beginNumber<0 || ((endNumber<0 || beginNumber>endNumber) && (endNumber!=-1)));


            // Sessions j in [i, finite) are fetched. A single choice n gives i = n-1 and finite =
            // n, while fetch all (numSessions+1) gives i = 0 and finite = numSessions. With three
            // sessions, choice 2 fetches only index 1 and choice 4 fetches indexes 0 to 2.
            int i=0;
            int finite=option;

            if(option!=numSessions+1){
                i=option-1;
            }
            else{
                finite=option-1;
            }

            // closeResultFile is raised only on the final iteration, so a shared result file
            // receives every session before it is closed.
            closeResultFile=false;
            for(int j=i;j<finite;j++){
                if(j==finite-1)
                    closeResultFile=true;

                // fetchSession returns false both for a rejection and for transfer errors; the
                // possible causes are all printed because they cannot be told apart here.
                if(!fetchSession(beginNumber,endNumber,j)){ // Send or print the error message
                    System.err.println("Error: Error in processing Fetch Session nº "+(j+1)+".");
                    System.err.println();
                    System.err.println("  Possible errors:");
                    System.err.println();
                    System.err.println("  i)   If a test session is still in progress and a complete Fetch Session is requested, the receiver should ");
                    System.err.println("       reject the requested of FetchSession (we can not fetch the complete results of a session that is still ");
                    System.err.println("       operating).");
                    System.err.println("  ii)  The range of Test Packets requested doesn't exists or the receiver haven't received them yet.");
                    System.err.println("  iii) SessionReceiver file doesn't exist because the receiver received a not valid Stop Session packet or a ");
                    System.err.println("       StopSession packet with accept = 1. In these cases it invalidates the results of the Test Session.");
                    System.err.println("  iv)  The results have been deleted because a complete session has been asked previously.");
                    System.err.println("  v)   The Receiver or the Server has been restarted or doesn't exits.");
                    System.err.println("  vi)  There are no results for this session because it was stopped before its start time.");
                    System.err.println();

                    /* Delete File of Request Session (only if begin Seq=0 and endSeq=-1, the request was not accepted and the session is over) */
                    if(socketToServer!=null && dataFA.accept!=0 && beginNumber==0 && endNumber==-1 && (arrayOfdataRS[j].startTime.timeInMillisecondsSince1970()+totalTimeToWait(arrayOfdataRS[j],arrayOfdataSSD[j]))<hiResTimer.milliTime()){
                        // Request files are named by the hex-encoded session id with a .rs suffix,
                        // matching what arrayOfRSfromFiles reads from clientRSdir.
                        File RSfile = new File(clientRSdir.getPath()+File.separator+owampHexEncode(arrayOfdataRS[j].sid)+".rs");

                        if(RSfile.exists()) RSfile.delete();
                    }

                    // Without a socket, the method returns false and ends main's loop. With one,
                    // the socket is closed and true sends the user back to the menu, skipping any
                    // remaining sessions of a fetch-all batch.
                    if(socketToServer==null)
                        return false;

                    closeSocket(socketToServer);
                    return true;
                }else{
                    // After the first success the menus are not shown again in this batch.
                    showMenu=false;

                    // Closes the socket after each session; the next fetchSession reconnects
                    // because its connection check then fails.
                    closeSocket(socketToServer);
                }
            }
        }

        // Both the confidence mode and the completed fetch loop end here with the socket closed.
        closeSocket(socketToServer);
        return true;
    }catch (IOException e) {
      System.err.println(e);

      closeSocket(socketToServer);
      return false;
    }finally{
      // runFinalization and gc run on every exit path, whatever the result.
      System.runFinalization();
      System.gc();
    }
  }

  /**
   * Process the Fetch session operation for one session.
   *
   * @param beginSeq Beginning of range of Packets requested.
   * @param endSeq End of range of Packets requested.
   * @param i The number of the session to be fetched.
   * @return If the method was successfully executed return true, otherwise return false.
   */
  public boolean fetchSession(int beginSeq,int endSeq,int i){
    // Create the Fetch Client directory with all session records fetched
    if(!fetchClientDir.exists())
        fetchClientDir.mkdir();

    // Creates the output folders again in case this method is called without the menus.
    if(!packetResults.exists())
        packetResults.mkdir();

    if(!testResults.exists())
        testResults.mkdir();

    // Reconnects when the control socket is not connected; connectionSetupRequest from OWAMP_Base
    // returns null when setup fails.
    if(!isSocketConnected(socketToServer)){
      socketToServer=connectionSetupRequest(1,this.serverAddress,serverTCPportNumber,240000);
      if (socketToServer==null){
        System.err.println("Error: The Server specified doesn't exist.\n");
        System.err.println("Error: Error in processing Connection Setup.");

        return false;
      }
    }

    // Send the FS packet
    byte[] sid = new byte[16];
    // Copies the first 16 bytes of the stored session id into the id sent with the Fetch-Session
    // request.
    System.arraycopy(arrayOfdataRS[i].sid,0,sid,0,sid.length);
    FetchSessionToBeSend dataFS = new FetchSessionToBeSend(beginSeq,endSeq,sid);
    // The request asks for sequence numbers beginSeq to endSeq, with 0 and -1 meaning the whole
    // session. The reply is then read in the order below.
    dataFS.sendFS(socketToServer);

    // Receive the FA packet
    dataFA = new Fetch_AckReceiver();
    if (!dataFA.receiveFA(socketToServer)) {
      System.err.println("Error: Error in receiving the packet Fetch-Ack");
      closeSocket(socketToServer);
      return false;
    }

    // For a finished session, nextSeqno must lie between 0 and the requested packet count; for
    // example, a request for 100 packets allows 0 to 100.
    if(dataFA.finished!=0 && (dataFA.nextSeqno<0 || dataFA.nextSeqno>arrayOfdataRS[i].numberOfPackets)){
        System.err.println("Error: Error in receiving the packet Fetch-Ack (Invalid Next Seqno field).");
        closeSocket(socketToServer);

        return false;
    }

    // accept 0 means the server will stream the data. 1 is a rejection and any other value is
    // treated as invalid; both close the socket and return false.
    switch(dataFA.accept){
        case 0:
            // Receive the Reproduction of the RS of OWAMP-Test session data
            RequestSessionReceiver dataRS = new RequestSessionReceiver();
            // The server first echoes the session request, and its slot count decides how many
            // slot descriptions follow.
            if (!dataRS.receiveRS(socketToServer)) {
              System.err.println("Error: Error receiving the Reproduction of the RS of OWAMP-Test session data from "+socketToServer.toString());
              System.err.println("Error: Error receiving the OWAMP-Test session data from the session receiver.");
              
              closeSocket(socketToServer);
              
              return false;
            }

            ScheduleSlotDescriptionsReceiver[] dataSSD = new ScheduleSlotDescriptionsReceiver[dataRS.numberOfScheduleSlots];
            for (int j=0;j<dataRS.numberOfScheduleSlots;j++){
              dataSSD[j]= new ScheduleSlotDescriptionsReceiver();
              if (!dataSSD[j].receiveSSD(socketToServer)) {
                System.err.println("Error: Error receiving the Reproduction of the RS of OWAMP-Test session data from "+socketToServer.toString());
                System.err.println("Error: Error receiving the OWAMP-Test session data from the session receiver.");
                closeSocket(socketToServer);
                return false;
              }
            }

            // Receive the IZP of OWAMP-Test session data
            IntegrityZeroPaddingReceiver dataIZP = new IntegrityZeroPaddingReceiver(16);
            if (!dataIZP.receiveIZP(socketToServer)) {
              System.err.println("Error: Error receiving the Reproduction of the RS of OWAMP-Test session data from "+socketToServer.toString());
              System.err.println("Error: Error receiving the OWAMP-Test session data from the session receiver.");
              closeSocket(socketToServer);
              return false;
            }

            // Receive the SRD of OWAMP-Test session data
            String hexSid = owampHexEncode(dataFS.sid);

            int totalSkipped = 0;
            int count=0;

            // Number of packets that should have been sent in the requested interval
            if(dataFA.finished!=0){
                if(dataFS.endSeq!=-1 && (dataFS.endSeq+1)<=dataFA.nextSeqno)
                    count = (dataFS.endSeq+1)-dataFS.beginSeq;
                else if(dataFS.beginSeq<dataFA.nextSeqno)
                    count = dataFA.nextSeqno-dataFS.beginSeq;
                else
                    count=0;
            }

            // Skip ranges are written to a .srd file as pairs of 4-byte ints, begin then end; an
            // older file is removed first.
            File srdFile = new File(this.packetResults.getPath()+File.separator+hexSid+".srd");
            if(dataFA.numSkipRanges!=0){
                if(srdFile.exists()) srdFile.delete();

                RandomAccessFile srdRandomFile = null;

                try{
                    srdRandomFile = new RandomAccessFile(srdFile,"rw");

                    // Each skip range is 8 bytes, a begin and an end sequence number, read into
                    // this fresh buffer.
                    buffer=new byte[8]; // Start sequence number | End sequence number

                    int notSkipped=count;
                    int seqnoInReceiving;
                    int skipFirst;
                    int skipLast;

                    // Upper end of the counted interval: endSeq when it lies within what the
                    // receiver has, otherwise nextSeqno - 1.
                    if(dataFS.endSeq!=-1 && dataFS.endSeq<=dataFA.nextSeqno-1)
                        seqnoInReceiving=dataFS.endSeq;
                    else
                        seqnoInReceiving=dataFA.nextSeqno-1;

                    for(int j=0;j<dataFA.numSkipRanges;j++){
                        if(8!=(receivePacket(this.socketToServer,buffer,0,8))){
                            this.closeSocket(socketToServer);

                            srdRandomFile.close();
                            
                            if(srdFile.exists()) srdFile.delete();

                            System.err.println("Error: Error receiving the OWAMP-Test session data Skip Range descriptions in operation Fetch session.");
                            return false;
                        }else{
                            srdRandomFile.writeInt(Packets.getIntFromByteArray(buffer,0)); // Begin
                            srdRandomFile.writeInt(Packets.getIntFromByteArray(buffer,4)); // End

                            // Clips each range to the requested interval. For request 10 to 19 and
                            // range 15 to 30, skipFirst 15 and skipLast 19 remove 5 packets. For
                            // range 0 to 5, the result 5 + 1 - 10 = -4 counts as zero.
                            skipFirst=(dataFS.beginSeq>Packets.getIntFromByteArray(buffer,0))?dataFS.beginSeq:Packets.getIntFromByteArray(buffer,0);        // Max. between begin of skip range and requested begin seq
                            skipLast=(seqnoInReceiving<Packets.getIntFromByteArray(buffer,4))?seqnoInReceiving:Packets.getIntFromByteArray(buffer,4);	 // Min. between end of skip range and seqnoInReceiving (nextSeqNo in receiving or endSeq, if specified)

                            // Only the packets skipped inside the requested interval are subtracted
                            notSkipped-=(skipLast+1-skipFirst<0)?0:skipLast+1-skipFirst;
                        }
                    }

                    // Example: count 40 with 5 packets skipped inside the interval leaves count 35
                    // and totalSkipped 5, so from here count means packets actually sent.
                    totalSkipped=count-notSkipped; // Skipped packets in the requested interval
                    count=notSkipped;

                    // With an odd number of 8-byte ranges, one more 8-byte block is read and
                    // discarded, so the skip-range data totals a multiple of 16 bytes before the
                    // next padding block.
                    if((dataFA.numSkipRanges%2)==1 && 8!=(receivePacket(this.socketToServer,buffer,0,8))){
                        this.closeSocket(socketToServer);

                        srdRandomFile.close();
                        
                        if(srdFile.exists()) srdFile.delete();

                        System.err.println("Error: Error receiving the OWAMP-Test session data Skip Range descriptions in operation Fetch session.");
                        return false;
                    }

                    srdRandomFile.close();
                }catch(IOException e){
                    System.err.println(e);

                    this.closeSocket(socketToServer);

                    try{
                        if(srdRandomFile!=null)
                            srdRandomFile.close();
                    }catch(IOException ipe){

                    }

                    if(srdFile.exists()) srdFile.delete();

                    System.err.println("Error: Error receiving the OWAMP-Test session data Skip Range descriptions in operation Fetch session.");
                    return false;
                }
            }
            
            // A second 16-byte padding block ends the skip-range section; it is read even when
            // there were no ranges.
            if(!dataIZP.receiveIZP(socketToServer)){
                System.err.println("Error: Error receiving the OWAMP-Test session data IntegrityZeroPadding in operation Fetch session.");
                System.err.println("Error: Error receiving the OWAMP-Test session data from the session receiver.");
                closeSocket(socketToServer);
                
                if(srdFile.exists()) srdFile.delete();
                return false;
            }

            // Receive the PR of owamp-test session data
            File owpFile = new File(this.packetResults.getPath()+File.separator+hexSid+".owp");
            if(owpFile.exists()) owpFile.delete();

            OwampTestPacketRecordReceiver dataPR = new OwampTestPacketRecordReceiver();
            RandomAccessFile owpRandomFile = null;
            RandomAccessFile rForSessionResults = null;

            try{
                owpRandomFile = new RandomAccessFile(owpFile,"rw");

                // Each record is stored as 25 bytes: a 4-byte sequence number, two 4-byte
                // send-time fields, two error bytes, two 4-byte receive-time fields, two error
                // bytes and the TTL byte. The readers below rely on this stride.
                for (int j=0;j<dataFA.numRecords;j++) {
                    if (!dataPR.receivePR(socketToServer)) {
                        System.err.println("Error: Error receiving packet PacketRecord "+(j+1)+" in operation Fetch session.");
                        
                        owpRandomFile.close();
                        owpFile.delete();
                        
                        if(srdFile.exists()) srdFile.delete();

                        return false;
                    }

                    /* Save OWP file */
                    owpRandomFile.writeInt(dataPR.sequenceNumber);
                    owpRandomFile.writeInt(dataPR.sendTimestamp.integerPartOfSeconds);
                    owpRandomFile.writeInt(dataPR.sendTimestamp.fractionalPartOfSeconds);
                    owpRandomFile.writeByte(dataPR.sendError.s_z_scale);
                    owpRandomFile.writeByte(dataPR.sendError.multiplier);

                    owpRandomFile.writeInt(dataPR.receiveTimestamp.integerPartOfSeconds);
                    owpRandomFile.writeInt(dataPR.receiveTimestamp.fractionalPartOfSeconds);
                    owpRandomFile.writeByte(dataPR.receiveError.s_z_scale);
                    owpRandomFile.writeByte(dataPR.receiveError.multiplier);

                    owpRandomFile.writeByte(dataPR.ttl);
                }// End for records received

                // A last padding block closes the record stream; reading it leaves the connection
                // at a message boundary.
                if(!dataIZP.receiveIZP(socketToServer)){// Receive IZP again but don't use it
                    System.err.println("Error: Error receiving the OWAMP-Test session data IntegrityZeroPadding in operation Fetch session.");

                    owpRandomFile.close();
                    owpFile.delete();
                    
                    if(srdFile.exists()) srdFile.delete();
                    return false;
                }

                owpRandomFile.close();

                // Save SDR file
                if(dataFA.finished!=0){
                    File sdrFile = new File(this.packetResults.getPath()+File.separator+hexSid+".sdr");
                    if(sdrFile.exists()) sdrFile.delete();

                    RandomAccessFile sdrRandomFile = null;
                    
                    try{
                        sdrRandomFile= new RandomAccessFile(sdrFile,"rw");

                        sdrRandomFile.writeInt(dataFA.nextSeqno);
                        sdrRandomFile.writeInt(dataFA.numSkipRanges);
                        sdrRandomFile.writeInt(dataFA.numRecords);

                        sdrRandomFile.close();
                    }catch(IOException e){
                        System.err.println(e);
                        
                        this.closeSocket(socketToServer);
                        if(sdrRandomFile!=null)
                            sdrRandomFile.close();

                        if(owpFile.exists()) owpFile.delete();
                        
                        if(srdFile.exists()) srdFile.delete();
                        
                        if(sdrFile.exists()) sdrFile.delete();
                        
                        System.err.println("Error: Error processing Fetch session operation.");
                        
                        return false;
                    }
                }

                // Calculate statistics and write on the screen
                int packetsReceived=dataFA.numRecords;

                senderInetAddress = determineSeReAddress(this.arrayOfdataRS[i].mbz_iPVN,this.arrayOfdataRS[i].senderAddress);
                receiverInetAddress = determineSeReAddress(this.arrayOfdataRS[i].mbz_iPVN,this.arrayOfdataRS[i].receiverAddress);

                Calendar tSnd = Calendar.getInstance();
                Calendar tRcv = Calendar.getInstance();
                Calendar tRcvNTP = Calendar.getInstance();

                double time=0;

                double averageDelay=0; // Sum of the delays of the packets received in time
                double minDelay=0;
                double maxDelay=0;
                int packetsReceivedInTime=0;

                double firstSend=0;
                double lastSend=0;

                // The menus run once per batch and never in confidence mode. option is copied
                // after each menu because the save menu overwrites the results choice.
                if((!intervalConfianca) && showMenu){
                    showResultsMenu();
                    resultsOption = (short)option;

                    this.showSaveOptionMenu();
                    saveOption = (short)option;
                }

                // The packet count heading appears only when individual packets were requested.
                if(!intervalConfianca && resultsOption==0){
                    if(saveOption==0 || saveOption==1){
                        System.out.println();
                        System.out.println("Packets Received:"+packetsReceived);
                        System.out.println();
                    }

                    if(saveOption==1 || saveOption==2){
                        resultFile.println("Packets Received:"+packetsReceived);
                        resultFile.println();
                    }
                }

                // Reopens the .owp file read-only, so the statistics come from the saved records
                // rather than from the network objects.
                rForSessionResults = new RandomAccessFile(owpFile,"r");
                long resultsFP = rForSessionResults.getFilePointer();
                int duplicates = 0;
                for (int k=0;k<packetsReceived;k++) {
                    // Record k starts k*25 bytes from the start; for example, record 3 starts at
                    // byte 75.
                    rForSessionResults.seek(resultsFP+(k*25));

                    dataPR.sequenceNumber = rForSessionResults.readInt();
                    dataPR.sendTimestamp.integerPartOfSeconds = rForSessionResults.readInt();
                    dataPR.sendTimestamp.fractionalPartOfSeconds = rForSessionResults.readInt();
                    dataPR.sendError.s_z_scale = rForSessionResults.readByte();
                    dataPR.sendError.multiplier = rForSessionResults.readByte();

                    dataPR.receiveTimestamp.integerPartOfSeconds = rForSessionResults.readInt();
                    dataPR.receiveTimestamp.fractionalPartOfSeconds = rForSessionResults.readInt();
                    dataPR.receiveError.s_z_scale = rForSessionResults.readByte();
                    dataPR.receiveError.multiplier = rForSessionResults.readByte();

                    dataPR.ttl = rForSessionResults.readByte();

                    tSnd.setTimeInMillis((long)dataPR.sendTimestamp.timeInMillisecondsSince1970());
                    tRcv.setTimeInMillis((long)dataPR.receiveTimestamp.timeInMillisecondsSince1970());
                    // Converting the receive timestamp from the 1900 epoch gives zero only for an
                    // all-zero timestamp, which the test below relies on.
                    tRcvNTP.setTimeInMillis((long)dataPR.receiveTimestamp.timeInMillisecondsSince1900());

                    // firstSend and lastSend track the earliest and latest send times over all
                    // records, not only timely ones, and give the span used for throughput.
                    if(k==0){
                        firstSend=lastSend=tSnd.getTimeInMillis();

                    }else{
                        firstSend=(dataPR.sendTimestamp.timeInMillisecondsSince1970()<firstSend)?dataPR.sendTimestamp.timeInMillisecondsSince1970():firstSend;
                        lastSend=(dataPR.sendTimestamp.timeInMillisecondsSince1970()>lastSend)?dataPR.sendTimestamp.timeInMillisecondsSince1970():lastSend;
                    }

                    // A packet lost after timeout has a receive timestamp of all zeros
                    if(tRcvNTP.getTimeInMillis()!=0){
                        // Only packets with a receive timestamp count as received in time and
                        // enter the delay figures.
                        packetsReceivedInTime++;

                        // Delay in milliseconds from microsecond timestamps; for example, a
                        // receive time 250 microseconds after the send time gives 0.25.
                        // averageDelay holds a running sum of absolute values and is divided by
                        // the timely count later.
                        time=(dataPR.receiveTimestamp.timeInMicrosecondsSince1970() - dataPR.sendTimestamp.timeInMicrosecondsSince1970())/(double)1000;

                        averageDelay+=Math.abs(time);

                        if(!intervalConfianca && resultsOption==0){
                            if(saveOption==0 || saveOption==1){
                                System.out.println("Packet with sequence number "+dataPR.sequenceNumber+" sent in "+tSnd.getTime()+" and received in "+tRcv.getTime()+"  Delay: "+time+" ms");
                            }

                            if(saveOption==1 || saveOption==2){
                                resultFile.println("Packet with sequence number "+dataPR.sequenceNumber+" sent in "+tSnd.getTime()+" and received in "+tRcv.getTime()+"  Delay: "+time+" ms");
                            }
                        }

                        // The first timely packet seeds both the minimum and the maximum.
                        if(packetsReceivedInTime==1){
                            minDelay=Math.abs(time);
                            maxDelay=Math.abs(time);
                        }
                        else{
                            minDelay=(Math.abs(time)<minDelay)?Math.abs(time):minDelay;
                            maxDelay=(Math.abs(time)>maxDelay)?Math.abs(time):maxDelay;
                        }
                    }
                    
                    // Duplicate scan: rewinds, reads each record's sequence number and skips its
                    // other 21 bytes, comparing only records before k. It stops at the first
                    // earlier match, so a number seen three times adds 2; the next pass seeks
                    // afresh.
                    rForSessionResults.seek(resultsFP);
                    
                    for(int m=0;m<packetsReceived;m++){
                        int seq = rForSessionResults.readInt();
                        if(m<k)
                            if(seq==dataPR.sequenceNumber){
                                duplicates++; // each copy after the first counts once
                                break;
                            }
                        rForSessionResults.skipBytes(25-4);
                    }
                    
                }// End for records received

                // Records whose receive timestamp was all zeros count as lost after the timeout.
                int packetsNotReceivedInTimeout=packetsReceived-packetsReceivedInTime;

                int totalLoss=0;
                // Never-received loss is the expected count minus distinct records. For example,
                // 100 expected and 97 records with 2 duplicates give 100 - 95 = 5. Unfinished
                // sessions keep 0 here and show NA in the output.
                if(dataFA.finished!=0)
                    totalLoss=count-(packetsReceived-duplicates);

                // The size used for throughput is the padding length plus 14, raised to at least
                // 24 octets.
                int packetSize = dataRS.paddingLenght+14;
                if(packetSize<24) // The payload must be at least 24 octets
                     packetSize = 24;

                double throughput=0;
                // Throughput is bytes sent over the send span in seconds; for example, 24 bytes
                // times 100 packets over 9900 ms gives about 242.424 bytes per second. It stays 0
                // for unfinished sessions or a zero span.
                if(dataFA.finished!=0 && (lastSend-firstSend)>0)
                    throughput = (packetSize * count)/((lastSend-firstSend)/1000.0); //Bytes/second

                // A second pass over the .owp file compares each timely delay with the mean delay.
                if(packetsReceivedInTime!=0 && !intervalConfianca){
                    double varianceDelay = 0;
                    double averageJitter = 0;
                    double variaoDelay;

                    rForSessionResults.seek(resultsFP);

                    for (int k=0;k<packetsReceived;k++) {
                        dataPR.sequenceNumber = rForSessionResults.readInt();
                        dataPR.sendTimestamp.integerPartOfSeconds = rForSessionResults.readInt();
                        dataPR.sendTimestamp.fractionalPartOfSeconds = rForSessionResults.readInt();
                        dataPR.sendError.s_z_scale = rForSessionResults.readByte();
                        dataPR.sendError.multiplier = rForSessionResults.readByte();

                        dataPR.receiveTimestamp.integerPartOfSeconds = rForSessionResults.readInt();
                        dataPR.receiveTimestamp.fractionalPartOfSeconds = rForSessionResults.readInt();
                        dataPR.receiveError.s_z_scale = rForSessionResults.readByte();
                        dataPR.receiveError.multiplier = rForSessionResults.readByte();

                        dataPR.ttl = rForSessionResults.readByte();

                        tSnd.setTimeInMillis((long)dataPR.sendTimestamp.timeInMillisecondsSince1970());
                        tRcv.setTimeInMillis((long)dataPR.receiveTimestamp.timeInMillisecondsSince1970());
                        tRcvNTP.setTimeInMillis((long)dataPR.receiveTimestamp.timeInMillisecondsSince1900());

                        if(tRcvNTP.getTimeInMillis()!=0){
                                variaoDelay=Math.abs(dataPR.receiveTimestamp.timeInMicrosecondsSince1970() - dataPR.sendTimestamp.timeInMicrosecondsSince1970())/1000.0;
                                // Sums the squared and absolute deviations from the mean; delays
                                // of 2, 4 and 6 ms give mean 4, squared sum 8 and absolute sum 4.
                                varianceDelay+=Math.pow((variaoDelay-(averageDelay/packetsReceivedInTime)),2);
                                averageJitter+=Math.abs(variaoDelay-(averageDelay/packetsReceivedInTime));
                        }
                    }//End For records received
                    
                    // Sample variance divides by n - 1, or by 1 when only one packet was timely.
                    // The example above gives 8 / 2 = 4, a standard deviation of 2 and a mean
                    // deviation of 4 / 3.
                    double variance = varianceDelay/((packetsReceivedInTime-1)>0?(packetsReceivedInTime-1):1);

                    // The value reported as jitter is this sample variance, shown to three
                    // decimals.
                    BigDecimal jitter = new BigDecimal(variance);

                    BigDecimal meanDeviation = new BigDecimal(averageJitter/packetsReceivedInTime);
                    
                    BigDecimal standardDeviation = new BigDecimal(Math.sqrt(variance)); // Square root of variance

                    BigDecimal aux_avgDelay = new BigDecimal(averageDelay/packetsReceivedInTime);

                    BigDecimal throug = new BigDecimal(throughput);

                        // The same report goes to the screen for save options 0 and 1 and to
                        // resultFile for 1 and 2.
                        if(saveOption==0 || saveOption==1){
                            System.out.println();
                            System.out.println("Statistics between machine "+this.senderInetAddress.getHostAddress()+" and "+this.receiverInetAddress.getHostAddress()+":");
                            System.out.println();
                            System.out.println("Number of active measurement packets requested to be sent in this OWAMP-Test Session = "+arrayOfdataRS[i].numberOfPackets);
                            System.out.println("Interval of Packets requested: ["+dataFS.beginSeq+","+dataFS.endSeq+"]");
                            System.out.println("Number of packets sent/Skipped in this interval = "+(dataFA.finished!=0?count+"/"+totalSkipped:"NA/NA"));
                            System.out.println("Results for the requested interval: Received = "+(packetsReceivedInTime+packetsNotReceivedInTimeout)+", Lost: Received after timeout/Not received = "+packetsNotReceivedInTimeout+"/"+(dataFA.finished!=0?totalLoss+"":"NA")+", Total lost = "+(packetsNotReceivedInTimeout+totalLoss)+", Duplicates = "+duplicates);
                            System.out.println("Average delay = "+aux_avgDelay.setScale(3,BigDecimal.ROUND_HALF_UP)+" ms, Min delay = "+minDelay+" ms, Max delay = "+maxDelay+" ms");
                            System.out.println("Delay Variation (Jitter) = "+jitter.setScale(3,BigDecimal.ROUND_HALF_UP)+" ms, Mean Deviation = "+meanDeviation.setScale(3,BigDecimal.ROUND_HALF_UP)+" ms, Standard Deviation = "+standardDeviation.setScale(3,BigDecimal.ROUND_HALF_UP)+" ms");
                            System.out.println("Throughput generated by OWAMP = "+(dataFA.finished!=0?throug.setScale(3,BigDecimal.ROUND_HALF_UP)+" bytes/s":"NA"));
                            System.out.println();
                            if(dataFA.finished==0)
                                System.out.println("Legend:\n\tNA: Not Available (The test session isn't finished yet)\n");
                        }

                        if(saveOption==1 || saveOption==2){
                            resultFile.println();
                            resultFile.println("Statistics between machine "+this.senderInetAddress.getHostAddress()+" and "+this.receiverInetAddress.getHostAddress()+":");
                            resultFile.println();
                            resultFile.println("Number of active measurement packets requested to be sent in this OWAMP-Test Session = "+arrayOfdataRS[i].numberOfPackets);
                            resultFile.println("Interval of Packets requested: ["+dataFS.beginSeq+","+dataFS.endSeq+"]");
                            resultFile.println("Number of packets sent/Skipped in this interval = "+(dataFA.finished!=0?count+"/"+totalSkipped:"NA/NA"));
                            resultFile.println("Results for the requested interval: Received = "+(packetsReceivedInTime+packetsNotReceivedInTimeout)+", Lost: Received after timeout/Not received = "+packetsNotReceivedInTimeout+"/"+(dataFA.finished!=0?totalLoss+"":"NA")+", Total lost = "+(packetsNotReceivedInTimeout+totalLoss)+", Duplicates = "+duplicates);
                            resultFile.println("Average delay = "+aux_avgDelay.setScale(3,BigDecimal.ROUND_HALF_UP)+" ms, Min delay = "+minDelay+" ms, Max delay = "+maxDelay+" ms");
                            resultFile.println("Delay Variation (Jitter) = "+jitter.setScale(3,BigDecimal.ROUND_HALF_UP)+" ms, Mean Deviation = "+meanDeviation.setScale(3,BigDecimal.ROUND_HALF_UP)+" ms, Standard Deviation = "+standardDeviation.setScale(3,BigDecimal.ROUND_HALF_UP)+" ms");
                            resultFile.println("Throughput generated by OWAMP = "+(dataFA.finished!=0?throug.setScale(3,BigDecimal.ROUND_HALF_UP)+" bytes/s":"NA"));
                            resultFile.println();
                            if(dataFA.finished==0)
                                resultFile.println("Legend:\n\tNA: Not Available (The test session isn't finished yet)\n");
                        
                            resultFile.println();

                            // The shared file is closed only after the last session of the batch.
                            if(closeResultFile)
                                resultFile.close();
                            System.out.println("Results saved to file " + resultFileName.getCanonicalPath());
                            System.out.println();
                        }

                }else if(packetsReceivedInTime==0 && !intervalConfianca){
                        if(saveOption==0 || saveOption==1){
                            System.out.println("Number of active measurement packets requested to be sent in this OWAMP-Test Session = "+arrayOfdataRS[i].numberOfPackets);
                            System.out.println("Interval of Packets requested: ["+dataFS.beginSeq+","+dataFS.endSeq+"]");
                            System.out.println("Number of packets sent/Skipped in this interval = "+(dataFA.finished!=0?count+"/"+totalSkipped:"NA/NA"));
                            System.out.println("Results for the requested interval: Received = "+(packetsReceivedInTime+packetsNotReceivedInTimeout)+", Lost: Received after timeout/Not received = "+packetsNotReceivedInTimeout+"/"+(dataFA.finished!=0?totalLoss+"":"NA")+", Total lost = "+(packetsNotReceivedInTimeout+totalLoss)+", Duplicates = "+duplicates);
                            System.out.println();
                            if(dataFA.finished==0)
                                System.out.println("Legend:\n\tNA: Not Available (The test session isn't finished yet)\n");
                        }

                         if(saveOption==1 || saveOption==2){
                            resultFile.println("Number of active measurement packets requested to be sent in this OWAMP-Test Session = "+arrayOfdataRS[i].numberOfPackets);
                            resultFile.println("Interval of Packets requested: ["+dataFS.beginSeq+","+dataFS.endSeq+"]");
                            resultFile.println("Number of packets sent/Skipped in this interval = "+(dataFA.finished!=0?count+"/"+totalSkipped:"NA/NA"));
                            resultFile.println("Results for the requested interval: Received = "+(packetsReceivedInTime+packetsNotReceivedInTimeout)+", Lost: Received after timeout/Not received = "+packetsNotReceivedInTimeout+"/"+(dataFA.finished!=0?totalLoss+"":"NA")+", Total lost = "+(packetsNotReceivedInTimeout+totalLoss)+", Duplicates = "+duplicates);
                           
                            resultFile.println();
                            if(dataFA.finished==0)
                                resultFile.println("Legend:\n\tNA: Not Available (The test session isn't finished yet)\n");

                            if(closeResultFile)
                                resultFile.close();
                            System.out.println("Results saved to file " + resultFileName.getCanonicalPath());
                            System.out.println();
                         }
                }

                // In confidence mode the figures are stored at arrayPos instead of being printed.
                if(intervalConfianca){
                    this.arrayNumOfSkippedPackets[arrayPos]=totalSkipped;
                    this.arrayDelay[arrayPos][0]=(packetsReceivedInTime==0)?0:averageDelay/packetsReceivedInTime;
                    this.arrayDelay[arrayPos][1]=minDelay;
                    this.arrayDelay[arrayPos][2]=maxDelay;
                    // Loss and duplicate ratios divide by nextSeqno minus skipped packets. For
                    // example, nextSeqno 100 with 4 skipped gives 96, so 3 late packets give
                    // 0.03125. A non-positive divisor gives ratios of 0.
                    int aux=dataFA.nextSeqno-totalSkipped;
                    this.arrayLossATO[arrayPos]=(aux>0)?(double)packetsNotReceivedInTimeout/aux:0;
                    this.arrayLossNR[arrayPos]=(aux>0)?(double)totalLoss/aux:0;
                    this.arrayDuplicates[arrayPos]=(aux>0)?(double)duplicates/aux:0;
                    this.arrayThroughput[arrayPos]=throughput;
                    // Fresh Calendar objects are made for each test, so the stored times are not
                    // shared with later tests.
                    this.arrayDataTime[arrayPos][0]=Calendar.getInstance();
                    this.arrayDataTime[arrayPos][1]=Calendar.getInstance();
                    this.arrayDataTime[arrayPos][0].setTimeInMillis((long)firstSend);
                    this.arrayDataTime[arrayPos][1].setTimeInMillis((long)lastSend);
                }

                rForSessionResults.close();
                return true;
            }catch(IOException e){
                System.err.println(e);
                try{
                    if(owpRandomFile!=null) owpRandomFile.close();
                    if(rForSessionResults!=null) rForSessionResults.close();
                }catch(IOException ce){
                }
            }
            
            return false;
        case 1:
            // A rejected request or an unknown accept value closes the socket; the caller decides
            // whether to delete the request file.
            closeSocket(socketToServer);

            System.err.println("Error: The Fetch-Session request was rejected.");
            System.err.println();

            return false;
        default:
            closeSocket(socketToServer);

            System.err.println("Error: The accept value is not valid.");

            return false;
        }
    }

    /**
     * Reads all Request Sessions saved in the client's RS directory.
     *
     * @return If the method was successfully executed return true, otherwise return false.
     */
    public boolean arrayOfRSfromFiles(){
        RandomAccessFile infile=null;
        // A missing folder is an error, while an empty folder succeeds with numRS 0 and leaves the
        // arrays as they were.
        if(!clientRSdir.exists()){
          System.err.println("Error: There is no Sessions to Fetch (the Client's directory with all RS files doesn't exit).");
          return false;
        }

        try{
          // Every entry in the folder is read as a request file, in the order listFiles returns.
          // The platform does not define that order, and the menu numbers follow it.
          File[] file = clientRSdir.listFiles();
          // The file count is narrowed to a short to match numRS.
          this.numRS=(short)file.length;
          if(file.length==0){
              return true;
          }

          // New arrays of the base types are made here, replacing any arrays given to a
          // constructor.
          this.arrayOfdataRS = new RequestSession[numRS];
          this.arrayOfdataSSD = new ScheduleSlotDescriptions[numRS][];

          for(int i=0;i<this.numRS;i++) {
            infile = new RandomAccessFile(file[i],"r");

            arrayOfdataRS[i] = new RequestSession();
            // readRSfromFile from OWAMP_Base fills the request and returns its slot descriptions;
            // null stops the whole load with false.
            arrayOfdataSSD[i] = readRSfromFile(arrayOfdataRS[i],infile);
            if (arrayOfdataSSD[i]==null) {
              infile.close();
              
              return false;
            }           
            infile.close();
          }
        }catch(IOException e) {
          System.err.println(e);

          return false;
        }
        return true;
    }    

    /**
     * Fetches the complete sessions in groups of tests and shows the statistics
     * of each group with 90% confidence intervals.
     */
    public void intervalConfianca(){
        // Asks for a group size between 1 and 3600 until one is given; unparsable text prints its
        // error and becomes -1.
        int nTests=0;
        try{
            do{
                System.out.print("Introduce the number of tests to be considered in each interval:");
                try {
                    nTests = Integer.parseInt(systemInReader.readLine().trim());
                }catch(NumberFormatException e){
                    System.err.println(e);
                    nTests=-1;
                }

                if(nTests<1 || nTests>3600){
                    System.err.println("Error: The value of number of tests read is not valid.");
                }
            }while(nTests<1 || nTests>3600);
           System.out.println();
        }catch(IOException e){
            System.err.println(e);
        }

        // Integer division: 10 sessions in groups of 3 give 3 groups, and the tenth session is not
        // fetched.
        int nIntervals = numRS/nTests;
        System.out.println("It exists "+nIntervals+" interval(s) with "+nTests+" tests. ");
        System.out.println();

        if(nIntervals==0){
           System.err.println("Error: There is not enough RS for the number of tests to one interval introduced.");
           return;
       }

        // The save menu is shown once and its choice kept in optionAux, since the fetches in this
        // mode show no menus and option may change.
        showSaveOptionMenu();
        short optionAux=(short)option;

        // Arrays sized to one group; each group overwrites them.
        this.arrayNumOfSkippedPackets = new int[nTests];
        this.arrayDuplicates = new double[nTests];
        this.arrayDelay = new double[nTests][3]; // average delay|min delay|max delay

        this.arrayLossATO = new double[nTests];
        this.arrayLossNR = new double[nTests];
        this.arrayThroughput = new double[nTests];
        this.arrayDataTime = new Calendar[nTests][2];

        double averageTestDelay = 0;
        double averageTestLossATO = 0;
        double averageTestLossNR = 0;
        double averageTestDuplicates = 0;
        double averageThroughput = 0;
        
        double varianceTestLossATO=0;
        double varianceTestLossNR=0;
        double varianceTestDuplicates=0;        
        double varianceTestThroughput=0;
        double varianceTestDelay=0;

        for(int i=0;i<nIntervals;i++){
           // arrayPos restarts for each group, so fetchSession writes into slots 0 to nTests-1.
           arrayPos=0;

           // Group i covers sessions i*nTests up to (i+1)*nTests-1; with nTests 3, group 1 covers
           // sessions 3, 4 and 5.
           for(int j=i*nTests;j<(i+1)*nTests;j++){
               // sending Fetch Session to get all packets
                if(!fetchSession(0,-1,j)){
                    System.err.println("Error: Error in processing Fetch Session nº "+(j+1)+".");
                    System.err.println();
                    System.err.println("  Possible errors:");
                    System.err.println();
                    System.err.println("  i)   If a test session is still in progress and a complete Fetch Session is requested, the receiver should ");
                    System.err.println("       reject the requested of FetchSession (we can not fetch the complete results of a session that is still ");
                    System.err.println("       operating).");
                    System.err.println("  ii)  The range of Test Packets requested doesn't exists or the receiver haven't received them yet.");
                    System.err.println("  iii) SessionReceiver file doesn't exist because the receiver received a not valid Stop Session packet or a ");
                    System.err.println("       StopSession packet with accept = 1. In these cases it invalidates the results of the Test Session.");
                    System.err.println("  iv)  The results have been deleted because a complete session has been asked previously.");
                    System.err.println();

                    // One failed fetch abandons all remaining groups without printing the current
                    // one.
                    closeSocket(socketToServer);

                    return;
                }

                closeSocket(socketToServer);

                arrayPos++;
           }

           if(optionAux==0 || optionAux==1){
               System.out.println("Statistics for test interval number "+(i+1));
               System.out.println();
               // The requested packet count shown is taken from the first session of the group.
               System.out.println("Number of active measurement packets requested to be sent in this OWAMP-Test Session = "+arrayOfdataRS[i*nTests].numberOfPackets);

               System.out.println();
               System.out.println("           Packets  Average delay   Min delay   Max delay   Received after timeout/Not received  Duplication    Throughput                          First Sent/Last Sent");
               System.out.println("            sent       (ms)           (ms)        (ms)                 loss ratio                   ratio ");
               System.out.println();
          }

            if(optionAux==1 || optionAux==2){
               resultFile.println("Statistics for test interval number "+(i+1));
               resultFile.println();
               resultFile.println("Number of active measurement packets requested to be sent in this OWAMP-Test Session = "+arrayOfdataRS[i*nTests].numberOfPackets);

               resultFile.println();
               resultFile.println("           Packets  Average delay   Min delay   Max delay   Received after timeout/Not received  Duplication    Throughput                          First Sent/Last Sent");
               resultFile.println("            sent       (ms)           (ms)        (ms)                 loss ratio                   ratio ");
               resultFile.println();
            }

          // Per-group sums of each test's figures, later divided by nTests.
          double averageDelay=0;
          double averageLossATO=0;
          double averageLossNR=0;
          double averageDuplicates=0;
          double averageThrouput=0;
          for(int j=0;j<nTests;j++){
              averageDelay+=arrayDelay[j][0];
              averageLossATO+=arrayLossATO[j];
              averageLossNR+=arrayLossNR[j];
              averageDuplicates+=arrayDuplicates[j];
              averageThrouput+=arrayThroughput[j];

              BigDecimal bdecAvgDelay = new BigDecimal(arrayDelay[j][0]);
              BigDecimal column_throug = new BigDecimal(arrayThroughput[j]);

              if(optionAux==0 || optionAux==1)
                    System.out.println((j+1)+" º Test     "+(arrayOfdataRS[i*nTests].numberOfPackets-arrayNumOfSkippedPackets[j])+"       "+ // Results column
                                bdecAvgDelay.setScale(3,BigDecimal.ROUND_HALF_UP)+"         "+new BigDecimal(arrayDelay[j][1]).setScale(3,BigDecimal.ROUND_HALF_UP)+"        "+new BigDecimal(arrayDelay[j][2]).setScale(3,BigDecimal.ROUND_HALF_UP)+"                 "+
                                new BigDecimal(arrayLossATO[j]).setScale(2,BigDecimal.ROUND_HALF_UP)+"/"+new BigDecimal(arrayLossNR[j]).setScale(2,BigDecimal.ROUND_HALF_UP)+"                   "+new BigDecimal(arrayDuplicates[j]).setScale(2,BigDecimal.ROUND_HALF_UP)+"          "+column_throug.setScale(3,BigDecimal.ROUND_HALF_UP)+"        "+
                                                          arrayDataTime[j][0].getTime()+" / "+arrayDataTime[j][1].getTime());

              if(optionAux==1 || optionAux==2)
                    resultFile.println((j+1)+" º Test     "+(arrayOfdataRS[i*nTests].numberOfPackets-arrayNumOfSkippedPackets[j])+"       "+ // Results column
                                bdecAvgDelay.setScale(3,BigDecimal.ROUND_HALF_UP)+"         "+new BigDecimal(arrayDelay[j][1]).setScale(3,BigDecimal.ROUND_HALF_UP)+"        "+new BigDecimal(arrayDelay[j][2]).setScale(3,BigDecimal.ROUND_HALF_UP)+"                 "+
                                new BigDecimal(arrayLossATO[j]).setScale(2,BigDecimal.ROUND_HALF_UP)+"/"+new BigDecimal(arrayLossNR[j]).setScale(2,BigDecimal.ROUND_HALF_UP)+"                   "+new BigDecimal(arrayDuplicates[j]).setScale(2,BigDecimal.ROUND_HALF_UP)+"          "+column_throug.setScale(3,BigDecimal.ROUND_HALF_UP)+"        "+
                                                          arrayDataTime[j][0].getTime()+" / "+arrayDataTime[j][1].getTime());
           }
           // Group means of the per-test figures, used both for printing and as the centre of each
           // interval.
           averageTestDelay=averageDelay/nTests;
           averageTestLossATO=averageLossATO/nTests;
           averageTestLossNR=averageLossNR/nTests;
           averageTestDuplicates=averageDuplicates/nTests;
           averageThroughput=averageThrouput/nTests;

           // The variances are computed for each interval
           varianceTestDelay=0;
           varianceTestLossATO=0;
           varianceTestLossNR=0;
           varianceTestDuplicates=0;
           varianceTestThroughput=0;

           for(int j=0;j<nTests;j++){
               varianceTestDelay+=Math.pow(arrayDelay[j][0]-averageTestDelay,2);
               varianceTestLossATO+=Math.pow(arrayLossATO[j]-averageTestLossATO,2);
               varianceTestLossNR+=Math.pow(arrayLossNR[j]-averageTestLossNR,2);
               varianceTestDuplicates+=Math.pow(arrayDuplicates[j]-averageTestDuplicates,2);
               varianceTestThroughput+=Math.pow(arrayThroughput[j]-averageThroughput,2);
           }

           // Sample variance over the tests divides by nTests - 1. With one test the sum is left
           // as is, and it is zero because the single value equals its mean.
           varianceTestDelay=(nTests==1)?varianceTestDelay:varianceTestDelay/(nTests-1);
           varianceTestLossATO=(nTests==1)?varianceTestLossATO:varianceTestLossATO/(nTests-1);
           varianceTestLossNR=(nTests==1)?varianceTestLossNR:varianceTestLossNR/(nTests-1);
           varianceTestDuplicates=(nTests==1)?varianceTestDuplicates:varianceTestDuplicates/(nTests-1);
           varianceTestThroughput=(nTests==1)?varianceTestThroughput:varianceTestThroughput/(nTests-1);

           BigDecimal atd = new BigDecimal(averageTestDelay);
           BigDecimal tht = new BigDecimal(averageThroughput);

           double finalResult;

           if(optionAux==0 || optionAux==1){
                System.out.println();
                System.out.println("Global Statistics");
                System.out.println();

                System.out.println("               Average delay (ms)    Average loss Received after timeout/Not received   Average Duplication   Average Throughput (bytes/s)");
                System.out.println("                   "+atd.setScale(3,BigDecimal.ROUND_HALF_UP)+"                               "+new BigDecimal(averageTestLossATO).setScale(2,BigDecimal.ROUND_HALF_UP)+"/"+new BigDecimal(averageTestLossNR).setScale(2,BigDecimal.ROUND_HALF_UP)+"                                "+new BigDecimal(averageTestDuplicates).setScale(2,BigDecimal.ROUND_HALF_UP)+"                    "+tht.setScale(3,BigDecimal.ROUND_HALF_UP));

                System.out.print("90% intervals");

                // Each 90% interval is the mean ± 1.6449 × sqrt(variance / nTests), 1.6449 being
                // the standard normal quantile for a two-sided 90% interval. A mean delay of 10
                // ms, variance 4 and 4 tests gives 10 ± 1.6449, printed as [8.355 11.645].
                finalResult=averageTestDelay - 1.6449*Math.sqrt(varianceTestDelay/nTests);

                BigDecimal delay_1 = new BigDecimal(finalResult);
                System.out.print("   ["+delay_1.setScale(3,BigDecimal.ROUND_HALF_UP));

                finalResult=averageTestDelay + 1.6449*Math.sqrt(varianceTestDelay/nTests);

                delay_1 = new BigDecimal(finalResult);
                System.out.print(" "+delay_1.setScale(3,BigDecimal.ROUND_HALF_UP)+"]");

                finalResult=averageTestLossATO - 1.6449*Math.sqrt(varianceTestLossATO/nTests);
                BigDecimal loss_1 = new BigDecimal(finalResult);
                System.out.print("               ["+loss_1.setScale(2,BigDecimal.ROUND_HALF_UP));

                finalResult=averageTestLossATO + 1.6449*Math.sqrt(varianceTestLossATO/nTests);
                loss_1 = new BigDecimal(finalResult);
                System.out.print(" "+loss_1.setScale(2,BigDecimal.ROUND_HALF_UP)+"]");

                finalResult=averageTestLossNR - 1.6449*Math.sqrt(varianceTestLossNR/nTests);
                loss_1 = new BigDecimal(finalResult);
                System.out.print(" / ["+loss_1.setScale(2,BigDecimal.ROUND_HALF_UP));

                finalResult=averageTestLossNR + 1.6449*Math.sqrt(varianceTestLossNR/nTests);
                loss_1 = new BigDecimal(finalResult);
                System.out.print(" "+loss_1.setScale(2,BigDecimal.ROUND_HALF_UP)+"]");

                finalResult=averageTestDuplicates - 1.6449*Math.sqrt(varianceTestDuplicates/nTests);
                loss_1 = new BigDecimal(finalResult);
                System.out.print("                      ["+loss_1.setScale(2,BigDecimal.ROUND_HALF_UP));

                finalResult=averageTestDuplicates + 1.6449*Math.sqrt(varianceTestDuplicates/nTests);
                loss_1 = new BigDecimal(finalResult);
                System.out.print(" "+loss_1.setScale(2,BigDecimal.ROUND_HALF_UP)+"]");

                finalResult=averageThroughput - 1.6449*Math.sqrt(varianceTestThroughput/nTests);
                loss_1 = new BigDecimal(finalResult);
                System.out.print("            ["+loss_1.setScale(3,BigDecimal.ROUND_HALF_UP));

                finalResult=averageThroughput + 1.6449*Math.sqrt(varianceTestThroughput/nTests);
                loss_1 = new BigDecimal(finalResult);
                System.out.print(" "+loss_1.setScale(3,BigDecimal.ROUND_HALF_UP)+"]");
                System.out.println();
                System.out.println();
                System.out.println();
           }

            // The file receives the same table and intervals as the screen.
            BigDecimal atdAux = new BigDecimal(averageTestDelay);
            BigDecimal throAux = new BigDecimal(averageThroughput);

           if(optionAux==1 || optionAux==2){
                resultFile.println();
                resultFile.println();
                resultFile.println("Global Statistics");
                resultFile.println();

                resultFile.println("               Average delay (ms)    Average loss Received after timeout/Not received   Average Duplication   Average Throughput (bytes/s)");
                resultFile.println("                   "+atdAux.setScale(3,BigDecimal.ROUND_HALF_UP)+"                               "+new BigDecimal(averageTestLossATO).setScale(2,BigDecimal.ROUND_HALF_UP)+"/"+new BigDecimal(averageTestLossNR).setScale(2,BigDecimal.ROUND_HALF_UP)+"                                "+new BigDecimal(averageTestDuplicates).setScale(2,BigDecimal.ROUND_HALF_UP)+"                    "+throAux.setScale(3,BigDecimal.ROUND_HALF_UP));

                resultFile.print("90% intervals");

                finalResult=averageTestDelay - 1.6449*Math.sqrt(varianceTestDelay/nTests);

                BigDecimal delay_1 = new BigDecimal(finalResult);
                resultFile.print("   ["+delay_1.setScale(3,BigDecimal.ROUND_HALF_UP));

                finalResult=averageTestDelay + 1.6449*Math.sqrt(varianceTestDelay/nTests);

                delay_1 = new BigDecimal(finalResult);
                resultFile.print(" "+delay_1.setScale(3,BigDecimal.ROUND_HALF_UP)+"]");

                finalResult=averageTestLossATO - 1.6449*Math.sqrt(varianceTestLossATO/nTests);
                BigDecimal loss_1 = new BigDecimal(finalResult);
                resultFile.print("               ["+loss_1.setScale(2,BigDecimal.ROUND_HALF_UP));

                finalResult=averageTestLossATO + 1.6449*Math.sqrt(varianceTestLossATO/nTests);
                loss_1 = new BigDecimal(finalResult);
                resultFile.print(" "+loss_1.setScale(2,BigDecimal.ROUND_HALF_UP)+"]");

                finalResult=averageTestLossNR - 1.6449*Math.sqrt(varianceTestLossNR/nTests);
                loss_1 = new BigDecimal(finalResult);
                resultFile.print(" / ["+loss_1.setScale(2,BigDecimal.ROUND_HALF_UP));

                finalResult=averageTestLossNR + 1.6449*Math.sqrt(varianceTestLossNR/nTests);
                loss_1 = new BigDecimal(finalResult);
                resultFile.print(" "+loss_1.setScale(2,BigDecimal.ROUND_HALF_UP)+"]");

                finalResult=averageTestDuplicates - 1.6449*Math.sqrt(varianceTestDuplicates/nTests);
                loss_1 = new BigDecimal(finalResult);
                resultFile.print("                      ["+loss_1.setScale(2,BigDecimal.ROUND_HALF_UP));

                finalResult=averageTestDuplicates + 1.6449*Math.sqrt(varianceTestDuplicates/nTests);
                loss_1 = new BigDecimal(finalResult);
                resultFile.print(" "+loss_1.setScale(2,BigDecimal.ROUND_HALF_UP)+"]");

                finalResult=averageThroughput - 1.6449*Math.sqrt(varianceTestThroughput/nTests);
                loss_1 = new BigDecimal(finalResult);
                resultFile.print("            ["+loss_1.setScale(3,BigDecimal.ROUND_HALF_UP));

                finalResult=averageThroughput + 1.6449*Math.sqrt(varianceTestThroughput/nTests);
                loss_1 = new BigDecimal(finalResult);
                resultFile.print(" "+loss_1.setScale(3,BigDecimal.ROUND_HALF_UP)+"]");
                resultFile.println();
                resultFile.println();
                resultFile.println();
                resultFile.println();
           }
        }
        
        // The result file is closed once, after all groups have been written.
        if(optionAux==1 || optionAux==2){
            resultFile.close();
            
            try{
                System.out.println("Results saved to file " + resultFileName.getCanonicalPath());
            }catch(IOException e){
                System.err.println(e);
            }
            
            System.out.println();
        }
    }


    /**
     * Process the complete procedure of fetching session records from
     * the Server to the database.
     *
     * @param dbHost The database host address.
     * @param dbName The name of the database.
     * @param dbUser The user name to connect to database.
     * @param dbPassword The password to connect to database.
     * @param dbTable The name of the database table (the session identifier in hexadecimal).
     * @param numberOfPackets The number of packets of the session.
     * @param meanPeriod Average time between packets (seconds).
     * @param startTime Time (in milliseconds) before which nothing is fetched.
     * @param confidenceRadius Time (in milliseconds) after startTime from which the complete session is fetched.
     * @return If the method was successfully executed return true, otherwise return false.
     */

    public boolean processFetchSessionToDataBase(String dbHost, String dbName, String dbUser, String dbPassword, String dbTable, int numberOfPackets, double meanPeriod, long startTime, double confidenceRadius){
        // Before startTime the method does nothing and reports success, so it can simply be called
        // again later.
        if(startTime>(long)hiResTimer.milliTime())
            return true;

        // Escaped forms of the table name, as identifier and as string value
        String tableId = dbTable.replace("`","``");
        // In the identifier form, backticks are doubled so the name stays inside its quotes. In
        // the string form used for the sid column, backslashes and single quotes are doubled.
        String sidValue = dbTable.replace("\\","\\\\").replace("'","''");

        MySQLcom sqlCon;
        Connection con;
        try{
          // MySQLcom opens the connection; any failure prints and returns false before any table
          // is touched.
          sqlCon = new MySQLcom(dbHost,dbName,dbUser,dbPassword);
          con = sqlCon.getConnection();
        }catch(Exception e){
          System.out.println(e);
          
          return false;
        }

        try{
            // Create the result table
            String query_str = "CREATE TABLE `"+tableId+"` (id INT NOT NULL AUTO_INCREMENT, sequenceNumber INT, sendTimestamp DOUBLE, sendError_s_z_scale INT, sendError_multiplier INT, receiveTimestamp DOUBLE, receiveError_s_z_scale INT, receiveError_multiplier INT, TTL INT(3), delay DOUBLE /*Packet delay in milliseconds*/, PRIMARY KEY (id))";
            sqlCon.executeUpdate(con,query_str);
        }catch(Exception e){
            // The result table exists already
            try{
                // If creation fails but the table can be counted, the session is taken as already
                // stored and the method returns true without contacting the server. If it cannot
                // be counted, the creation error is printed and false returned.
                ResultSet rs = sqlCon.executeQuery(con,"SELECT COUNT(*) FROM `"+tableId+"`");
                rs.close();
            }catch(Exception ex){
                System.err.println(e);
                
                sqlCon.close(con);
                return false;
            }
            
            sqlCon.close(con);
            return true;
        }

        // A companion table with the suffix SRD holds skipped ranges. If it cannot be made, the
        // result table is dropped so a later run starts from scratch.
        try{
            // Create SRD table for skipped packets
            String query_str = "CREATE TABLE `"+tableId+"SRD` (id int NOT NULL AUTO_INCREMENT, firstSeqnoSkipped int, lastSeqnoSkipped int, PRIMARY KEY (id))";

            sqlCon.executeUpdate(con,query_str);
        }catch(Exception e){
            try{
                String query_str = "DROP TABLE `"+tableId+"`";
                sqlCon.executeUpdate(con,query_str);
            }catch(Exception ex){
                System.err.println(ex);
                
                sqlCon.close(con);
                return false;
            }
            
            System.err.println(e);
            
            sqlCon.close(con);
            return false;
        }

        try{
            // Create table for saving all Session Records
            String query_str = "CREATE TABLE SessionDescriptionRecords (sid VARCHAR(32) NOT NULL, nextSeqno int, numberOfSkipRanges int, numberOfRecords int, PRIMARY KEY (sid))";
            sqlCon.executeUpdate(con,query_str);
        }catch(Exception e){
            try{
                ResultSet rs = sqlCon.executeQuery(con,"SELECT COUNT(*) FROM SessionDescriptionRecords");
                rs.close();
            }catch (Exception ex) {
                System.err.println(e);

                 try{
                    String query_str = "DROP TABLE `"+tableId+"`";
                    sqlCon.executeUpdate(con,query_str);

                    query_str = "DROP TABLE `"+tableId+"SRD`";
                    sqlCon.executeUpdate(con,query_str);
                }catch(Exception ex2){
                    System.err.println(ex2);
                    
                    sqlCon.close(con);
                    return false;
                }
                
                sqlCon.close(con);
                return false;
            }
        }

        // These message objects are reused by every poll below.
        FetchSessionToBeSend dataFS = new FetchSessionToBeSend();
        this.dataFA = new Fetch_AckReceiver();
        // finished starts at 0, so the first poll is not mistaken for a finished session.
        this.dataFA.finished=0;
        RequestSessionReceiver dataRS = new RequestSessionReceiver();
        ScheduleSlotDescriptionsReceiver[] dataSSD= null;
        OwampTestPacketRecordReceiver dataPR = new OwampTestPacketRecordReceiver();
        IntegrityZeroPaddingReceiver dataIZP = new IntegrityZeroPaddingReceiver(16);

        String query_str = null;
        int nResults = 0;
        // The table name is the hex session id, decoded back to the bytes sent with each request.
        byte[] sid = owampHexDecode(dbTable);

        boolean finish=false;
        // Polls are spaced at twice the mean packet period, with a minimum of 2 s; meanPeriod 0.5
        // gives 2000 ms and 3.0 gives 6000 ms.
        int sleepTime = (((int)(meanPeriod*1000))*2)<2000?2000:((int)(meanPeriod*1000))*2;
        int i=0;
        boolean result;

        try{
          do{
            try{
                // The current row count becomes the first sequence number requested, so each poll
                // asks only for records beyond those stored; 40 rows give a request from 40 to
                // numberOfPackets-1.
                ResultSet rs = sqlCon.executeQuery(con,"SELECT COUNT(*) FROM `"+tableId+"`");
                if(rs.next())
                    nResults = rs.getInt(1);
                rs.close();
            }catch(Exception ex){
                System.out.println(ex);
                
                sqlCon.close(con);
                return false;
            }

            int beginSequenceNumber=nResults;
            int endSequenceNumber=numberOfPackets-1;

            // After the session time, or when it is finished, the complete session is requested
            if(startTime+Math.round(confidenceRadius)<(long)hiResTimer.milliTime() || this.dataFA.finished==1){
                beginSequenceNumber=0;
                endSequenceNumber=-1;
                finish=true;
            }

            // The socket from main starts unconnected and is closed after each poll, so a
            // connection is set up here each time.
            if(socketToServer.isClosed() || !socketToServer.isConnected()){
                socketToServer=connectionSetupRequest(1,serverAddress,serverTCPportNumber,240000);
                if (socketToServer==null){
                    System.err.println("Error: The Server specified doesn't exist.\n");
                    System.err.println("Error: Error in processing Connection Setup.");

                    throw new Exception();
                }
            }

            // Fills the reused request object with this poll's range and the session id before it
            // is sent.
            dataFS.fetchSessionToBeSend(beginSequenceNumber,endSequenceNumber,sid);

            dataFS.sendFS(socketToServer);

            // Receive the FA packet
            if(!this.dataFA.receiveFA(socketToServer)){
                System.err.println("Error: Error in receiving the packet Fetch-Ack in operation Fetch Session.");
                closeSocket(socketToServer);

                throw new Exception();
            }

            // Unlike fetchSession, nextSeqno is checked on every poll; an invalid value drops both
            // session tables and returns false.
            if(this.dataFA.nextSeqno<0 || this.dataFA.nextSeqno>numberOfPackets){
                System.err.println("Error: Error in receiving the packet Fetch-Ack (Invalid Next Seqno field).");
                closeSocket(socketToServer);

                try{
                    query_str ="drop table `"+tableId+"`";
                    sqlCon.executeUpdate(con,query_str);

                    query_str ="drop table `"+tableId+"SRD`";
                    sqlCon.executeUpdate(con,query_str);
                    
                    sqlCon.close(con);
                    return false;
                }catch(Exception e){
                    System.out.println(e);
                    
                    sqlCon.close(con);
                    return false;
                }
            }

            switch(dataFA.accept){
                case 0:
                    // Before a complete fetch, the stored rows are deleted and the id counter
                    // reset, so the complete records replace the partial ones.
                    if(finish){ // Delete all packets from a session record if the complete session is asked
                        sqlCon.executeUpdate(con,"DELETE FROM `"+tableId+"` WHERE id > 0");

                        // Reset auto_increment
                        sqlCon.executeUpdate(con,"ALTER TABLE `"+tableId+"` AUTO_INCREMENT = 0");
                    }

                    // Receive the Reproduction of the RS of OWAMP-Test session data
                    if((!dataRS.receiveRS(socketToServer))){
                        System.err.println("Error: Error receiving the Reproduction of the RS of OWAMP-Test session data from "+socketToServer.toString());
                        System.err.println("Error: Error receiving the OWAMP-Test session data from the Server.");
                        System.err.println();

                        throw new Exception();
                    }

                    // Slot receivers are allocated on the first poll, while the table is still
                    // empty, and reused on later polls.
                    if(nResults==0)
                        dataSSD = new ScheduleSlotDescriptionsReceiver[dataRS.numberOfScheduleSlots];
                    for (i=0;i<dataRS.numberOfScheduleSlots;i++){
                        if(nResults==0)
                            dataSSD[i] = new ScheduleSlotDescriptionsReceiver();
                        if (!dataSSD[i].receiveSSD(socketToServer)) {
                            System.err.println("Error: Error receiving the Reproduction of the RS of OWAMP-Test session data from "+socketToServer.toString());
                            System.err.println("Error: Error receiving the OWAMP-Test session data from Server.");
                            System.err.println();

                            throw new Exception();
                        }
                    }

                    // Receive the IZP of OWAMP-Test session data
                    if(!dataIZP.receiveIZP(socketToServer)){
                        System.err.println("Error: Error receiving the Reproduction of the RS of OWAMP-Test session data from "+socketToServer.toString());
                        System.err.println("Error: Error receiving the OWAMP-Test session data from Server.");
                        System.err.println();

                        throw new Exception();
                    }

                    // Receive the SRD of OWAMP-Test session data
                    if(dataFA.numSkipRanges!=0){
                        buffer=new byte[8];
                        String query_Skipped;

                        for(int j1=0;j1<dataFA.numSkipRanges;j1++){
                            if(8!=(receivePacket(this.socketToServer,buffer,0,8))){
                                System.err.println("Error: Error receiving the OWAMP-Test session data Skip Range descriptions in operation Fetch session from "+socketToServer.toString());
                                System.err.println("Error: Error receiving the OWAMP-Test session data from Server.");

                                throw new Exception();
                            }else{
                                if(finish){ // Save on database
                                    query_Skipped ="insert into `"+tableId+"SRD` (firstSeqnoSkipped, lastSeqnoSkipped)"+" values ('"+Packets.getIntFromByteArray(buffer,0)+"', '"+Packets.getIntFromByteArray(buffer,4)+"')";
                                    sqlCon.executeUpdate(con,query_Skipped);
                                }
                             }
                        }
                        // As in fetchSession, an odd number of ranges is followed by an extra
                        // 8-byte block that is read and dropped.
                        if((dataFA.numSkipRanges%2)==1 && (8!=receivePacket(socketToServer,buffer,0,8))){
                            System.err.println("Error: Error receiving the OWAMP-Test session data Skip Range descriptions in operation Fetch session from "+socketToServer.toString());
                            System.err.println("Error: Error receiving the OWAMP-Test session data from Server.");

                            throw new Exception();
                        }
                    }

                    // Receive the IZP of OWAMP-Test session data
                    if(!dataIZP.receiveIZP(socketToServer)){
                        System.err.println("Error: Error receiving the OWAMP-Test session data IntegrityZeroPadding in operation Fetch session from "+socketToServer.toString());
                        System.err.println("Error: Error receiving the OWAMP-Test session data from Server.");
                        System.err.println();

                        throw new Exception();
                    }

                   // Receive the PR of owamp-test session data
                    for (i=0;i<dataFA.numRecords;i++) {
                        if(!dataPR.receivePR(socketToServer)){
                            System.err.println("Error: Error receiving packet PacketRecord "+(i+1)+" in operation Fetch session from "+socketToServer.toString());
                            System.err.println("Error: Error receiving the OWAMP-Test session data from Server.");
                            System.err.println();

                            throw new Exception();
                        }

                        // Calculate packet delay
                        double delay = (dataPR.receiveTimestamp.timeInMicrosecondsSince1970()-dataPR.sendTimestamp.timeInMicrosecondsSince1970())/1000.0;
                        // A lost packet's receive time is stored as 0.0. Error and TTL bytes are
                        // masked with 0xFF, so a byte such as -1 is stored as 255.
                        query_str = "INSERT INTO `"+tableId+"` (sequenceNumber, sendTimestamp, sendError_s_z_scale, sendError_multiplier, receiveTimestamp, receiveError_s_z_scale, receiveError_multiplier, ttl, delay) values ('"+dataPR.sequenceNumber+"', '"+dataPR.sendTimestamp.timeInMillisecondsSince1970()+"', '"+(dataPR.sendError.s_z_scale & 0xFF)+"', '"+(dataPR.sendError.multiplier & 0xFF)+"', '"+(((long)dataPR.receiveTimestamp.timeInMillisecondsSince1900())!=0?dataPR.receiveTimestamp.timeInMillisecondsSince1970():0.0)+"', '"+(dataPR.receiveError.s_z_scale & 0xFF)+"', '"+(dataPR.receiveError.multiplier & 0xFF)+"', '"+(dataPR.ttl & 0xff)+"', '"+delay+"')";
                        sqlCon.executeUpdate(con,query_str);
                    }

                    if(!dataIZP.receiveIZP(socketToServer)){
                        System.err.println("Error: Error receiving the OWAMP-Test session data IntegrityZeroPadding in operation Fetch session from "+socketToServer.toString());

                        throw new Exception();
                    }

                    break;
                // A rejection is tolerated on partial polls, where the loop retries later, but is
                // fatal on the final complete request.
                case 1:
                    System.err.println("Error: The Fetch-Session request was rejected.");
                    System.err.println();

                    if(finish)
                        throw new Exception();
                    break;
                default:
                    closeSocket(socketToServer);

                    System.err.println("Error: The accept value is not valid.");

                    throw new Exception();
            }

            // Waits between polls only while still inside the wait window; after it, the loop
            // moves straight on to the complete fetch.
            if((startTime+Math.round(confidenceRadius))>(long)hiResTimer.milliTime()){
                try{
                    sleep(sleepTime);
                }catch(Exception e){
                }
            }

            // The connection is closed after every poll and reopened by the next.
            closeSocket(socketToServer);
          }while(!finish);

          // Saves to SessionDescriptionRecords table the records received for the session
          query_str = "INSERT INTO SessionDescriptionRecords (sid, nextSeqno, numberOfSkipRanges, numberOfRecords) values ('"+sidValue+"', '"+dataFA.nextSeqno+"', '"+dataFA.numSkipRanges+"', '"+dataFA.numRecords+"')";
          sqlCon.executeUpdate(con,query_str);

          sqlCon.close(con);
          return true;
        }catch(Exception e) {
            // Any failure in the loop closes the socket and drops both session tables so a later
            // run can recreate them; result is then false.
            System.out.println(e);
            closeSocket(socketToServer);

            try{
                query_str ="drop table `"+tableId+"`";
                sqlCon.executeUpdate(con,query_str);

                query_str ="drop table `"+tableId+"SRD`";
                sqlCon.executeUpdate(con,query_str);

                sqlCon.close(con);
                result=false;
            }catch(Exception e1){
                System.out.println(e1);
                sqlCon.close(con);
                return false;
            }
        } finally{
            // Runs on every return path, including the successful return inside the try.
            System.runFinalization();
            System.gc();
        }

        return result;
    }

  public static void main(String[] args) {
    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
    // Exactly 10 or 12 arguments select the database mode. They are: 0 server; 1 to 4 database
    // host, name, user and password; 5 table (the hex session id); 6 packet count; 7 mean period;
    // 8 start time; 9 wait window; and optionally 10 NTP server and 11 update interval.
    if(args.length==10 || args.length==12){
        try{
            String tmpString = args[0].trim();
            String server_name = tmpString;
            InetAddress serverAddress = null;
            int serverTCPportNumber = DEFAULT_SEVER_PORT;
            boolean isIpv6=false;

            try{
                // Brackets mark an IPv6 host, with an optional port after "]:"; otherwise a colon
                // separates host and port. For example, name:9000 gives host name and port 9000,
                // and a bare name keeps DEFAULT_SEVER_PORT.
                if(tmpString.indexOf("[")!=-1){
                    isIpv6=true;
                    if(tmpString.indexOf("]:")!=-1){
                        serverTCPportNumber = Integer.parseInt(tmpString.substring(tmpString.indexOf("]:")+2));
                    }

                    tmpString = tmpString.substring(tmpString.indexOf("[")+1,tmpString.indexOf("]"));
                }else if(tmpString.indexOf(":")!=-1){
                    serverTCPportNumber = Integer.parseInt(tmpString.substring(tmpString.indexOf(":")+1));
                    tmpString = tmpString.substring(0,tmpString.indexOf(":"));
                }

                // parseInt accepts negative text, so the port is range-checked separately.
                if(serverTCPportNumber<0 || serverTCPportNumber>=65536){
                    System.err.println("Error: Server TCP port number out of range ("+serverTCPportNumber+").");
                    System.err.println();
                    System.exit(1);
                }

                // Resolves every address of the name and keeps the first of the requested family,
                // judged by address length: 16 bytes for IPv6, 4 for IPv4. If none matches, the
                // program exits.
                InetAddress[] serverAddresses = InetAddress.getAllByName(tmpString);

                for(int i=0;i<serverAddresses.length;i++){
                    if(isIpv6 && serverAddresses[i].getAddress().length==16){
                        serverAddress=serverAddresses[i];
                        break;
                    }
                    if(!isIpv6 && serverAddresses[i].getAddress().length==4){
                        serverAddress=serverAddresses[i];
                        break;
                    }
                    if(i==serverAddresses.length-1){
                        System.err.println("Error: There isn't a valid IPv"+(isIpv6?6:4)+" address for the server address introduced ("+tmpString+").");
                        System.err.println();

                        System.exit(1);
                    }
                }
            }catch(NumberFormatException e){
                System.err.println("Error: The the server address read is not a valid address ("+server_name+").");
                System.err.println("The server address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) \nthe server address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
                System.err.println();
                System.exit(1);
            }catch(Exception e){
               System.err.println("Error: The the server address read is not a valid address ("+server_name+").");
               System.err.println("The server address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) \nthe server address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
               System.err.println();
               System.exit(1);
            }

            tmpString = null;
            int i=-1;
            // With 12 arguments, the NTP server must resolve and must not be a loopback address,
            // and the update interval must not be negative.
            if(args.length==12){
                tmpString = args[10].trim();

                try{
                    InetAddress ntpServerAddress = InetAddress.getByName(tmpString);

                    if(ntpServerAddress.isLoopbackAddress()){
                        System.err.println("Error: The NTP server's address read is not a valid address ("+InetAddress.getByName(tmpString)+").");

                        System.exit(1);
                    }
                }catch(Exception e){
                    System.err.println("Error: The NTP server's address read is not a valid address ("+tmpString+").");
                    System.err.println();
                    System.exit(1);
                }

                i = Integer.parseInt(args[11].trim());

                if(i<0){
                    System.err.println("Error: The value of updateInterval can not be a negative number ("+i+").");
                    System.err.println();
                    System.exit(1);
                }
            }

            HiResTimer hiResTimer;

            // i stays -1 with 10 arguments, so the single-argument timer is built with a null
            // server name.
            if(i==-1)
                hiResTimer = new HiResTimer(tmpString);
            else
                hiResTimer = new HiResTimer(tmpString,i);

            // The socket passed in is unconnected; processFetchSessionToDataBase connects it on
            // its first poll.
            OWAMP_FetchClient client = new OWAMP_FetchClient(serverAddress,serverTCPportNumber,new Socket(),br,hiResTimer);

            // Numeric arguments are parsed here, so a malformed number is reported by the
            // NumberFormatException handler below.
            boolean result = client.processFetchSessionToDataBase(args[1],args[2],args[3],args[4],args[5],Integer.parseInt(args[6].trim()),Double.parseDouble(args[7].trim()),Long.parseLong(args[8].trim()),Double.parseDouble(args[9].trim()));

            if(!result){
                System.err.println("Error: Error processing session.");
                System.exit(1);
            }
        }catch(NumberFormatException e){
          System.err.println(e);
          System.err.println("Error: One argument value read is not valid.");
          System.err.println("Error: Error processing session.");
          System.exit(1);
        }
      // The database mode finishes here with status 0, so the interactive code below runs only for
      // other argument counts.
      System.exit(0);
    }

    InetAddress serverAddress = null;
    int serverTCPportNumber = DEFAULT_SEVER_PORT;
    String s=null;
    boolean valid;
    // if nothing passed as argument
    do{
      // The address prompt repeats until the text parses and resolves to an address of the
      // requested family.
      valid = true;
      System.out.print("Introduce the address of the Server: ");

      try {
          s = br.readLine().trim();
      }catch (IOException e) {
          System.err.println(e);
          System.err.println("Error: You must introduce a valid IP address.");
          valid = false;
      }

      if(valid){
          String server_name = s;
          serverTCPportNumber = DEFAULT_SEVER_PORT;

          try{
                boolean isIpv6=false;
                if(s.indexOf("[")!=-1){
                    isIpv6=true;
                     if(s.indexOf("]:")!=-1){
                         serverTCPportNumber = Integer.parseInt(s.substring(s.indexOf("]:")+2));
                     }

                     s = s.substring(s.indexOf("[")+1,s.indexOf("]"));
                }else if(s.indexOf(":")!=-1){
                     serverTCPportNumber = Integer.parseInt(s.substring(s.indexOf(":")+1));
                     s = s.substring(0,s.indexOf(":"));
                }

                // An out-of-range port throws to the general handler, which prints the format help
                // and asks again.
                if(serverTCPportNumber<0 || serverTCPportNumber>=65536){
                     System.err.println("Error: Server TCP port number out of range ("+serverTCPportNumber+").");
                     System.err.println();
                     throw new Exception();
                 }

                 InetAddress[] tmp = InetAddress.getAllByName(s);

                 // Same family selection as in the argument path, but a miss asks again instead of
                 // exiting.
                 for(int i=0;i<tmp.length;i++){
                     if(isIpv6 && tmp[i].getAddress().length==16){
                         serverAddress=tmp[i];
                         break;
                     }
                     if(!isIpv6 && tmp[i].getAddress().length==4){
                         serverAddress=tmp[i];
                         break;
                     }
                     if(i==tmp.length-1){
                        System.err.println("Error: There isn't a valid IPv"+(isIpv6?6:4)+" address for the server address introduced ("+s+").");
                        System.err.println();

                        valid=false;
                     }
                }
            }catch(NumberFormatException e){
                System.err.println("Error: The the server address read is not a valid address ("+server_name+").");
                System.err.println("The server address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) \nthe server address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
                System.err.println();

                valid=false;
            }catch(Exception e){
                System.err.println("Error: The the server address read is not a valid address ("+server_name+").");
                System.err.println("The server address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) \nthe server address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
                System.err.println();

                valid=false;
            }
      }
    }while(!valid);

    System.out.println();
    // ntpServer stays null unless the answer is yes or y, in which case a non-loopback NTP server
    // is required.
    String ntpServer = null;
    int updateInterval = -1;
    boolean invalid = false;

    try{
        System.out.print("Do you want to get the time reference directly from a NTP server? (Default NO) ");
        s = br.readLine().trim();
        if(s.compareToIgnoreCase("yes")==0 || s.compareToIgnoreCase("y")==0){
            do{
                System.out.print("Introduce the address of the NTP server: ");
                ntpServer = br.readLine().trim();
                invalid=false;

                try{
                    InetAddress ntpServerAddress = InetAddress.getByName(ntpServer);

                    if(ntpServerAddress.isLoopbackAddress()){
                        System.err.println("Error: The NTP server's address read is not a valid address ("+InetAddress.getByName(ntpServer)+").\n");
                        invalid=true;
                    }
                }catch(Exception e){
                    invalid=true;

                    System.err.println("Error: The NTP server's address read is not a valid address ("+ntpServer+").");
                    System.err.println();
                }
            }while(invalid);
        }

         System.out.println();
         // The update interval is asked for even without an NTP server. Empty input gives 2
         // minutes, and negative or unparsable values ask again.
         do{
               System.out.print("Introduce the value (in minutes) to be used for the interval time between two consecutives " +
                            "updates to the time reference (Default 2): ");

                try {
                    invalid=false;
                    s = br.readLine().trim();
                    updateInterval = Integer.parseInt(s);
                }catch(NumberFormatException e){
                    if(s.length()==0){
                        updateInterval = 2;
                    }else{
                        invalid=true;
                        System.err.println("Error: "+e+".");
                        System.err.println("Error: The value of the interval time between two consecutives updates to the time reference read is not a valid.");
                        System.err.println();
                    }
                }

               if(updateInterval<0 && !invalid){
                   invalid=true;
                   System.err.println("Error: The value of updateInterval can not be a negative number ("+updateInterval+").");
                   System.err.println();
               }
         }while(invalid);

        System.out.println();

    }catch (IOException e) {
        System.err.println("Error: "+e+".");
        System.exit(1);
    }

    // Built with the chosen NTP server, which may be null, and the update interval.
    HiResTimer hiResTimer = new HiResTimer(ntpServer,updateInterval);

    // The client starts with an unconnected socket, which fetchSession connects on demand.
    OWAMP_FetchClient client = new OWAMP_FetchClient(serverAddress,serverTCPportNumber,new Socket(),br,hiResTimer);

    // Create the Fetch Client directory
    
    if(!client.fetchClientDir.exists())
        client.fetchClientDir.mkdir();

    if(!client.packetResults.exists())
        client.packetResults.mkdir();

    if(!client.testResults.exists())
        client.testResults.mkdir();

    while(client.processFetchSession(true));
    // processFetchSession returns true to show the menu again and false to stop, after which the
    // program exits.
    System.exit(0);

  }
}
