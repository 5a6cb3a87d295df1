package alvalio;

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
 * Extends OWAMP_Base and uses its inherited fields rand, buffer, serverSocket and hiResTimer along
 * with helpers called below such as connectionSetupRequest, isSocketConnected, closeSocket,
 * receivePacket, owampHexEncode, owampHexDecode, determineSeReAddress, readRSfromFile and
 * totalTimeToWait. All fetch and reporting state sits in instance fields, so one instance runs one
 * fetch sequence at a time.
 */
public class OWAMP_FetchClient extends OWAMP_Base {  
    /**
     * fetchSession and processFetchSessionToDataBase replace this field with a new connection
     * whenever the current one is closed or not connected. After a reconnect the field, not the
     * constructor argument, holds the live control connection. Most exit paths close it, so each
     * new fetch usually starts by reconnecting.
     */
    private Socket socketToServer; // Socket to communicate with the OWAMP-Server
    private InetAddress serverAddress; // The server address used in the OWAMP communication.
    private int serverTCPportNumber; // The server's TCP portNumber used in the OWAMP-Control communication.

  /* ********************************************************************************************** *\
   **                        Construtor e Métodos de alteração dos dados                           **
  \* ********************************************************************************************** */
    /**
	 *  Simple Constructor.
     *  @param serverAddress - The server address used in the OWAMP communication.
     *  @param serverTCPportNumber - The server's TCP portNumber used in the OWAMP-Control communication.
	 *  @param socketToServer - Socket used in the comunication with the server that is supplied from the main
     *  @param systemInReader - Reference to a BufferedReader to read records from system.in
     *  @param hiResTimer - Instance of the class used to make the client timestamps.
	 */
    public OWAMP_FetchClient(InetAddress serverAddress, int serverTCPportNumber, Socket socketToServer, BufferedReader systemInReader, HiResTimer hiResTimer) {		
        // Same setup as the other two constructors, except that no session arrays are given: numRS
        // stays 0, so this instance is meant for callers that load sessions from files
        // (processFetchSession(true)) or for the database path, which takes its session data as
        // arguments.
        rand = new Random();
        this.serverAddress = serverAddress;
        this.serverTCPportNumber = serverTCPportNumber;
        // buffer is the inherited scratch array. fetchSession and processFetchSessionToDataBase
        // later replace it with an 8-byte array to read skip ranges, so the size set here matters
        // only until the first fetch that has skip ranges.
        buffer = new byte[112];
        this.socketToServer = socketToServer;
        this.systemInReader = systemInReader;
        this.hiResTimer = hiResTimer;

        try {
            // Creates an unbound ServerSocket for the inherited field. A failure is only printed
            // to standard error, which leaves serverSocket null, and construction still completes.
            serverSocket = new ServerSocket();
        } catch (IOException e) {System.err.println(e);}
    }

    /**
	 *  Constructor used to fetch the corresponding Request Sessions supplied from the main.
     *  @param serverAddress - The server address used in the OWAMP communication.
     *  @param serverTCPportNumber - The server's TCP portNumber used in the OWAMP-Control communication.
	 *  @param socketToServer - Socket used in the comunication with the server that is supplied from the main.
     *  @param arrayOfdataRS - Array of Request Session data to be fetched.
     *  @param arrayOfdataSSD - Array of Schedule Slot Descriptions data corresponding to the arrayOfdataRS to be fetched.
     *  @param numRS - Number of Clients's Request Sessions of the client to be fetched.
     *  @param systemInReader - Reference to a BufferedReader to read records from system.in.
     *  @param hiResTimer - Instance of the class used to make the client timestamps.
	 */
    public OWAMP_FetchClient(InetAddress serverAddress, int serverTCPportNumber, Socket socketToServer, RequestSessionToBeSend[] arrayOfdataRS, ScheduleSlotDescriptionsToBeSend[][] arrayOfdataSSD, short numRS, BufferedReader systemInReader, HiResTimer hiResTimer) {
        // This constructor takes request and slot descriptions prepared by the caller. This lets
        // processFetchSession(false) offer those sessions without scanning clientRSdir.
        rand = new Random();
        this.serverAddress = serverAddress;
        this.serverTCPportNumber = serverTCPportNumber;
        // The arrays are assigned by reference, not copied, so later changes the caller makes to
        // them are seen by this instance.
        this.arrayOfdataRS = arrayOfdataRS;
        this.arrayOfdataSSD = arrayOfdataSSD;
        // numRS bounds every loop over arrayOfdataRS in processFetchSession and intervalConfianca,
        // so it must not exceed the length of either array.
        this.numRS = numRS;
        buffer = new byte[112];
        this.socketToServer = socketToServer;
        this.systemInReader = systemInReader;
        this.hiResTimer = hiResTimer;
        try {
            serverSocket = new ServerSocket();
        } catch (IOException e) {System.err.println(e);}
    }

    /**
	 *  Constructor used to fetch a single Request Session.
     *  @param serverAddress - The server address used in the OWAMP communication.
     *  @param serverTCPportNumber - The server's TCP portNumber used in the OWAMP-Control communication.
     *  @param dataRS - The Request Session data to be fetched.
	 *  @param socketToServer - Socket used in the comunication with the server that is supplied from the main.
     *  @param systemInReader - Reference to a BufferedReader to read records from system.in.
     *  @param hiResTimer - Instance of the class used to make the client timestamps.
	 */
    public OWAMP_FetchClient(InetAddress serverAddress, int serverTCPportNumber, RequestSessionToBeSend dataRS, Socket socketToServer, BufferedReader systemInReader, HiResTimer hiResTimer) {
        // Wraps one session so fetchSession can be called with index 0. numRS and arrayOfdataSSD
        // are not set by this constructor.
        rand = new Random();
        this.serverAddress = serverAddress;
        this.serverTCPportNumber = serverTCPportNumber;
        buffer = new byte[112];
        // Builds a new RequestSession from each field of dataRS and stores it as the only element
        // of a one-element array. fetchSession reads the sid, numberOfPackets, mbz_iPVN and
        // addresses from that copy.
        arrayOfdataRS = new RequestSession[1];
        arrayOfdataRS[0] = new RequestSession(dataRS.mbz_iPVN, dataRS.confSender, dataRS.confReceiver, dataRS.numberOfScheduleSlots, dataRS.numberOfPackets, dataRS.senderPort, dataRS.receiverPort, dataRS.senderAddress, dataRS.receiverAddress, dataRS.sid, dataRS.paddingLenght, dataRS.startTime, dataRS.timeout, dataRS.typeP_Descriptor);
        this.socketToServer = socketToServer;
        this.systemInReader = systemInReader;
        this.hiResTimer = hiResTimer;
        try {
            serverSocket = new ServerSocket();
        } catch (IOException e) {System.err.println(e);}
    }

    


    /**
     * Set by fetchSession from the stored request of the session just fetched, by combining
     * mbz_iPVN with the raw sender or receiver address. They are used only to label the statistics
     * heading with host addresses.
     */
    private InetAddress senderInetAddress = null, receiverInetAddress = null; // The source and target machines addresses of the last test session fetched.
    /**
     * Replaced by a new object on each fetchSession call before the ack is read. After a failed
     * fetch, processFetchSession reads its accept field to decide whether the local .rs file can
     * go. processFetchSessionToDataBase keeps one object across polling rounds and reads its
     * finished flag to decide when to switch to a complete fetch.
     */
    private Fetch_AckReceiver dataFA = new Fetch_AckReceiver(); // Data of Fetch-Ack packet received from the Server.
    /**
     * Index i here matches index i of arrayOfdataSSD and the number the user types, minus one, in
     * the processFetchSession menu.
     */
    private RequestSession[] arrayOfdataRS; // Array of Request Sessions data received from the Server.
    private ScheduleSlotDescriptions[][] arrayOfdataSSD; // Array of Schedule Slot Descriptions data corresponding to the arrayOfdataRS received from the Server.
    /**
     * A static path relative to the working directory. arrayOfRSfromFiles reads every file in it.
     * processFetchSession deletes a session's file, named by the hex form of its sid plus .rs,
     * once a complete fetch is rejected after the session's expected end.
     */
    private static File clientRSdir = new File("clientRSdir"); // Contains the RS in the Client machine (RS of OWAMP-Test sessions that wasn't fetched yet).
    /**
     * Holds the last menu choice read. showResultsMenu, showSaveOptionMenu and processFetchSession
     * all overwrite it, so fetchSession and intervalConfianca copy it into resultsOption or
     * saveOption immediately after each menu, before another menu can change it.
     */
    private int option;
    /**
     * Number of valid entries in arrayOfdataRS. arrayOfRSfromFiles sets it to the number of files
     * found in clientRSdir, cast to short.
     */
    private short numRS;
    /**
     * All three paths are relative to the working directory, and packetResults and testResults sit
     * inside fetchClientDir. packetResults receives the .srd, .owp and .sdr files of each sid, and
     * testResults receives the .txt result files the user names.
     */
    private File fetchClientDir = new File("fetchClientDir"), packetResults = new File("fetchClientDir"+File.separator+"fetchPacketRecords"), testResults = new File("fetchClientDir"+File.separator+"fetchTestResults");
    /**
     * showMenu is true only while the first session of a processFetchSession batch is fetched, so
     * the display and save menus are asked once per batch. closeResultFile is true only for the
     * last session of the batch, so the shared resultFile is closed after that session's output
     * and stays open for the earlier ones.
     */
    private boolean showMenu, closeResultFile;
    /**
     * Copied from option after the menus in fetchSession and kept between calls, so the later
     * sessions of a batch reuse the first session's choices. resultsOption 0 lists every packet
     * and 1 only the totals. saveOption 0 prints to the screen, 1 prints and saves, and 2 only
     * saves.
     */
    private short resultsOption = 0, saveOption = 0;
    /**
     * Set to true by processFetchSession before intervalConfianca runs, and false for ordinary
     * fetches. When true, fetchSession skips its menus and printing and instead stores its figures
     * in the per-test arrays at index arrayPos.
     */
    private boolean intervalConfianca;
    /**
     * Opened by showSaveOptionMenu when option 1 or 2 is chosen. fetchSession closes it when
     * closeResultFile is set, and intervalConfianca closes it after its last interval. Everything
     * written between those points goes into the same file.
     */
    private PrintStream resultFile;
    private File resultFileName;
    /**
     * One entry per test of the current interval, sized to numTest by intervalConfianca, and
     * filled by fetchSession with the skipped-packet count used to work out packets sent.
     */
    private int arrayNumOfSkippedPackets[];
    /**
     * Per-test figures sized numTest. arrayDelay columns 0, 1 and 2 hold the average, minimum and
     * maximum delay in ms. The loss and duplicate arrays hold ratios of packets sent, and
     * arrayThroughput holds bytes per second.
     */
    private double arrayDelay[][], arrayLossATO[], arrayLossNR[], arrayDuplicates[], arrayThroughput[];
    /**
     * Index of the test inside the current interval. intervalConfianca resets it to 0 at the start
     * of each interval and increments it after each successful fetch, and fetchSession writes into
     * that slot.
     */
    private short arrayPos;
    /**
     * Column 0 holds the earliest send time and column 1 the latest send time of each test. The
     * interval tables print them as first sent and last sent.
     */
    private Calendar[][] arrayDataTime;
    private BufferedReader systemInReader; // Reference to a BufferedReader to get input from system.in during this runtime session.

 /* ********************************************************************************************** *\
   **                                   Definição dos Métodos                                      **
  \* ********************************************************************************************** */
   /**
    * Reads the choosed option for which results are displayed (stored in option).
    */
    public void showResultsMenu() {
        // The menu repeats until option is 0 or 1.
        boolean test = true;
        String line = "";
        do {
            System.out.println("What results do you want to see? (Default 0)");
            System.out.println(" ");
            System.out.println("0  -  Individual Packets and Global statistics");
            System.out.println("1  -  Only Global statistics");
            System.out.println(" ");
            System.out.print("Choose one of the options: ");
            try {
                // trim removes surrounding spaces. An empty line fails to parse and is turned into
                // the default 0, while any other non-number becomes -1 so that the range check
                // below rejects it.
                line = systemInReader.readLine().trim();
                option = Integer.parseInt(line); // Transform a string into an int value.
            }catch (NumberFormatException e) {if (line.length()==0) option = 0; else {System.err.println(e); option = -1;}
            }catch (IOException e) {System.err.println(e); return;}
            
            // An invalid choice waits for Enter before the menu is shown again. An IOException
            // while reading the choice returns at once and leaves option as it was before.
            if ((option < 0) || (option > 1)) {System.out.println("You must choose a valid option.");
                                              System.out.println("Press Enter to continue...");
                                               try {systemInReader.readLine();} catch (IOException e) {System.err.println(e);}
                                               } else test = false;
        } while (test);
    }



    /**
    * Reads the choosed option for showing and/or saving the results (stored in option) and, if results are
    * to be saved, opens the result file.
    */
    public void showSaveOptionMenu() {
        // Assigned only when the user chooses to save. The PrintStream in resultFile then writes
        // through this stream.
        FileOutputStream out; // declare a file output object
        
        // The directories are created first so the file chosen below can be opened under
        // testResults. mkdir creates a single level, which is why the parent fetchClientDir is
        // made before its two subdirectories.
        if (!fetchClientDir.exists()) fetchClientDir.mkdir();
        if (!packetResults.exists()) packetResults.mkdir();
        if (!testResults.exists()) testResults.mkdir();
        
        boolean test = true;
        String line = "";
        do {
            System.out.println("Choose one of the options (Default 0): ");
            System.out.println(" ");
            System.out.println("0  -  Only show results on the screen.");
            System.out.println("1  -  Show results on the screen and save to a file.");
            System.out.println("2  -  Just save results to a file.");
            
            
            // Parsed the same way as in showResultsMenu: an empty line means the default 0, and
            // any other non-number gives -1, which the range check rejects so the menu is shown
            // again.
            try {line = systemInReader.readLine().trim();
                 option = Integer.parseInt(line); // Transform a string into an int value.
            }catch (NumberFormatException e) {if (line.length()==0) option = 0; else {System.err.println(e); option = -1;}
            }catch (IOException e) {System.err.println(e); return;}
            
            // Valid choices are 0, 1 and 2. An IOException while waiting for Enter returns from
            // the method with no file opened.
            if ((option < 0) || (option > 2)) {System.out.println("You must choose a valid option.");
                                               System.out.println("Press Enter to continue...");
                                                try {
                                                    systemInReader.readLine();
                                                } catch (IOException ex) {System.err.println(ex); return;}
                                               } else{test = false;
                                                       
                                                       // Options 1 and 2 both need a file. Option 0 leaves
                                                       // resultFile as it was, so a later save choice
                                                       // reopens it.
                                                       if (option != 0){
                                                           // create an output stream linked to a file file name
                                                           System.out.print("\nIntroduce the file name to save results to (if it exists it will be deleted): ");
                                                           try {
                                                               // The typed name is trimmed and given a .txt suffix
                                                               // under testResults. For example, typing run1 gives
                                                               // run1.txt inside fetchClientDir's fetchTestResults
                                                               // folder, joined with the platform separator.
                                                               resultFileName = new File(testResults.getPath()+File.separator+(systemInReader.readLine()).trim()+".txt");
                                                               System.out.println();
                                                           }catch (IOException e) {System.err.println(e); return;}
                                                           
                                                           // An existing file with that name is deleted so the
                                                           // new output starts empty, as the prompt warns.
                                                           if (resultFileName.exists()){resultFileName.delete();}
                                                               
                                                           // resultFile wraps the stream so the statistics code
                                                           // can use println. If opening fails, the method
                                                           // returns with option still 1 or 2 and no new file.
                                                           try{out = new FileOutputStream(resultFileName);
                                                               // send the results to this file
                                                               resultFile = new PrintStream(out);
                                                           }catch (IOException e) {System.err.println(e); return;}
                                                       }
                                                 }
        } while (test);
       
    }


   
   /**
	 *  Method That sends the Fetch_Session packets to the server or receive Fetch_Ack packets from the Server
     * and returns data of the OWAMP-Test session fetched.
     * @param readArrayOfRSfromFiles - if true the array of RS is read from the files on the "clientRSdir"
     * directory.
     * @return - True if the operation is occurred with success otherwise false.
	 */
    public boolean processFetchSession(boolean readArrayOfRSfromFiles) {
        // beginFetch and endFetch bound the session indexes to fetch. j counts the listed sessions
        // and so fixes the numbers of the three extra menu entries.
        int beginSeq, endSeq, i = 0, j = 0, beginFetch, endFetch;
        option = 0;
        String senderStrAddress = "";
        int maxLength = 0, c;
        String line = "";

        
        try {
               // When readArrayOfRSfromFiles is true, clientRSdir is scanned again on every pass
               // of the menu loop, so files added in the meantime show up after the user retries.
               // A failed scan returns false, which ends main's loop.
               do{if (readArrayOfRSfromFiles) { if (!arrayOfRSfromFiles()) {System.err.println("Error: Error processing Fetch Session operation."); return false;}}
                     
                   
                   // With no sessions, option is set to -1 so the loop condition keeps the loop
                   // going. Typing f in either case returns false and ends main's loop, and any
                   // other line triggers a new scan.
                   if (numRS == 0) {System.out.println("There are no sessions to fetch.");
                                    System.out.println("Press any key to try again or F to finish...");
                                    option = -1;
                                    try {
                                         if ((systemInReader.readLine()).trim().compareToIgnoreCase("f")  == 0) return false;
                                    } catch (IOException e) {System.err.println(e);}
                   } 
                   else
                   {j = 0;
                    System.out.println("Choose which session do you want to fetch: ");
                    System.out.println();
                    // Calculates the length of the biggest string of the sender addresses.
                    for (i = 0; i < numRS; i++) {senderStrAddress = (determineSeReAddress(arrayOfdataRS[i].mbz_iPVN, arrayOfdataRS[i].senderAddress)).getHostName();
                                                 maxLength = senderStrAddress.length() > maxLength ? senderStrAddress.length() : maxLength;
                                                 }
                    // Show the Sessions to be fetched.
                    j = 0;
                    // Header padding uses maxLength minus the header's own length. When every host
                    // name is shorter than the header, the count is negative and the loop prints
                    // no spaces.
                    System.out.print("index\tSender Address");
                    for (c = 0; c < maxLength-"Sender Address".length(); c++) System.out.print(" ");
                    System.out.print("\t-->\tReceiver Address\n\n");
                    for (i = 0; i < numRS; i++) {
                        senderStrAddress = (determineSeReAddress(arrayOfdataRS[i].mbz_iPVN, arrayOfdataRS[i].senderAddress)).getHostName();
                        // Sessions are numbered from 1 using j, which ends equal to numRS. Session
                        // k in the list is index k-1 in arrayOfdataRS.
                        System.out.print((j+1)+"º"+"\t"+senderStrAddress);
                        for (c = 0; c < maxLength-senderStrAddress.length(); c++) System.out.print(" ");
                        System.out.print("\t-->\t"+determineSeReAddress(arrayOfdataRS[i].mbz_iPVN, arrayOfdataRS[i].receiverAddress).getHostName()+"\n");
                        j++;
                    }

                    if (j==0) {System.err.println("Error: There are no sessions to fetch.");  return false;}
                     
                    // Show the options available.
                    System.out.println((j+1)+"º"+"\tFetch all sessions.  ");
                    // The extra entries follow the sessions. For example, with three sessions, 1
                    // to 3 fetch one session, 4 fetches all of them, 5 starts the
                    // confidence-interval mode and 6 finishes.
                    System.out.println((j+2)+"º"+"\tDetermine 90% confidence intervals. ");
                    System.out.println((j+3)+"º"+"\tFinish.  ");

                    // Get input from the user about the option desired.
                    try {
                        // Empty or non-numeric input sets option to -1, which the loop condition
                        // rejects; only non-empty bad input prints the exception. An IOException
                        // here goes to the outer catch, which closes the socket and returns false.
                        line = systemInReader.readLine().trim();
                        option = Integer.parseInt(line); // Transform a string into an int value.                      
                    } catch (NumberFormatException e) {if (line.length()!=0) System.err.println(e); option = -1;}

                    // Finish the program.
                    if (option == j+3) return false;

                    // User have input values that can't realy exists.
                    if (option <= 0) System.err.println("The option introduced is not valid.");
                    // Choices above j+2 repeat the menu. The finish value j+3 has already returned
                    // false above, so it never reaches this check.
                    if (option > j+2) System.err.println("Error: You must choose a valid option.");
                
                   }
               } while ((option > j+2) || (option <= 0));

                // Determines how many sessions must be fetched depending of the option choosed by the user.
                showMenu = true;
                // Any choice other than j+2 (one session or all sessions) first asks for a
                // sequence range. Choice j+2 goes to intervalConfianca, which always requests
                // complete sessions and asks for no range.
                if ((option != j+2) ) {
                                      // Cleared so fetchSession asks its menus and prints or saves
                                      // results, instead of filling the interval arrays.
                                      intervalConfianca = false;

                                      // Repeats both prompts until the pair of numbers forms an
                                      // accepted range.
                                      do{
                                            System.out.println("which interval of packets do you want to fetch?");
                                            System.out.println("(Note: If Begin Seq is zero and End Seq is -1 (0xFFFFFFFF), complete session is said to  be requested.)");
                                            System.out.println();
                                            do{
                                                System.out.print("Begin Seq (Default 0): ");

                                                try {
                                                    line = systemInReader.readLine().trim();
                                                    // An empty line defaults beginSeq to 0, and bad text
                                                    // becomes -1, which repeats only the Begin Seq
                                                    // prompt. A typed -1 is rejected the same way, while
                                                    // other negative values pass this inner loop and are
                                                    // caught by the outer condition.
                                                    beginSeq = Integer.parseInt(line); // Transform a string into an int value.
                                                } catch (NumberFormatException e) {if (line.length()==0) beginSeq = 0; else {System.err.println(e); beginSeq = -1;}
                                                }

                                                if (beginSeq == -1) System.err.println("The beginSeq introduced is not valid.");
                                              } while (beginSeq == -1);



                                            System.out.println();
                                            System.out.print("End Seq (Default -1): ");

                                            try {
                                                line = systemInReader.readLine().trim();
                                                // An empty line defaults endSeq to -1, which asks
                                                // for everything to the end. Bad text sets -2 so the
                                                // outer condition repeats both prompts. The messages
                                                // here only report errors; the loop condition
                                                // decides whether to ask again.
                                                endSeq = Integer.parseInt(line); // Transform a string into an int value.
                                                if (beginSeq < 0) System.err.println("Error: Begin Seq should be greater than zero.");
                                                if ((endSeq < 0) && (endSeq != -1)) System.err.println("Error: End Seq should be greater or equal to -1.");
                                                else if ((beginSeq > endSeq) && (endSeq != -1)) System.err.println("Error: End Seq should be greater than Begin Seq.");
                                            } catch (NumberFormatException e) {if (line.length()==0) endSeq = -1; else {System.err.println(e); endSeq = -2; System.err.println("The endSeq introduced is not valid.");}
                                            }

                                            // A range is accepted when beginSeq is at least 0 and
                                            // endSeq is either -1 or not below beginSeq. For
                                            // example, 5 and 3 repeat the prompts, while 5 and -1
                                            // or 5 and 5 are accepted.
                                            System.out.println();
                                            }  while ((beginSeq < 0) || (((endSeq < 0) || (beginSeq > endSeq)) && (endSeq != -1)));
                                      
                                      // Turns the menu choice into a half-open index range. A
                                      // single choice k gives [k-1, k), so only index k-1 is
                                      // fetched. Fetch-all (j+1) gives [0, j). For example, with j
                                      // = 3, choice 2 fetches index 1 and choice 4 fetches indexes
                                      // 0, 1 and 2.
                                      beginFetch = 0; endFetch = option;                        
                                      if (option != j+1) beginFetch = endFetch-1; else endFetch = option-1;
                                      
                                      // closeResultFile becomes true only at the last index, so
                                      // fetchSession closes the shared result file once, after the
                                      // final session's output.
                                      closeResultFile = false;
                                      for (i = beginFetch; i < endFetch; i++) {
                                                                               // Set before the call, so the fetch for the last
                                                                               // index sees the flag set.
                                                                               if (i == endFetch-1) closeResultFile = true;
                                                                               
                                                                               // A failed fetch stops the batch: later indexes are
                                                                               // not fetched. The method returns false only when
                                                                               // socketToServer is null, meaning the reconnect in
                                                                               // fetchSession failed, which ends main's loop.
                                                                               // Otherwise it closes the socket and returns true,
                                                                               // so main shows the menu again.
                                                                               if (!fetchSession(beginSeq, endSeq, i)) {System.err.println("Error: Error in processing Fetch Session nº "+(i+1)+"."); System.err.println();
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
                                                                                                                             
                                                                                                               
                                                                                                                        // If the complete session was requested, the Server rejected the Fetch and the
                                                                                                                        // session should already be over, delete the correspondent RS file in
                                                                                                                        // the client machine.
                                                                                                                        if ((socketToServer != null) &&  (dataFA.accept != 0) && (beginSeq == 0) && (endSeq == -1)) {
                                                                                                                            // The .rs file is deleted only when a complete fetch
                                                                                                                            // (0, -1) got a non-zero accept and the session's
                                                                                                                            // start time plus totalTimeToWait is already before
                                                                                                                            // hiResTimer's current time. A session that may
                                                                                                                            // still be running keeps its file so it can be
                                                                                                                            // fetched again later.
                                                                                                                            if ((arrayOfdataRS[i].startTime.timeInMillisecondsSince1970() + totalTimeToWait(arrayOfdataRS[i], arrayOfdataSSD[i])) < hiResTimer.milliTime()) {
                                                                                                                                File sessionFileName = new File(clientRSdir.getPath()+File.separator+owampHexEncode(arrayOfdataRS[i].sid)+".rs");
                                                                                                                                if (sessionFileName.exists()) sessionFileName.delete();
                                                                                                                            }
                                                                                                                        }
                                                                                                                        // A null socket means the control connection could
                                                                                                                        // not be set up, so the whole interactive loop is
                                                                                                                        // ended.
                                                                                                                        if (socketToServer == null) return false;
                                                                                                                        else {closeSocket(socketToServer); return true;}
                                                                                                                       }
                                                                               // After the first successful session showMenu is
                                                                               // false, so the later sessions of the same batch
                                                                               // reuse the display and save choices already made.
                                                                               showMenu = false;

                                                                               // The connection is closed after each session. The
                                                                               // next fetchSession call reconnects when
                                                                               // isSocketConnected reports it is not connected.
                                                                               closeSocket(socketToServer);           
                                       }
                                  }
                else {intervalConfianca = true;
                      // intervalConfianca asks for its own interval size and save choice and calls
                      // fetchSession itself. The flag is set first so those calls store figures
                      // instead of printing them.
                      intervalConfianca();
                      }
               // Returning true keeps main's loop running, so the session menu is shown again
               // after the fetches.
               closeSocket(socketToServer);
               return true;

        } catch (IOException e) {System.err.println(e); closeSocket(socketToServer); return false;}
        finally {System.runFinalization(); System.gc();}            
    }






    /**
	 *  Method That sends the Fetch_Session packet to the server or receive Fetch_Ack and returns data of the OWAMP-Test session fetched.
     *  @param beginSeq - Sequence number of the first packet to be retrieve.
     *  @param endSeq - Sequence number of the last packet to be retrieve.
     *  @param indexOfSession - index of the array where it's the session selected by the client to be fetch.
     *  @return - True if the operation is occurred with success otherwise false.
	 */
    public boolean fetchSession(int beginSeq, int endSeq, int indexOfSession) {

        // Fetch Session:
        // Requests the results of a specific OWAMP-Test session. The results can be requested in the form of packet records for the test.
         final int mode = 1;
         // The output directories are checked again here, because the .srd, .owp and .sdr files
         // below are written under packetResults whichever caller started the fetch.
         if (!fetchClientDir.exists()) fetchClientDir.mkdir();
         if (!packetResults.exists()) packetResults.mkdir();
         if (!testResults.exists()) testResults.mkdir();

         // # If socketToServer isn't connected connect it to Server.
         if (!isSocketConnected(socketToServer)) {
                                    // Connects with mode 1 using the stored server address and
                                    // port. The returned socket replaces the field, and null means
                                    // setup failed, which the caller reads as a fatal condition.
                                    socketToServer = connectionSetupRequest(mode, serverAddress, serverTCPportNumber, 240000);
                                    if (socketToServer == null) {System.err.println("Error: The Server specified doesn't exist.\n"); System.err.println("Error: Error in processing Connection Setup."); return false;}         
                                    }
         
         // # Prepare and send Fetch Session.
         byte[] sid = new byte[16];
         // The 16 bytes of the stored sid are copied into a separate array for the Fetch-Session
         // packet. The same bytes later name this session's output files.
         System.arraycopy(arrayOfdataRS[indexOfSession].sid, 0, sid, 0, sid.length);
         // The request carries the range exactly as given. As the prompt explains, beginSeq 0 with
         // endSeq -1 asks for the complete session.
         FetchSessionToBeSend dataFS = new FetchSessionToBeSend(beginSeq, endSeq, sid);
         dataFS.sendFS(socketToServer);
         // A new receiver is created before reading, so no field from the previous session's ack
         // can be mistaken for this one.
         dataFA = new Fetch_AckReceiver(); // Data of Fetch-Ack received from the Server.

         // # Receive and process the Fetch_Ack.
         if (!dataFA.receiveFA(socketToServer))
         {System.err.println("Error: Error in receiving the packet Fetch-Ack"); closeSocket(socketToServer); return false;
         }
         // When the server reports the session finished, nextSeqno must lie between 0 and the
         // numberOfPackets of the stored request. For example, with 100 packets requested, 101 is
         // rejected. For unfinished sessions this field is not checked.
         if ((dataFA.finished != 0) && ((dataFA.nextSeqno < 0) || (dataFA.nextSeqno > arrayOfdataRS[indexOfSession].numberOfPackets)))
         {System.err.println("Error: Error in receiving the packet Fetch-Ack (Invalid Next Seqno field)."); closeSocket(socketToServer); return false;
         }
            
         // accept 0 means the server accepted the request and 1 means it refused. Any other value
         // is treated as invalid. Every branch returns, so the cases need no break.
         switch(dataFA.accept)
           {case 0: // True (Server accepted)
                    RequestSessionReceiver auxDataRS = new RequestSessionReceiver(); // auxiliary Request Session data to receive from Sender/Receiver.
                    // After an accepted ack the server sends back the session's request
                    // description, then one slot description per schedule slot, then an integrity
                    // block. All must be read in this order to reach the skip ranges. auxDataRS is
                    // kept because its paddingLenght is used later for throughput.
                    if (!auxDataRS.receiveRS(socketToServer))
                    {System.err.println("Error: Error receiving the Reproduction of the RS of OWAMP-Test session data from "+socketToServer.toString());
                     System.err.println("Error: Error receiving the OWAMP-Test session data from the session receiver.");
                     closeSocket(socketToServer); return false;
                    }
            
                    // The number of slot descriptions to read comes from the echoed description,
                    // not from the stored request. Each one is read only to move past it in the
                    // stream.
                    for (int i = 0; i < auxDataRS.numberOfScheduleSlots; i++)
                    {ScheduleSlotDescriptionsReceiver auxDataSSD = new ScheduleSlotDescriptionsReceiver();
                     if (!auxDataSSD.receiveSSD(socketToServer))
                     {System.err.println("Error: Error receiving the Reproduction of the RS of OWAMP-Test session data from "+socketToServer.toString());
                      System.err.println("Error: Error receiving the OWAMP-Test session data from the session receiver.");
                      closeSocket(socketToServer); return false;                            
                     }
                    }

                    // The same izp object reads the three integrity blocks that follow the
                    // description, the skip ranges and the packet records.
                    IntegrityZeroPaddingReceiver izp = new IntegrityZeroPaddingReceiver(16);
                    if (!izp.receiveIZP(socketToServer)) {System.err.println("Error: Error receiving the Reproduction of the RS of OWAMP-Test session data from "+socketToServer.toString());
                                                System.err.println("Error: Error receiving the OWAMP-Test session data from the session receiver.");
                                                closeSocket(socketToServer); return false;}                                        
                          
                    
                    
                    // The hex sid names every output file of this session. Fetching the same
                    // session again replaces its earlier .owp file, and its .srd and .sdr files
                    // when those are written again.
                    String strSid = owampHexEncode(dataFS.sid);

                    // numOfPacketsSentInTheRequestedRange starts as the packets the sender reached
                    // in the range and becomes the packets actually sent once skipped ones are
                    // removed. numOfSkippedPackets is the difference between the two.
                    int numOfSkippedPackets = 0, upperRangeAux, lowRange, upperRange, readn, numOfPacketsSentInTheRequestedRangeAux, numOfPacketsSentInTheRequestedRange = 0;
                    // numOfPacketsSentInTheRequestedRange = Number of packets sent in the interval of packets requested
                    if (dataFA.finished != 0) {
                                               // Computed only for finished sessions, using
                                               // nextSeqno as the count of sequence numbers the
                                               // session reached. Begin 10, end 49 and nextSeqno
                                               // 100 give 49+1-10 = 40. Begin 10, end -1 (or any
                                               // end past 99) give 100-10 = 90. Begin 120 gives 0.
                                               // Unfinished sessions keep 0.
                                               if ((dataFS.endSeq != -1) && ((dataFS.endSeq+1) <= dataFA.nextSeqno)) numOfPacketsSentInTheRequestedRange = (dataFS.endSeq+1)-dataFS.beginSeq;
                                               else if (dataFS.beginSeq < dataFA.nextSeqno) numOfPacketsSentInTheRequestedRange = dataFA.nextSeqno-dataFS.beginSeq;
                                                    else numOfPacketsSentInTheRequestedRange = 0;
                                              }
                    
                    // The .srd file stores the raw skip ranges as two big-endian ints per range,
                    // and is written only when the ack reports at least one range. Any old file
                    // with that name is removed first.
                    File srdFileName = new File(packetResults.getPath()+File.separator+strSid+".srd");
                    RandomAccessFile srdFile = null;
                    if (dataFA.numSkipRanges != 0) {
                                                    if (srdFileName.exists()) srdFileName.delete();
                                                    try {
                                                        srdFile = new RandomAccessFile(srdFileName, "rw");
                                                        // buffer is replaced by an 8-byte array so that each
                                                        // read holds exactly one skip range. The inherited
                                                        // field keeps this size afterwards.
                                                        buffer = new byte[8];
                                                        readn = 0;
                                                        numOfPacketsSentInTheRequestedRangeAux = numOfPacketsSentInTheRequestedRange;
                                                        lowRange = 0; upperRange = 0;
                                                        
                                                        upperRangeAux = 0;
                                                        // upperRangeAux is the last sequence number a skip
                                                        // range can count against: endSeq when it is set and
                                                        // below nextSeqno, otherwise nextSeqno-1. For
                                                        // example, endSeq -1 with nextSeqno 100 gives 99.
                                                        if ((dataFS.endSeq != -1) && (dataFS.endSeq <= (dataFA.nextSeqno-1))) upperRangeAux = dataFS.endSeq;
                                                        else upperRangeAux = dataFA.nextSeqno-1;
                                                        
                                                        // (lower range, upper range)
                                                        for (int i = 0; i < dataFA.numSkipRanges; i++) {
                                                                                                        // Each skip range arrives as 8 bytes. A short read
                                                                                                        // closes the socket, closes and deletes the partial
                                                                                                        // .srd, and returns false.
                                                                                                        readn = receivePacket(socketToServer, buffer, 0, 8);
                                                                                                        if (readn == 8) {srdFile.writeInt(Packets.getIntFromByteArray(buffer, 0));
                                                                                                                         srdFile.writeInt(Packets.getIntFromByteArray(buffer, 4));
                                                                                                                         // Each skip range is clipped to [beginSeq,
                                                                                                                         // upperRangeAux] and its size is subtracted from the
                                                                                                                         // sent count, with an empty overlap counting 0. For
                                                                                                                         // a requested range 10 to 99, skip range 5 to 14
                                                                                                                         // clips to 10 to 14 and subtracts 5; skip range 200
                                                                                                                         // to 210 gives 99+1-200, which is negative, so it
                                                                                                                         // subtracts 0.
                                                                                                                         lowRange = dataFS.beginSeq > Packets.getIntFromByteArray(buffer, 0) ? dataFS.beginSeq: Packets.getIntFromByteArray(buffer, 0);
                                                                                                                         upperRange = upperRangeAux < Packets.getIntFromByteArray(buffer, 4) ? upperRangeAux: Packets.getIntFromByteArray(buffer, 4);
                                                                                                                         numOfPacketsSentInTheRequestedRangeAux = numOfPacketsSentInTheRequestedRangeAux - (((upperRange+1-lowRange) < 0)?0:(upperRange+1-lowRange));
                                                                                                                         }
                                                                                                        else {closeSocket(socketToServer); srdFile.close();
                                                                                                              if (srdFileName.exists()) srdFileName.delete();
                                                                                                              System.err.println("Error: Error receiving the OWAMP-Test session data Skip Range descriptions in operation Fetch session.");                                                                                                                                                                                                                
                                                                                                              return false;
                                                                                                              }
                                                                                                       }
                                                        
                                                        // The skipped count is the total subtracted, and the
                                                        // sent count becomes what is left. For example, 90
                                                        // sequence numbers with 5 skipped leave 85 packets
                                                        // sent.
                                                        numOfSkippedPackets = numOfPacketsSentInTheRequestedRange-numOfPacketsSentInTheRequestedRangeAux;                                
                                                        numOfPacketsSentInTheRequestedRange = numOfPacketsSentInTheRequestedRangeAux;
                                                                                                                             
                                                        // An odd number of skip ranges is followed by 8 more bytes that are read and discarded.
                                                        if ((dataFA.numSkipRanges % 2) == 1) {readn = receivePacket(socketToServer, buffer, 0, 8);
                                                                                              if (readn != 8) {closeSocket(socketToServer); srdFile.close();
                                                                                                               if (srdFileName.exists()) srdFileName.delete();
                                                                                                               System.err.println("Error: Error receiving the OWAMP-Test session data Skip Range descriptions in operation Fetch session.");                                                                                                                                                                                                                
                                                                                                               return false;
                                                                                                               }
                                                                                              }
                                                        // The file is closed here so all ranges are written
                                                        // before the method goes on. The error paths above
                                                        // close it themselves.
                                                        srdFile.close();
                                                    } catch(IOException ex) {System.err.println(ex); closeSocket(socketToServer); try {srdFile.close();} catch (IOException e){}
                                                                             // On an I/O error the socket is closed and the
                                                                             // partial .srd is deleted, so no incomplete range
                                                                             // file is left with the session's name.
                                                                             if (srdFileName.exists()) srdFileName.delete();
                                                                             System.err.println("Error: Error receiving the OWAMP-Test session data Skip Range descriptions in operation Fetch session.");
                                                                             return false;
                                                                            }                                  
                                                   }
                    
                    // Receive IntegrityZeroPadding of Skip Ranges
                    if (!izp.receiveIZP(socketToServer)) {System.err.println("Error: Error receiving the OWAMP-Test session data IntegrityZeroPadding in operation Fetch session.");
                                                System.err.println("Error: Error receiving the OWAMP-Test session data from the session receiver.");
                                                closeSocket(socketToServer); if (srdFileName.exists()) srdFileName.delete(); return false;}
                                      
                    
                    // The .owp file holds one 25-byte record per packet, in this order: sequence
                    // number, send seconds and fraction, two send-error bytes, receive seconds and
                    // fraction, two receive-error bytes, and TTL (4+4+4+1+1+4+4+1+1+1). The
                    // reading loops below rely on that fixed size.
                    File outputFileName = new File(packetResults.getPath()+File.separator+strSid+".owp");
                    if (outputFileName.exists()) outputFileName.delete();
                    
                    // Receive the Packets Record                   
                    OwampTestPacketRecordReceiver packetRecord = new OwampTestPacketRecordReceiver();
                    // Receives each sequence number read during the duplicate scan.
                    int sequenceNumber;
                    RandomAccessFile outputFile = null, inFile = null;
                    // The file is opened read-write and filled in arrival order. The statistics
                    // code reads it back rather than keeping the records in memory.
                    try {outputFile = new RandomAccessFile(outputFileName, "rw");
                         // numRecords from the ack decides how many records are read. Zero reads
                         // none and leaves an empty .owp file.
                         for (int i = 0; i < dataFA.numRecords; i++)
                             {if (!packetRecord.receivePR(socketToServer)) {System.err.println("Error: Error receiving packet PacketRecord "+(i+1)+" in operation Fetch session.");
                                                          outputFile.close();
                                                          outputFileName.delete();
                                                          if (srdFileName.exists()) srdFileName.delete();
                                                          return false;
                                                         }
                            // Fields are written in the same order the reading loops expect.
                            // writeInt stores ints big-endian and writeByte stores the low byte of
                            // each value.
                            outputFile.writeInt(packetRecord.sequenceNumber); 
                            outputFile.writeInt(packetRecord.sendTimestamp.integerPartOfSeconds);
                            outputFile.writeInt(packetRecord.sendTimestamp.fractionalPartOfSeconds);
                            outputFile.writeByte(packetRecord.sendError.s_z_scale);
                            outputFile.writeByte(packetRecord.sendError.multiplier);
                            outputFile.writeInt(packetRecord.receiveTimestamp.integerPartOfSeconds);
                            outputFile.writeInt(packetRecord.receiveTimestamp.fractionalPartOfSeconds);
                            outputFile.writeByte(packetRecord.receiveError.s_z_scale);
                            outputFile.writeByte(packetRecord.receiveError.multiplier);
                            outputFile.writeByte(packetRecord.ttl);                           
                            }

                         // Receive IntegrityZeroPadding of packets Results
                         if (!izp.receiveIZP(socketToServer)) {System.err.println("Error: Error receiving the OWAMP-Test session data IntegrityZeroPadding in operation Fetch session.");
                                                               outputFile.close();
                                                               outputFileName.delete();
                                                               if (srdFileName.exists()) srdFileName.delete();
                                                               return false;
                                                              }

                         // Closed before it is reopened read-only below, so every record is in the
                         // file when it is read back.
                         outputFile.close();
                                                  
                         // Save SessionDescriptionRecords
                         File sdrFileName;
                         // The .sdr file stores nextSeqno, numSkipRanges and numRecords as three
                         // ints, and only for finished sessions, since nextSeqno is meaningful
                         // only then.
                         if (dataFA.finished != 0) {
                                                    sdrFileName = new File(packetResults.getPath()+File.separator+strSid+".sdr");
                                                    if (sdrFileName.exists()) sdrFileName.delete();
                                                    RandomAccessFile sdrFile = null;
                                                    try{sdrFile = new RandomAccessFile(sdrFileName, "rw");
                                                        sdrFile.writeInt(dataFA.nextSeqno);
                                                        sdrFile.writeInt(dataFA.numSkipRanges);
                                                        sdrFile.writeInt(dataFA.numRecords);
                                                        sdrFile.close();
                                                    }catch (IOException ex) {System.err.println(ex);
                                                                             closeSocket(socketToServer); sdrFile.close(); if (outputFileName.exists()) outputFileName.delete(); if (srdFileName.exists()) srdFileName.delete(); if (sdrFileName.exists()) sdrFileName.delete();
                                                                             System.err.println("Error: Error processing Fetch session operation.");
                                                                             return false;}
                                                   }

                         // All statistics below are based on the records received, which may
                         // include duplicates and packets without a receive time.
                         int numberOfPacketRecords = dataFA.numRecords;
                         // The host addresses come from the stored request, combining its mbz_iPVN
                         // with each raw address, and are used only in the statistics heading.
                         senderInetAddress = determineSeReAddress(arrayOfdataRS[indexOfSession].mbz_iPVN, arrayOfdataRS[indexOfSession].senderAddress);   
                         receiverInetAddress = determineSeReAddress(arrayOfdataRS[indexOfSession].mbz_iPVN, arrayOfdataRS[indexOfSession].receiverAddress);
                         
                    
                         // dataS and dataR are used only to format times for printing.
                         // dataRSince1900 holds the receive time counted from 1900, whose zero
                         // value marks a record with no receive time.
                         Calendar dataS = Calendar.getInstance(), dataR = Calendar.getInstance(), dataRSince1900 = Calendar.getInstance();
                         double delay = 0, sumDelay = 0, minDelay = 0, maxDelay = 0;
                         int packetsRBTO = 0;
                         double startTime = 0, endTime = 0;
                         BigDecimal avgDelayDec, jitterDec, meanDevDec, stdDevDec, throughputDec;
                         
                         // Menus run only for the first session of a batch (showMenu) and never in
                         // interval mode. Each choice is copied out of option right away because
                         // the next menu overwrites it.
                         if ((!intervalConfianca) && (showMenu)) {showResultsMenu(); resultsOption = (short)option;
                                                                  showSaveOptionMenu(); saveOption = (short)option;
                                                                  }
                         
                         // Showing and saving results of all packets.
                         if ((!intervalConfianca) && (resultsOption == 0)) {
                                                                           if ((saveOption == 0) || (saveOption == 1)) {
                                                                                                                        System.out.println();
                                                                                                                        System.out.println("Packets Received:"+numberOfPacketRecords);
                                                                                                                        System.out.println();
                                                                                                                       }
                                                                           if  ((saveOption == 1) || (saveOption == 2)) {
                                                                                                                         resultFile.println("Packets Received:"+numberOfPacketRecords);
                                                                                                                         resultFile.println();
                                                                                                                         }
                                                                          }

                         // Reopened read-only. For a newly opened RandomAccessFile the file
                         // pointer is 0, and filePointer is the base for the record offsets below.
                         inFile = new RandomAccessFile(outputFileName, "r");
                         long filePointer = inFile.getFilePointer();
                         sequenceNumber = 0;
                         int duplicates = 0;
                         
                         // List results and determine the number of packets with receive timestamps with the null value (packets received after timeout).
                         for (int i = 0; i < numberOfPacketRecords; i++) {
                                                                          // Seeks to record i at offset 25*i. This seek is
                                                                          // needed because the duplicate scan at the end of
                                                                          // each pass leaves the file pointer somewhere else.
                                                                          inFile.seek(filePointer+(25*i));
                                                                          
                                                                          packetRecord.sequenceNumber = inFile.readInt();
                                                                          packetRecord.sendTimestamp.integerPartOfSeconds = inFile.readInt();
                                                                          packetRecord.sendTimestamp.fractionalPartOfSeconds = inFile.readInt();
                                                                          packetRecord.sendError.s_z_scale = inFile.readByte();
                                                                          packetRecord.sendError.multiplier = inFile.readByte();
                                                                          packetRecord.receiveTimestamp.integerPartOfSeconds = inFile.readInt();
                                                                          packetRecord.receiveTimestamp.fractionalPartOfSeconds = inFile.readInt();
                                                                          packetRecord.receiveError.s_z_scale = inFile.readByte();
                                                                          packetRecord.receiveError.multiplier = inFile.readByte();
                                                                          packetRecord.ttl = inFile.readByte();
                                                  
                                                                          // Both timestamps are turned into Calendars for
                                                                          // printing. The 1900-based receive value is kept
                                                                          // apart because zero there means the record has no
                                                                          // receive time, and such records are counted as
                                                                          // received after timeout.
                                                                          dataS.setTimeInMillis((long)packetRecord.sendTimestamp.timeInMillisecondsSince1970());
                                                                          dataR.setTimeInMillis((long)packetRecord.receiveTimestamp.timeInMillisecondsSince1970());
                                                                          dataRSince1900.setTimeInMillis((long)packetRecord.receiveTimestamp.timeInMillisecondsSince1900());
                                                                          // startTime and endTime track the earliest and
                                                                          // latest send times in ms since 1970. Starting from
                                                                          // the first record means any record order gives the
                                                                          // right span.
                                                                          if (i == 0) startTime = endTime = dataS.getTimeInMillis();
                                                                          else {if (packetRecord.sendTimestamp.timeInMillisecondsSince1970() < startTime) startTime = packetRecord.sendTimestamp.timeInMillisecondsSince1970();  
                                                                                if (packetRecord.sendTimestamp.timeInMillisecondsSince1970() > endTime) endTime = packetRecord.sendTimestamp.timeInMillisecondsSince1970();
                                                                               }
                                                                          // Only records with a receive time count toward
                                                                          // delay. Delay is receive minus send in microseconds
                                                                          // divided by 1000, so a 1500 µs difference gives 1.5
                                                                          // ms. The sum, minimum and maximum use its absolute
                                                                          // value.
                                                                          if (dataRSince1900.getTimeInMillis() != 0) {packetsRBTO++;
                                                                                                                      delay = (packetRecord.receiveTimestamp.timeInMicrosecondsSince1970()-packetRecord.sendTimestamp.timeInMicrosecondsSince1970())/1000d;
                                                                                                                      sumDelay = sumDelay+Math.abs(delay);
                                                                                                                      if ((!intervalConfianca) && (resultsOption == 0)) {if ((saveOption == 0) || (saveOption == 1)) System.out.println("Packet with sequence number "+packetRecord.sequenceNumber+" sent in "+dataS.getTime()+" and received in "+dataR.getTime()+"  Delay: "+delay+" ms");
                                                                                                                                                                         if  ((saveOption == 1) || (saveOption == 2)) resultFile.println("Packet with sequence number "+packetRecord.sequenceNumber+" sent in "+dataS.getTime()+" and received in "+dataR.getTime()+"  Delay: "+delay+" ms");
                                                                                                                                                                        }
                                                                                                                      // The first received packet sets both minimum and
                                                                                                                      // maximum, and later packets widen them.
                                                                                                                      if (packetsRBTO == 1) {minDelay = maxDelay = Math.abs(delay);}
                                                                                                                      else {if (Math.abs(delay) < minDelay) minDelay = Math.abs(delay);
                                                                                                                            if (Math.abs(delay) > maxDelay) maxDelay = Math.abs(delay);
                                                                                                                            }
                                                                                                                    }
                                                           
                                                                          // Duplicate scan: reads every sequence number from
                                                                          // the start, skipping the other 21 bytes of each
                                                                          // record, and counts record i once if any earlier
                                                                          // record c < i has the same number. For example,
                                                                          // sequence numbers 3, 5, 3, 3 give 2 duplicates.
                                                                          inFile.seek(filePointer);
                                                                          for (int c = 0; c < numberOfPacketRecords; c++) {sequenceNumber = inFile.readInt();
                                                                                                                           if ((c < i) && (sequenceNumber == packetRecord.sequenceNumber)) {duplicates++; break;}
                                                                                                                           inFile.skipBytes(25-4);
                                                                                                                           }
                         }
                         
                         // packetsRATO counts records with no receive time. packetsNR, only for
                         // finished sessions, is packets sent minus distinct records. For example,
                         // 85 sent and 80 records including 2 duplicates give 85-78 = 7 not
                         // received.
                         int packetsRATO = numberOfPacketRecords-packetsRBTO, packetsNR = 0;
                         // For unfinished sessions packetsNR stays 0, and the report prints it as
                         // NA.
                         if (dataFA.finished != 0) packetsNR = numOfPacketsSentInTheRequestedRange-(numberOfPacketRecords-duplicates);          
                         
                         // throughput value is the throughput generated by OWAMP.
                         int testPacketLength = (auxDataRS.paddingLenght+14)<24?24:(auxDataRS.paddingLenght+14);
                         double throughput = 0;
                         // Throughput in bytes per second is packet length times packets sent,
                         // divided by the send span in seconds. For example, 24 bytes times 100
                         // packets over 9900 ms gives about 242.42. It stays 0 for unfinished
                         // sessions or when all send times are equal.
                         if ((dataFA.finished != 0) && ((endTime-startTime) > 0)) throughput = ((testPacketLength*numOfPacketsSentInTheRequestedRange)/((endTime-startTime)/1000d));
                         
                         // Showing and saving statistic results.
                         if ((packetsRBTO) != 0 && (!intervalConfianca)) {
                                                                         // The second pass measures spread around the mean
                                                                         // absolute delay, using received packets only. aux
                                                                         // sums the squared deviations and aux1 the absolute
                                                                         // deviations.
                                                                         double aux = 0, aux1 = 0;                                                          
                                                                         
                                                                         // Reads the file in order from the start, so no
                                                                         // per-record seek is needed in this pass.
                                                                         inFile.seek(filePointer);
                                                                         for (int i = 0; i < numberOfPacketRecords; i++) {
                                                                                                                          packetRecord.sequenceNumber = inFile.readInt();
                                                                                                                          packetRecord.sendTimestamp.integerPartOfSeconds = inFile.readInt();
                                                                                                                          packetRecord.sendTimestamp.fractionalPartOfSeconds = inFile.readInt();
                                                                                                                          packetRecord.sendError.s_z_scale = inFile.readByte();
                                                                                                                          packetRecord.sendError.multiplier = inFile.readByte();
                                                                                                                          packetRecord.receiveTimestamp.integerPartOfSeconds = inFile.readInt();
                                                                                                                          packetRecord.receiveTimestamp.fractionalPartOfSeconds = inFile.readInt();
                                                                                                                          packetRecord.receiveError.s_z_scale = inFile.readByte();
                                                                                                                          packetRecord.receiveError.multiplier = inFile.readByte();
                                                                                                                          packetRecord.ttl = inFile.readByte();

                                                                                                                          dataS.setTimeInMillis((long)packetRecord.sendTimestamp.timeInMillisecondsSince1970());
                                                                                                                          dataR.setTimeInMillis((long)packetRecord.receiveTimestamp.timeInMillisecondsSince1970());
                                                                                                                          dataRSince1900.setTimeInMillis((long)packetRecord.receiveTimestamp.timeInMillisecondsSince1900());

                                                                                                                          // The same zero test as the first pass, so both
                                                                                                                          // passes use the same set of packets.
                                                                                                                          if (dataRSince1900.getTimeInMillis() != 0) {
                                                                                                                                                                      delay = Math.abs(packetRecord.receiveTimestamp.timeInMicrosecondsSince1970()-packetRecord.sendTimestamp.timeInMicrosecondsSince1970())/1000d;
                                                                                                                                                                      aux = aux+Math.pow((delay-(sumDelay/packetsRBTO)), 2);
                                                                                                                                                                      aux1 = aux1+Math.abs(delay-(sumDelay/packetsRBTO));
                                                                                                                                                                      }

                                                                                                                          }

                                                                         // Sample variance divides by packetsRBTO-1, or by 1
                                                                         // when only one packet was received. Delays of 1, 2
                                                                         // and 3 ms give mean 2, squared sum 2, variance 1,
                                                                         // standard deviation 1 and mean deviation 0.667. The
                                                                         // line below shows this variance as jitter.
                                                                         aux = aux/(packetsRBTO-1>0?packetsRBTO-1:1);
                                                                         jitterDec = new BigDecimal(aux); // Variance in here.
                                                                         aux1 = aux1/packetsRBTO;
                                                                         meanDevDec = new BigDecimal(aux1);
                                                                         aux = Math.sqrt(aux);
                                                                         stdDevDec = new BigDecimal(aux);
                                                                         avgDelayDec = new BigDecimal(sumDelay/packetsRBTO);
                                                                         throughputDec = new BigDecimal(throughput);

                                                                         // setScale(3,4) rounds to three decimals with mode
                                                                         // 4, which is ROUND_HALF_UP among BigDecimal's
                                                                         // integer rounding constants. The screen and file
                                                                         // blocks print the same lines.
                                                                         if ((saveOption == 0) || (saveOption == 1)) {
                                                                                                          System.out.println();
                                                                                                          System.out.println("Statistics between machine "+senderInetAddress.getHostAddress()+" and "+receiverInetAddress.getHostAddress()+":");
                                                                                                          System.out.println();
                                                                                                          System.out.println("Number of active measurement packets requested to be sent in this OWAMP-Test Session = "+arrayOfdataRS[indexOfSession].numberOfPackets);
                                                                                                          System.out.println("Interval of Packets requested: ["+dataFS.beginSeq+","+dataFS.endSeq+"]");
                                                                                                          // For unfinished sessions the sent and skipped
                                                                                                          // counts and the not-received loss print as NA, and
                                                                                                          // the legend at the end explains this.
                                                                                                          System.out.println("Number of packets sent/Skipped in this interval = "+((dataFA.finished != 0)?((numOfPacketsSentInTheRequestedRange)+"/"+(numOfSkippedPackets)):"NA/NA"));
                                                                                                          // Received counts every record. Total lost adds the
                                                                                                          // timeout and not-received losses, and for
                                                                                                          // unfinished sessions packetsNR is 0 there, even
                                                                                                          // though it prints as NA.
                                                                                                          System.out.println("Results for the requested interval: Received = "+(packetsRBTO+packetsRATO)+", Lost: Received after timeout/Not received = "+packetsRATO+"/"+((dataFA.finished != 0)?packetsNR+"":"NA")+", Total lost = "+(packetsRATO+packetsNR)+", Duplicates = "+duplicates);
                                                                                                          System.out.println("Average delay = "+avgDelayDec.setScale(3,4)+" ms, Min delay = "+minDelay+" ms, Max delay = "+maxDelay+" ms");
                                                                                                          System.out.println("Delay Variation (Jitter) = "+jitterDec.setScale(3,4)+" ms, Mean Deviation = "+meanDevDec.setScale(3,4)+" ms, Standard Deviation = "+stdDevDec.setScale(3,4)+" ms");
                                                                                                          System.out.println("Throughput generated by OWAMP = "+((dataFA.finished != 0)?throughputDec.setScale(3,4)+" bytes/s":"NA"));
                                                                                                          System.out.println();
                                                                                                          if (dataFA.finished == 0) System.out.println("Legend:\n\tNA: Not Available (The test session isn't finished yet)\n");
                                                              
                                                                                                          
                                                                                                         }
                                                                         if ((saveOption == 1) || (saveOption == 2)) {
                                                                                                                      resultFile.println();
                                                                                                                      resultFile.println("Statistics between machine "+senderInetAddress.getHostAddress()+" and "+receiverInetAddress.getHostAddress()+":");
                                                                                                                      resultFile.println();
                                                                                                                      resultFile.println("Number of active measurement packets requested to be sent in this OWAMP-Test Session = "+arrayOfdataRS[indexOfSession].numberOfPackets);
                                                                                                                      resultFile.println("Interval of Packets requested: ["+dataFS.beginSeq+","+dataFS.endSeq+"]");
                                                                                                                      resultFile.println("Number of packets sent/Skipped in this interval = "+((dataFA.finished != 0)?((numOfPacketsSentInTheRequestedRange)+"/"+(numOfSkippedPackets)):"NA/NA"));
                                                                                                                      resultFile.println("Results for the requested interval: Received = "+(packetsRBTO+packetsRATO)+", Lost: Received after timeout/Not received = "+packetsRATO+"/"+((dataFA.finished != 0)?packetsNR+"":"NA")+", Total lost = "+(packetsRATO+packetsNR)+", Duplicates = "+duplicates);
                                                                                                                      resultFile.println("Average delay = "+avgDelayDec.setScale(3,4)+" ms, Min delay = "+minDelay+" ms, Max delay = "+maxDelay+" ms");
                                                                                                                      resultFile.println("Delay Variation (Jitter) = "+jitterDec.setScale(3,4)+" ms, Mean Deviation = "+meanDevDec.setScale(3,4)+" ms, Standard Deviation = "+stdDevDec.setScale(3,4)+" ms");
                                                                                                                      resultFile.println("Throughput generated by OWAMP = "+((dataFA.finished != 0)?throughputDec.setScale(3,4)+" bytes/s":"NA"));
                                                                                                                      resultFile.println();
                                                                                                                      if (dataFA.finished == 0) resultFile.println("Legend:\n\tNA: Not Available (The test session isn't finished yet)\n");
                                                                                                                      resultFile.println();
                                                                                                                      // The shared result file is closed only after the
                                                                                                                      // last session of a batch. Earlier sessions leave it
                                                                                                                      // open so the next one writes after them.
                                                                                                                      if (closeResultFile){resultFile.close();}
                                                                                                              
                                                                                                                      // getCanonicalPath can throw an IOException, which
                                                                                                                      // the catch at the end of this case handles by
                                                                                                                      // returning false.
                                                                                                                      System.out.println("Results saved to file "+resultFileName.getCanonicalPath());
                                                                                                                      System.out.println();
                                                                                                                     }
                                                                         
                                                                        }
                        // If packetsRBTO is zero just show statistic results.                                                
                        else {if ((packetsRBTO == 0) && (!intervalConfianca)) {
                                                                               
                                                                               // With no packet received there is no delay to
                                                                               // summarise, so only counts and losses are printed,
                                                                               // without the host heading.
                                                                               if ((saveOption == 0) || (saveOption == 1)) {
                                                                                                                System.out.println("Number of active measurement packets requested to be sent in this OWAMP-Test Session = "+arrayOfdataRS[indexOfSession].numberOfPackets);
                                                                                                                System.out.println("Interval of Packets requested: ["+dataFS.beginSeq+","+dataFS.endSeq+"]");
                                                                                                                System.out.println("Number of packets sent/Skipped in this interval = "+((dataFA.finished != 0)?((numOfPacketsSentInTheRequestedRange)+"/"+(numOfSkippedPackets)):"NA/NA"));
                                                                                                                System.out.println("Results for the requested interval: Received = "+(packetsRBTO+packetsRATO)+", Lost: Received after timeout/Not received = "+packetsRATO+"/"+((dataFA.finished != 0)?packetsNR+"":"NA")+", Total lost = "+(packetsRATO+packetsNR)+", Duplicates = "+duplicates);              
                                                                                                                System.out.println();
                                                                                                                if (dataFA.finished == 0) System.out.println("Legend:\n\tNA: Not Available (The test session isn't finished yet)\n");
                                                                                                               }
                                                                               if ((saveOption == 1) || (saveOption == 2)) {
                                                                                                                            resultFile.println("Number of active measurement packets requested to be sent in this OWAMP-Test Session = "+arrayOfdataRS[indexOfSession].numberOfPackets);
                                                                                                                            resultFile.println("Interval of Packets requested: ["+dataFS.beginSeq+","+dataFS.endSeq+"]");
                                                                                                                            resultFile.println("Number of packets sent/Skipped in this interval = "+((dataFA.finished != 0)?((numOfPacketsSentInTheRequestedRange)+"/"+(numOfSkippedPackets)):"NA/NA"));
                                                                                                                            resultFile.println("Results for the requested interval: Received = "+(packetsRBTO+packetsRATO)+", Lost: Received after timeout/Not received = "+packetsRATO+"/"+((dataFA.finished != 0)?packetsNR+"":"NA")+", Total lost = "+(packetsRATO+packetsNR)+", Duplicates = "+duplicates);              
                                                                                                                            resultFile.println();
                                                                                                                            if (dataFA.finished == 0) resultFile.println("Legend:\n\tNA: Not Available (The test session isn't finished yet)\n");
                                                                                                                            if (closeResultFile){resultFile.close();}
                                                                                                              
                                                                                                                            System.out.println("Results saved to file "+resultFileName.getCanonicalPath());
                                                                                                                            System.out.println();
                                                                                                                           }
                                                                              }
                        }
                         
                         

                        // In interval mode the figures go into slot arrayPos instead of being
                        // printed. Loss and duplicate ratios divide by nextSeqno minus skipped
                        // packets. For example, nextSeqno 100 with 5 skipped and 3 received after
                        // timeout gives 3/95. A count that is not positive gives 0.
                        if (intervalConfianca) {
                                                arrayNumOfSkippedPackets[arrayPos] = numOfSkippedPackets;
                                                // Average delay is 0 when no packet was received,
                                                // which avoids dividing by zero.
                                                arrayDelay[arrayPos][0] = packetsRBTO == 0 ? 0d: sumDelay/packetsRBTO;
                                                arrayDelay[arrayPos][1] = minDelay;
                                                arrayDelay[arrayPos][2] = maxDelay;
                                                // Uses the raw nextSeqno, not the requested range,
                                                // which matches the complete-session fetches (0, -1)
                                                // that intervalConfianca makes.
                                                int numberOfPacketsSent = dataFA.nextSeqno-numOfSkippedPackets;
                                                arrayLossATO[arrayPos] = numberOfPacketsSent > 0 ? ((double)(packetsRATO)/numberOfPacketsSent): 0d;
                                                arrayLossNR[arrayPos] = numberOfPacketsSent > 0 ? ((double)(packetsNR)/numberOfPacketsSent): 0d;
                                                arrayDuplicates[arrayPos] = numberOfPacketsSent > 0 ? ((double)(duplicates)/numberOfPacketsSent): 0d;
                                                arrayThroughput[arrayPos] = throughput;
                                                // Each slot gets its own Calendar objects so the
                                                // entries do not share state. They hold the earliest
                                                // and latest send times found above.
                                                arrayDataTime[arrayPos][0] = Calendar.getInstance();
                                                arrayDataTime[arrayPos][1] = Calendar.getInstance();
                                                arrayDataTime[arrayPos][0].setTimeInMillis((long) startTime);
                                                arrayDataTime[arrayPos][1].setTimeInMillis((long) endTime);
                                               }
                         // Closed only on success. The catch below closes whichever of the two
                         // files is still open.
                         inFile.close();
                         return true;
                    } catch (IOException ex) {System.err.println(ex);
                                              // Any I/O error while writing or reading the record
                                              // file closes both files if they are open and falls
                                              // through to return false.
                                              try {if (outputFile != null) outputFile.close(); if (inFile != null) inFile.close();} catch (IOException e) {}
                                             } return false;
            
         // A refusal closes the control connection. processFetchSession reads dataFA.accept
         // afterwards to decide about the .rs file.
         case 1: // False (Server rejected)
                 closeSocket(socketToServer);
                 System.err.println("Error: The Fetch-Session request was rejected.");
                 System.err.println();
                 return false;
         // Any accept value other than 0 or 1 also closes the connection and fails the fetch.
         default: closeSocket(socketToServer);
                  System.err.println("Error: The accept value is not valid.");
                  return false;
      }         
    } /* end fetchSession */





    /**
	 *  Reads the Request session descriptions files stored in the Client's "clientRSdir" directory and saves their
     * descriptions into arrayOfdataRS and arrayOfdataSSD.
     *  @return - True if the operation is occurred with success otherwise false.
	 */
    public boolean arrayOfRSfromFiles() {
        // Each file is opened, parsed and closed in turn, so at most one handle is open at a time.
        RandomAccessFile inFile = null;
        
        // Test if the existence of the local machine directory where Request Sessions descriptions are (RS of OWAMP-Test sessions that wasn't fetched yet).
        if (!clientRSdir.exists()) {System.err.println("Error: There is no Sessions to Fetch (the Client's directory with all RS files doesn't exit)."); return false;}
        
        try {// Get the Request Sessions descriptions (RS of OWAMP-Test sessions that wasn't fetched).
             // Every entry in clientRSdir is treated as a session file, whatever its name. An
             // empty directory sets numRS to 0 and returns true without replacing the arrays.
             File[] strSid = clientRSdir.listFiles(); numRS = (short)strSid.length; if (strSid.length == 0) return true;
             // Both arrays are sized to the file count. Each inner slot-description array comes
             // from readRSfromFile.
             arrayOfdataRS = new RequestSession[numRS]; arrayOfdataSSD = new ScheduleSlotDescriptions[numRS][];
             
             // Read all file Sessions descriptions (.rs) in the "clientRSdir" (RS of OWAMP-Test sessions that wasn't fetched) directory and parse them
             // into classes of RequestSession (arrayOfdataRS) and ScheduleSlotDescriptions (arrayOfdataSSD) of the client.
             for (int i = 0; i < numRS; i++) {
                                              // Files are read in the order listFiles returns
                                              // them, and that order sets the session numbers
                                              // shown in the menu.
                                              inFile = new RandomAccessFile(strSid[i], "r");
                                              arrayOfdataRS[i] = new RequestSession();
                                              // readRSfromFile fills the RequestSession passed in
                                              // and returns its slot descriptions. Null signals
                                              // that a file could not be parsed.
                                              arrayOfdataSSD[i] = readRSfromFile(arrayOfdataRS[i], inFile);
                                              
                                              // A file that cannot be parsed stops the whole scan
                                              // with false, after its handle is closed.
                                              if (arrayOfdataSSD[i] == null) {inFile.close(); return false;}
                                              inFile.close();
                                              }
        }catch (IOException ex) {System.err.println(ex); return false;} return true;
    } /* end arrayOfRSfromFiles */




    
    /**
     * Used to calculate the confidence intervals.
     */
    public void intervalConfianca() {
        // numTest is the number of sessions per interval, and totalTest is the number of complete
        // intervals that fit in numRS.
        int numTest = 0;
        double averageDelay = 0, averageLossATO = 0, averageLossNR = 0, averageDuplicates = 0, averageThroughput = 0;
        double varianceDelay = 0, varianceLossATO = 0, varianceLossNR = 0, varianceDuplicates = 0, varianceThroughput = 0;
        BigDecimal avgDelayDec, lossATODec, lossNRDec, duplicatesDec, throughputDec;

        try{
            // Asks until a value from 1 to 3600 is given. Non-numeric input becomes -1 and asks
            // again.
            do {System.out.print("Introduce the number of tests to be considered in each interval:");
                try {numTest = Integer.parseInt((systemInReader.readLine()).trim());}catch (NumberFormatException e) {System.err.println(e); numTest = -1;}
                if ((numTest < 1) || (numTest > 3600)) System.err.println("Error: The value of number of tests read is not valid.");
               } while ((numTest < 1) || (numTest > 3600));
            System.out.println();
        } catch (IOException e) {System.err.println(e);}
        
        // Integer division drops leftover sessions. For example, 10 sessions with 3 tests per
        // interval give 3 intervals covering indexes 0 to 8, and index 9 is not fetched.
        int totalTest = numRS/numTest;
        System.out.println("It exists "+totalTest+" interval(s) with "+numTest+" tests. ");
        System.out.println();
        
        // Fewer sessions than numTest means no interval can be formed, so nothing is fetched.
        if (totalTest == 0) {System.err.println("Error: There is not enough RS for the number of tests to one interval introduced."); return;}

        // Opens the result file when saving is chosen. This method closes it at the end.
        showSaveOptionMenu();
        // This local shadows the field of the same name and decides where this method's tables go.
        short saveOption = (short)option;
        
        // The buffers hold one interval's tests and are reused for each interval, indexed by
        // arrayPos.
        arrayNumOfSkippedPackets = new int[numTest];
        arrayDuplicates = new double[numTest];
        arrayDelay = new double[numTest][3];
        arrayLossATO = new double[numTest];
        arrayLossNR = new double[numTest];
        arrayThroughput = new double[numTest];
        arrayDataTime = new Calendar[numTest][2];
        
        int i = 0, j = 0, pos = 0;
        avgDelayDec = new BigDecimal(0);
        throughputDec = new BigDecimal(0);
        // Interval i fetches the complete sessions i*numTest to (i+1)*numTest-1. With numTest 3,
        // interval 1 covers indexes 3, 4 and 5.
        for (i = 0; i  < totalTest; i++) {
                                          arrayPos = 0;
                                          for (j = i*numTest; j < (i+1)*numTest; j++) {
                                                                                       // Each session is fetched whole with (0, -1). A
                                                                                       // failure prints the likely causes, closes the
                                                                                       // socket and returns at once, so no later interval
                                                                                       // is processed or printed.
                                                                                       if (!fetchSession(0, -1, j)) {System.err.println("Error: Error in processing Fetch Session nº "+(j+1)+"."); System.err.println();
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
                                                                                                                     closeSocket(socketToServer);
                                                                                                                     return;
                                                                                                                    }
                                                                                       // The connection is closed after each session, and
                                                                                       // the next fetchSession call reconnects.
                                                                                       closeSocket(socketToServer);
                                                                                       // Moves to the next slot only after a successful
                                                                                       // fetch, so slot k holds test k of this interval.
                                                                                       arrayPos++;
                                                                                       }
                                         if ((saveOption == 0) || (saveOption == 1)) {
                                                                                      System.out.println("Statistics for test interval number "+(i+1)); System.out.println();
                                                                                      // The requested packet count shown is taken from the
                                                                                      // first session of the interval only.
                                                                                      System.out.println("Number of active measurement packets requested to be sent in this OWAMP-Test Session = "+arrayOfdataRS[i*numTest].numberOfPackets); System.out.println();
                                                                                      System.out.println("           Packets  Average delay   Min delay   Max delay   Received after timeout/Not received  Duplication    Throughput                          First Sent/Last Sent");
                                                                                      System.out.println("            sent       (ms)           (ms)        (ms)                 loss ratio                   ratio ");
                                                                                      System.out.println();
                                                                                     }
                                         if ((saveOption == 1) || (saveOption == 2)) {
                                                                                      resultFile.println("Statistics for test interval number "+(i+1)); resultFile.println();
                                                                                      resultFile.println("Number of active measurement packets requested to be sent in this OWAMP-Test Session = "+arrayOfdataRS[i*numTest].numberOfPackets); resultFile.println();
                                                                                      resultFile.println("           Packets  Average delay   Min delay   Max delay   Received after timeout/Not received  Duplication    Throughput                          First Sent/Last Sent");
                                                                                      resultFile.println("            sent       (ms)           (ms)        (ms)                 loss ratio                   ratio ");
                                                                                      resultFile.println();
                                                                                     }
                                         // All sums are reset per interval so each interval's
                                         // means and variances use only its own tests.
                                         averageDelay = 0d;
                                         averageLossATO = 0d;
                                         averageLossNR = 0d;
                                         averageDuplicates = 0d;
                                         averageThroughput = 0d;
                                         varianceDelay = 0d;
                                         varianceLossATO = 0d;
                                         varianceLossNR = 0d;
                                         varianceDuplicates = 0d;
                                         varianceThroughput = 0d;
                                         // The first pass sums each figure for the means and
                                         // prints one row per test. Packets sent in a row is the
                                         // interval's requested count minus that test's skipped
                                         // packets.
                                         for (pos = 0; pos < numTest; pos++) {
                                                                              averageDelay = averageDelay + arrayDelay[pos][0];
                                                                              averageLossATO = averageLossATO + arrayLossATO[pos];
                                                                              averageLossNR = averageLossNR + arrayLossNR[pos];
                                                                              averageDuplicates = averageDuplicates + arrayDuplicates[pos];
                                                                              averageThroughput = averageThroughput + arrayThroughput[pos];
                                                                              avgDelayDec = new BigDecimal(arrayDelay[pos][0]);
                                                                              throughputDec = new BigDecimal(arrayThroughput[pos]);
                                                                              if ((saveOption == 0) || (saveOption == 1)) {
                                                                                                               // Delays and throughput are printed with three
                                                                                                               // decimals and the ratios with two, all rounded half
                                                                                                               // up.
                                                                                                               System.out.println(((pos+1)+" º Test     ")+(arrayOfdataRS[i*numTest].numberOfPackets-arrayNumOfSkippedPackets[pos])+"       "+avgDelayDec.setScale(3,4)+"         "+(new BigDecimal(arrayDelay[pos][1])).setScale(3,4)+"        "+(new BigDecimal(arrayDelay[pos][2])).setScale(3,4)+"                 "+(new BigDecimal(arrayLossATO[pos])).setScale(2,4)+"/"+(new BigDecimal(arrayLossNR[pos])).setScale(2,4)+"                   "+(new BigDecimal(arrayDuplicates[pos])).setScale(2,4)+"          "+throughputDec.setScale(3,4)+"        "+arrayDataTime[pos][0].getTime()+" / "+arrayDataTime[pos][1].getTime());
                                                                                                              }
                                                                              if ((saveOption == 1) || (saveOption == 2)) {
                                                                                                                          resultFile.println(((pos+1)+" º Test     ")+(arrayOfdataRS[i*numTest].numberOfPackets-arrayNumOfSkippedPackets[pos])+"       "+avgDelayDec.setScale(3,4)+"         "+(new BigDecimal(arrayDelay[pos][1])).setScale(3,4)+"        "+(new BigDecimal(arrayDelay[pos][2])).setScale(3,4)+"                 "+(new BigDecimal(arrayLossATO[pos])).setScale(2,4)+"/"+(new BigDecimal(arrayLossNR[pos])).setScale(2,4)+"                   "+(new BigDecimal(arrayDuplicates[pos])).setScale(2,4)+"          "+throughputDec.setScale(3,4)+"        "+arrayDataTime[pos][0].getTime()+" / "+arrayDataTime[pos][1].getTime());
                                                                                                                         }
                                                                              }
                                         // Means of the per-test values, each test weighted
                                         // equally whatever its packet count.
                                         averageDelay = averageDelay/numTest;
                                         averageLossATO = averageLossATO/numTest;
                                         averageLossNR = averageLossNR/numTest;
                                         averageDuplicates = averageDuplicates/numTest;
                                         averageThroughput = averageThroughput/numTest;
                                       
                                         // Squared deviations from the interval means, used for
                                         // the sample variances below.
                                         for (pos = 0; pos < numTest; pos++) {
                                                                              varianceDelay = varianceDelay+Math.pow(arrayDelay[pos][0]-averageDelay, 2);
                                                                              varianceLossATO = varianceLossATO+Math.pow(arrayLossATO[pos]-averageLossATO, 2);
                                                                              varianceLossNR = varianceLossNR+Math.pow(arrayLossNR[pos]-averageLossNR, 2);
                                                                              varianceDuplicates = varianceDuplicates+Math.pow(arrayDuplicates[pos]-averageDuplicates, 2);
                                                                              varianceThroughput = varianceThroughput+Math.pow(arrayThroughput[pos]-averageThroughput, 2);                                                               
                                                                             }
                                        
                                         
                                         // Sample variance divides by numTest-1. With one test the
                                         // sum is already 0 and is kept as it is. For example,
                                         // average delays of 10, 12 and 14 ms give mean 12,
                                         // squared sum 8 and variance 4.
                                         varianceDelay = numTest == 1 ? varianceDelay: varianceDelay/(numTest-1);
                                         varianceLossATO = numTest == 1 ? varianceLossATO: varianceLossATO/(numTest-1);
                                         varianceLossNR = numTest == 1 ? varianceLossNR: varianceLossNR/(numTest-1);
                                         varianceDuplicates = numTest == 1 ? varianceDuplicates: varianceDuplicates/(numTest-1);
                                         varianceThroughput = numTest == 1 ? varianceThroughput: varianceThroughput/(numTest-1);  
                                         
                                         
                                         // The means are wrapped as BigDecimal so they can be
                                         // printed with a fixed number of decimals.
                                         avgDelayDec = new BigDecimal(averageDelay);
                                         throughputDec = new BigDecimal(averageThroughput);
                                         if ((saveOption == 0) || (saveOption == 1)) {
                                                                                      System.out.println();
                                                                                      System.out.println("Global Statistics"); System.out.println();
                                                                                      System.out.println("               Average delay (ms)    Average loss Received after timeout/Not received   Average Duplication   Average Throughput (bytes/s)");
                                                                                      System.out.println("                   "+avgDelayDec.setScale(3,4)+"                               "+(new BigDecimal(averageLossATO)).setScale(2,4)+"/"+(new BigDecimal(averageLossNR)).setScale(2,4)+"                                "+(new BigDecimal(averageDuplicates)).setScale(2,4)+"                    "+throughputDec.setScale(3,4));

                                                                                      System.out.print("90% intervals");
                                                                                      // Each 90% interval is the mean plus or minus 1.6449
                                                                                      // times sqrt(variance/numTest). Mean 12, variance 4
                                                                                      // and 3 tests give 12 ± 1.6449 × 1.1547, about
                                                                                      // [10.101, 13.899].
                                                                                      avgDelayDec = new BigDecimal(averageDelay-1.6449*Math.sqrt(varianceDelay/numTest));
                                                                                      System.out.print("   ["+avgDelayDec.setScale(3,4));
                                                                                      avgDelayDec = new BigDecimal(averageDelay+1.6449*Math.sqrt(varianceDelay/numTest));
                                                                                      System.out.print(" "+avgDelayDec.setScale(3,4)+"]");

                                                                                      lossATODec = new BigDecimal(averageLossATO-1.6449*Math.sqrt(varianceLossATO/numTest));
                                                                                      System.out.print("               ["+lossATODec.setScale(2,4));
                                                                                      lossATODec = new BigDecimal(averageLossATO+1.6449*Math.sqrt(varianceLossATO/numTest));
                                                                                      System.out.print(" "+lossATODec.setScale(2,4)+"]");

                                                                                      lossNRDec = new BigDecimal(averageLossNR-1.6449*Math.sqrt(varianceLossNR/numTest));
                                                                                      System.out.print(" / ["+lossNRDec.setScale(2,4));
                                                                                      lossNRDec = new BigDecimal(averageLossNR+1.6449*Math.sqrt(varianceLossNR/numTest));
                                                                                      System.out.print(" "+lossNRDec.setScale(2,4)+"]");

                                                                                      duplicatesDec = new BigDecimal(averageDuplicates-1.6449*Math.sqrt(varianceDuplicates/numTest));
                                                                                      System.out.print("                      ["+duplicatesDec.setScale(2,4));
                                                                                      duplicatesDec = new BigDecimal(averageDuplicates+1.6449*Math.sqrt(varianceDuplicates/numTest));
                                                                                      System.out.print(" "+duplicatesDec.setScale(2,4)+"]");

                                                                                      throughputDec = new BigDecimal(averageThroughput-1.6449*Math.sqrt(varianceThroughput/numTest));
                                                                                      System.out.print("            ["+throughputDec.setScale(3,4));
                                                                                      throughputDec = new BigDecimal(averageThroughput+1.6449*Math.sqrt(varianceThroughput/numTest));
                                                                                      System.out.print(" "+throughputDec.setScale(3,4)+"]");
                                                                                      System.out.println(); System.out.println(); System.out.println();
                                                                                     }
                                         // Reset to the plain means because the screen block
                                         // replaced these variables with interval bounds, and the
                                         // file block prints the means first.
                                         avgDelayDec = new BigDecimal(averageDelay);
                                         throughputDec = new BigDecimal(averageThroughput);
                                                                              
                                         if ((saveOption == 1) || (saveOption == 2)) {
                                                                                      resultFile.println(); resultFile.println();
                                                                                      resultFile.println("Global Statistics"); resultFile.println();
                                                                                      resultFile.println("               Average delay (ms)    Average loss Received after timeout/Not received   Average Duplication   Average Throughput (bytes/s)");
                                                                                      resultFile.println("                   "+avgDelayDec.setScale(3,4)+"                               "+(new BigDecimal(averageLossATO)).setScale(2,4)+"/"+(new BigDecimal(averageLossNR)).setScale(2,4)+"                                "+(new BigDecimal(averageDuplicates)).setScale(2,4)+"                    "+throughputDec.setScale(3,4));

                                                                                      resultFile.print("90% intervals");
                                                                                      avgDelayDec = new BigDecimal(averageDelay-1.6449*Math.sqrt(varianceDelay/numTest));
                                                                                      resultFile.print("   ["+avgDelayDec.setScale(3,4));
                                                                                      avgDelayDec = new BigDecimal(averageDelay+1.6449*Math.sqrt(varianceDelay/numTest));
                                                                                      resultFile.print(" "+avgDelayDec.setScale(3,4)+"]");

                                                                                      lossATODec = new BigDecimal(averageLossATO-1.6449*Math.sqrt(varianceLossATO/numTest));
                                                                                      resultFile.print("               ["+lossATODec.setScale(2,4));
                                                                                      lossATODec = new BigDecimal(averageLossATO+1.6449*Math.sqrt(varianceLossATO/numTest));
                                                                                      resultFile.print(" "+lossATODec.setScale(2,4)+"]");

                                                                                      lossNRDec = new BigDecimal(averageLossNR-1.6449*Math.sqrt(varianceLossNR/numTest));
                                                                                      resultFile.print(" / ["+lossNRDec.setScale(2,4));
                                                                                      lossNRDec = new BigDecimal(averageLossNR+1.6449*Math.sqrt(varianceLossNR/numTest));
                                                                                      resultFile.print(" "+lossNRDec.setScale(2,4)+"]");

                                                                                      duplicatesDec = new BigDecimal(averageDuplicates-1.6449*Math.sqrt(varianceDuplicates/numTest));
                                                                                      resultFile.print("                      ["+duplicatesDec.setScale(2,4));
                                                                                      duplicatesDec = new BigDecimal(averageDuplicates+1.6449*Math.sqrt(varianceDuplicates/numTest));
                                                                                      resultFile.print(" "+duplicatesDec.setScale(2,4)+"]");

                                                                                      throughputDec = new BigDecimal(averageThroughput-1.6449*Math.sqrt(varianceThroughput/numTest));
                                                                                      resultFile.print("            ["+throughputDec.setScale(3,4));
                                                                                      throughputDec = new BigDecimal(averageThroughput+1.6449*Math.sqrt(varianceThroughput/numTest));
                                                                                      resultFile.print(" "+throughputDec.setScale(3,4)+"]");
                                                                                      resultFile.println(); resultFile.println(); resultFile.println();
                                                                                      resultFile.println();
                                                                                     }
                                         
                                        }
        
        // The result file is closed once, after all intervals, according to the save choice made
        // at the start.
        if ((saveOption == 1) || (saveOption == 2)) {
                                                     resultFile.close();
                                                     try{System.out.println("Results saved to file "+resultFileName.getCanonicalPath());
                                                    }catch (IOException ex) {System.err.println(ex);}
                                                     System.out.println();
                                                    }
       
    } /* end intervalConfianca */


    /**
     * Repeatedly fetches the results of a session from the Server and stores them in a MySQL data base until
     * the complete session has been fetched.
     * @return - True if the operation is occurred with success otherwise false.
     */
    public boolean processFetchSessionToDataBase(String sqlServerAddress, String dataBase, String userName, String passWord, String strSid, 
                                                 int numberOfPackets, double slotParameter, long realStartTime, double totalTimeToWait) {
        
        // If the session's real start time is still ahead of hiResTimer's clock, nothing is
        // fetched and true is returned without touching the database.
        if (realStartTime > (long)hiResTimer.milliTime()) return true;
        
        // # Connect to the data base.
        MySQLcom MySQLclient = null;
        Connection con = null;
        ResultSet rs;
        // Any failure to open the database connection returns false before any table is created.
        try {MySQLclient = new MySQLcom(sqlServerAddress, dataBase, userName, passWord);
             con = MySQLclient.getConnection();
             rs = null;
        } catch(Exception e) {System.out.println(e); return false;}

        // # Create a new table with the name strSid to save the packets results of the session.
        try {MySQLclient.executeUpdate(con, "CREATE TABLE `"+strSid+"` (id INT NOT NULL AUTO_INCREMENT, "+
                                                                                 "sequenceNumber INT, "+
                                                                                 "sendTimestamp DOUBLE, "+
                                                                                 "sendError_s_z_scale INT, "+
                                                                                 "sendError_multiplier INT, "+
                                                                                 "receiveTimestamp DOUBLE, "+
                                                                                 "receiveError_s_z_scale INT, "+
                                                                                 "receiveError_multiplier INT, "+
                                                                                 "TTL INT(3), "+
                                                                                 "delay DOUBLE /*Packet delay in milliseconds*/, "+
                                                                                 "PRIMARY KEY (id))");
        }catch(Exception e) {
                             // If creating the packet table fails, a COUNT query checks whether it
                             // already exists. If it does, the session is taken as already stored
                             // and true is returned. If the query fails too, the original error is
                             // printed and false returned.
                             try {rs = MySQLclient.executeQuery(con, "SELECT COUNT(*) FROM `"+strSid+"`");
                                   rs.close();
                             }catch(Exception ex) {System.err.println(e);
                                                   MySQLclient.close(con); return false;}
                             MySQLclient.close(con);
                             return true;}

        // # Create a new table with the name strSid to save the Skip ranges of packets results of the session.
        try {MySQLclient.executeUpdate(con, "CREATE TABLE `"+strSid+"SRD` (id int NOT NULL AUTO_INCREMENT, "+
                                                                                    "firstSeqnoSkipped int, "+
                                                                                    "lastSeqnoSkipped int, "+
                                                                                    "PRIMARY KEY (id))");
        }catch (Exception e) {
                              // If the skip-range table (sid followed by SRD) cannot be created,
                              // the packet table just made is dropped. Otherwise a later run would
                              // find it and report the session as already stored.
                              try {MySQLclient.executeUpdate(con, "DROP TABLE `"+strSid+"`");
                              }catch(Exception ex) {System.err.println(ex); MySQLclient.close(con); return false;}
                              System.err.println(e); MySQLclient.close(con); return false;}
        
        // # Create a new table with the name 'SessionDescriptionRecords' to save the session descriptions if it haven't been created.
        try {MySQLclient.executeUpdate(con, "CREATE TABLE SessionDescriptionRecords (sid VARCHAR(32) NOT NULL, "+
                                                                                     "nextSeqno int, "+
                                                                                     "numberOfSkipRanges int, "+
                                                                                     "numberOfRecords int, "+
                                                                                     "PRIMARY KEY (sid))");
        }catch (Exception e) {
                              // SessionDescriptionRecords is shared by all sessions, so failing to
                              // create it is expected once it exists. Only if it also cannot be
                              // queried are both per-session tables dropped and false returned.
                              try {rs = MySQLclient.executeQuery(con, "SELECT COUNT(*) FROM SessionDescriptionRecords");
                                   rs.close();
                              }catch(Exception ex) {System.err.println(e); try {MySQLclient.executeUpdate(con, "DROP TABLE `"+strSid+"`");MySQLclient.executeUpdate(con, "DROP TABLE `"+strSid+"SRD`");}catch(Exception ex2) {System.err.println(ex2); MySQLclient.close(con); return false;} MySQLclient.close(con); return false;}
                             }
        
        // These receiver objects are created once and reused in every polling round.
        FetchSessionToBeSend dataFS = new FetchSessionToBeSend(); // Data to be send in a Fetch session packet.
        dataFA = new Fetch_AckReceiver(); // Data of Fetch-Ack received from the Server.
        // finished starts at 0, so the first round fetches only the new records unless the
        // session's time is already over.
        dataFA.finished = 0;
        RequestSessionReceiver auxDataRS = new RequestSessionReceiver(); // auxiliary Request Session data to receive from Sender/Receiver.
        OwampTestPacketRecordReceiver packetRecord = new OwampTestPacketRecordReceiver();
        IntegrityZeroPaddingReceiver izp = new IntegrityZeroPaddingReceiver(16);
        
                 
        double delay = 0;
        int numberOfEntries = 0, i = 0, readn = 0;
        
        // The hex sid from the arguments is turned back into bytes for the Fetch-Session packet,
        // while the string itself names the tables.
        byte[] sid = owampHexDecode(strSid);
        boolean allPacketsReceived = false;
        // The poll period is twice slotParameter in ms, with a 2000 ms minimum. slotParameter 0.5
        // gives 1000, raised to 2000, and 3.0 gives 6000.
        int period = ((int)(slotParameter*1000))*2 < 2000 ? 2000: ((int)(slotParameter*1000))*2; 
        int beginSeq = 0, endSeq = 0;
        
        try{
            // The number of rows already stored gives the next sequence number to ask for, so each
            // round requests numberOfEntries to numberOfPackets-1. With 40 rows stored and 100
            // packets, the range is 40 to 99.
            do {try {rs = MySQLclient.executeQuery(con, "SELECT COUNT(*) FROM `"+strSid+"`");
                     if (rs.next()) numberOfEntries = rs.getInt(1);
                     rs.close();
                }catch (Exception e) {System.out.println(e); MySQLclient.close(con); return false;}

                beginSeq = numberOfEntries;
                endSeq = numberOfPackets-1;

                // Once the session is over (or finished), the complete session is requested.
                if (((realStartTime+Math.round(totalTimeToWait)) < (long)hiResTimer.milliTime()) || (dataFA.finished == 1)) {
                    // Once the start time plus the rounded totalTimeToWait has passed, or the
                    // previous ack reported the session finished, the complete session (0, -1) is
                    // requested and this round is the last.
                    beginSeq = 0;
                    endSeq = -1;
                    allPacketsReceived = true;
                }
                
                // #  If socketToServer isn't connected connect it to Server.
                final int mode = 1;
                // Reconnects with mode 1 when the socket is closed or has never been connected.
                // main passes an unconnected Socket, so the first round always connects.
                if (socketToServer.isClosed() || !socketToServer.isConnected()) {
                    socketToServer = connectionSetupRequest(mode, serverAddress, serverTCPportNumber, 240000);
                    // Failures throw a plain Exception so the outer catch closes the socket and
                    // drops both session tables.
                    if (socketToServer == null) {System.err.println("Error: The Server specified doesn't exist.\n"); System.err.println("Error: Error in processing Connection Setup."); throw new Exception();}         
                }
                // # Prepare Fetch Session.
                dataFS.fetchSessionToBeSend(beginSeq, endSeq, sid);
                
                // # Send Fetch Session.
                dataFS.sendFS(socketToServer);
         
                // # Receive and process the Fetch_Ack.
                if (!dataFA.receiveFA(socketToServer)) {System.err.println("Error: Error in receiving the packet Fetch-Ack in operation Fetch Session.");
                closeSocket(socketToServer); throw new Exception(); }
                
                // Unlike fetchSession, nextSeqno is checked in every round, finished or not,
                // against the numberOfPackets argument. A value out of range drops both tables and
                // returns false.
                if ((dataFA.nextSeqno < 0) || (dataFA.nextSeqno > numberOfPackets)) {System.err.println("Error: Error in receiving the packet Fetch-Ack (Invalid Next Seqno field).");
                closeSocket(socketToServer);
                try{MySQLclient.executeUpdate(con, "drop table `"+strSid+"`");
                    MySQLclient.executeUpdate(con, "drop table `"+strSid+"SRD`");
                    MySQLclient.close(con); return false;
                }catch (Exception e) {System.out.println(e); MySQLclient.close(con); return false;
                }
                }
                
                // Unlike fetchSession, an accepted round ends with break, so the polling loop
                // continues.
                switch(dataFA.accept)
                {case 0: // True (Server accepted)
                         if (allPacketsReceived) {MySQLclient.executeUpdate(con, "DELETE FROM `"+strSid+"` WHERE id > 0");
                                                 // Together with the DELETE above, the final round
                                                 // empties the packet table and resets
                                                 // AUTO_INCREMENT, so the complete record set
                                                 // replaces the rows gathered round by round instead
                                                 // of being added to them.
                                                 MySQLclient.executeUpdate(con, "ALTER TABLE `"+strSid+"` AUTO_INCREMENT = 0");
                                                 }
                
                         // The echoed request description, its slot descriptions and the first
                         // integrity block are read only to move the stream forward to the skip
                         // ranges.
                         if (!auxDataRS.receiveRS(socketToServer)) {System.err.println("Error: Error receiving the Reproduction of the RS of OWAMP-Test session data from "+socketToServer.toString());
                                                                    System.err.println("Error: Error receiving the OWAMP-Test session data from the Server."); System.err.println();
                                                                    throw new Exception();
                                                                    }
                
                         for (i = 0; i < auxDataRS.numberOfScheduleSlots; i++)
                         {ScheduleSlotDescriptionsReceiver auxDataSSD = new ScheduleSlotDescriptionsReceiver();
                          if (!auxDataSSD.receiveSSD(socketToServer))
                          {System.err.println("Error: Error receiving the Reproduction of the RS of OWAMP-Test session data from "+socketToServer.toString());
                           System.err.println("Error: Error receiving the OWAMP-Test session data from Server."); System.err.println();
                           throw new Exception();                               
                          }
                         }

                         if (!izp.receiveIZP(socketToServer)) {System.err.println("Error: Error receiving the Reproduction of the RS of OWAMP-Test session data from "+socketToServer.toString());
                                                               System.err.println("Error: Error receiving the OWAMP-Test session data from Server."); System.err.println();
                                                               throw new Exception();}
                         
                         if (dataFA.numSkipRanges != 0) {
                                                         // buffer becomes an 8-byte array, holding one skip
                                                         // range per read.
                                                         buffer = new byte[8];
                                                         readn = 0;

                                                         // (lower range, upper range)
                                                         for (i = 0; i < dataFA.numSkipRanges; i++) {
                                                                                                     // A short read throws, so the outer catch drops the
                                                                                                     // tables and the next run starts over.
                                                                                                     readn = receivePacket(socketToServer, buffer, 0, 8);
                                                                                                     if (readn == 8) {
                                                                                                                      // Skip ranges are only stored when the complete session is fetched.
                                                                                                                      if (allPacketsReceived) MySQLclient.executeUpdate(con, "insert into `"+strSid+"SRD` (firstSeqnoSkipped, lastSeqnoSkipped) values ('"+Packets.getIntFromByteArray(buffer, 0)+"', '"+Packets.getIntFromByteArray(buffer, 4)+"')");
                                                                                                                     }
                                                                                                     else {System.err.println("Error: Error receiving the OWAMP-Test session data Skip Range descriptions in operation Fetch session from "+socketToServer.toString());
                                                                                                           System.err.println("Error: Error receiving the OWAMP-Test session data from Server.");
                                                                                                           throw new Exception();
                                                                                                           }
                                                                                                     }
                                                         // An odd number of skip ranges is followed by 8 more bytes that are read and discarded.
                                                         if ((dataFA.numSkipRanges % 2) == 1) {readn = receivePacket(socketToServer, buffer, 0, 8);
                                                                                               if (readn != 8) {System.err.println("Error: Error receiving the OWAMP-Test session data Skip Range descriptions in operation Fetch session from "+socketToServer.toString());
                                                                                                                System.err.println("Error: Error receiving the OWAMP-Test session data from Server.");
                                                                                                                throw new Exception();
                                                                                                                }
                                                                                               }
                                                        }
                         
                         // Receive IntegrityZeroPadding of Skip Ranges
                         if (!izp.receiveIZP(socketToServer)) {System.err.println("Error: Error receiving the OWAMP-Test session data IntegrityZeroPadding in operation Fetch session from "+socketToServer.toString());
                                                               System.err.println("Error: Error receiving the OWAMP-Test session data from Server."); System.err.println();
                                                               throw new Exception();}
                         
                         // Receive the Packets Record                   
                         for (i = 0; i < dataFA.numRecords; i++)
                             {
                              // Each record is inserted as soon as it is read, so rows are in
                              // arrival order with increasing id.
                              if (!packetRecord.receivePR(socketToServer)) {System.err.println("Error: Error receiving packet PacketRecord "+(i+1)+" in operation Fetch session from "+socketToServer.toString());
                                                                            System.err.println("Error: Error receiving the OWAMP-Test session data from Server.");
                                                                            System.err.println();
                                                                            throw new Exception();
                                                                         }
                           
                              // Delay in ms is computed from the microsecond timestamps for every
                              // record. A record without a receive time still gets a computed
                              // delay, but its receive timestamp is stored as 0.
                              delay = (packetRecord.receiveTimestamp.timeInMicrosecondsSince1970()-packetRecord.sendTimestamp.timeInMicrosecondsSince1970())/1000d;
                              // Error and TTL bytes are masked with 0xFF so they are stored as 0
                              // to 255 rather than as negative Java bytes. Send and receive times
                              // are stored in ms since 1970.
                              MySQLclient.executeUpdate(con, "INSERT INTO `"+strSid+"` (sequenceNumber, "+
                                                                                        "sendTimestamp, "+
                                                                                        "sendError_s_z_scale, "+
                                                                                        "sendError_multiplier, "+
                                                                                        "receiveTimestamp, "+
                                                                                        "receiveError_s_z_scale, "+
                                                                                        "receiveError_multiplier, "+
                                                                                        "ttl, "+
                                                                                        "delay) "+
                                                                                        "values ('"+ packetRecord.sequenceNumber+"', '"+
                                                                                                     packetRecord.sendTimestamp.timeInMillisecondsSince1970()+"', '"+
                                                                                                     (packetRecord.sendError.s_z_scale & 0xFF)+"', '"+
                                                                                                     (packetRecord.sendError.multiplier & 0xFF)+"', '"+
                                                                                                     (((long)packetRecord.receiveTimestamp.timeInMillisecondsSince1900() == 0)?0d:packetRecord.receiveTimestamp.timeInMillisecondsSince1970())+"', '"+
                                                                                                     (packetRecord.receiveError.s_z_scale & 0xFF)+"', '"+
                                                                                                     (packetRecord.receiveError.multiplier & 0xFF)+"', '"+
                                                                                                     (packetRecord.ttl & 0xFF)+"', '"+
                                                                                                     delay+"')");
                             }        

                         // Receive IntegrityZeroPadding of packets Results
                         if (!izp.receiveIZP(socketToServer)) {System.err.println("Error: Error receiving the OWAMP-Test session data IntegrityZeroPadding in operation Fetch session from "+socketToServer.toString());                                                                                                                           
                                                               throw new Exception();
                                                              }
                         // Leaves the switch so the sleep and close below run before the next
                         // round.
                         break;
                        
                // A refused incremental round is only reported and retried at the next poll. A
                // refused final round throws, which drops the tables.
                case 1: // False (Server rejected)
                         System.err.println("Error: The Fetch-Session request was rejected."); System.err.println();
                         if (allPacketsReceived) throw new Exception();
                         break;
                // An unknown accept value closes the connection and fails the whole fetch.
                default: closeSocket(socketToServer);
                         System.err.println("Error: The accept value is not valid.");
                         throw new Exception();
                }
               
               
               
                // Waits one period only while the session's expected end is still ahead. Once that
                // time has passed, no wait is taken.
                if ((realStartTime+Math.round(totalTimeToWait)) > (long)hiResTimer.milliTime()) {try{sleep(period);} catch(Exception e){}
                }
                
                // The connection is closed every round, so each Fetch-Session request uses a new
                // control connection.
                closeSocket(socketToServer);
            } while (!allPacketsReceived);

            // Save SessionDescriptionRecords in the table of 'SessionDescriptionRecords'.
            MySQLclient.executeUpdate(con, "INSERT INTO SessionDescriptionRecords (sid, "+
                                                                                   "nextSeqno, "+
                                                                                   "numberOfSkipRanges, "+
                                                                                   "numberOfRecords) values ('"+
                                                                                   strSid+"', '"+
                                                                                   dataFA.nextSeqno+"', '"+
                                                                                   dataFA.numSkipRanges+"', '"+
                                                                                   dataFA.numRecords+"')");            
            // The counts of the last Fetch-Ack are stored under the sid, which is the table's
            // primary key, so each session has one row.
            MySQLclient.close(con);
            return true;
        } catch (Exception e) {System.out.println(e);
                               // Any failure in the loop closes the socket and drops both session
                               // tables. A later run then finds no packet table and starts again
                               // instead of reporting the session as already stored.
                               closeSocket(socketToServer);
                               try{MySQLclient.executeUpdate(con, "drop table `"+strSid+"`");
                                   MySQLclient.executeUpdate(con, "drop table `"+strSid+"SRD`");
                                   MySQLclient.close(con);
                               }catch (Exception ex) {System.out.println(ex);
                                                      MySQLclient.close(con);
                                                      return false;
                               }
                               return false;
        } finally{System.runFinalization(); System.gc();}             
    }













    /**
	 * The Main.
	 * @param args - with 10 or 12 arguments a session is fetched into a data base, otherwise the client runs interactively.
	 */
    public static void main(String[] args) {
        // One reader for all console input, passed to the client so main and the menus read from
        // the same buffered stream.
        BufferedReader systemInReader = new BufferedReader(new InputStreamReader(System.in));
        
        // The 10 arguments are: server address, SQL server, database, user, password, sid in hex,
        // number of packets, slot parameter, real start time in ms and total time to wait. Twelve
        // arguments add an NTP server address and an update interval.
        if ((args.length == 10) || (args.length == 12)) {                                    
                                                          try {
                                                               String address = args[0].trim(), addressAux = address;
                                                               InetAddress serverAddress = null;
                                                               // 22368 is used when the address has no port part,
                                                               // as the usage text below states.
                                                               int serverTCPportNumber = 22368, i = 0; boolean IPv6 = false;
                                                               try {
                                                                   // Transform the address string in array of bytes in network representation.
                                                                   if (address.indexOf("[") != -1) {IPv6 = true;
                                                                                                    // A bracketed address selects IPv6: [host]:port
                                                                                                    // takes the port after "]:", and the host is the
                                                                                                    // text inside the brackets. Without brackets the
                                                                                                    // first colon splits host and port. A non-numeric
                                                                                                    // port throws NumberFormatException.
                                                                                                    if (address.indexOf("]:") != -1) serverTCPportNumber = Integer.parseInt(address.substring(address.indexOf("]:")+2));
                                                                                                    address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
                                                                                                   }
                                                                   else if (address.indexOf(":") != -1) {serverTCPportNumber = Integer.parseInt(address.substring(address.indexOf(":")+1));
                                                                                                         address = address.substring(0, address.indexOf(":"));
                                                                                                        }

                                                                   // Port numbers from 0 to 65535 are accepted, and
                                                                   // anything else exits with status 1.
                                                                   if ((serverTCPportNumber < 0) || (serverTCPportNumber >= 65536)) {System.err.println("Error: Server TCP port number out of range ("+serverTCPportNumber+")."); System.err.println();
                                                                                                                                      System.exit(1);
                                                                                                                                     }
                                                    
                                                                   // The resolved addresses are scanned for the family
                                                                   // the input asked for: 16-byte for IPv6, 4-byte for
                                                                   // IPv4. The first match is used. If none matches by
                                                                   // the last element, the program exits.
                                                                   InetAddress[] inetAddress = InetAddress.getAllByName(address);
                                                                   for (i = 0; i < inetAddress.length; i++) {if (IPv6 && inetAddress[i].getAddress().length == 16) {serverAddress = inetAddress[i]; break;}
                                                                                                             else if (!IPv6 && inetAddress[i].getAddress().length == 4) {serverAddress = inetAddress[i]; break;}
                                                                                                             if (i == inetAddress.length-1) {System.err.println("Error: There isn't a valid IPv"+(IPv6?6:4)+" address for the server address introduced ("+address+")."); System.err.println(); System.exit(1);}
                                                                                                            }
                                             
                                                                  } catch (NumberFormatException e) {System.err.println("Error: The the server address read is not a valid address ("+addressAux+").");
                                                                                                    // A bad port lands here, and other failures, such as
                                                                                                    // an unknown host, land in the next catch. Both
                                                                                                    // print the accepted formats and exit with status 1.
                                                                                                    System.err.println("The server address should be in the following format:"+                              "\n"+
                                                                                                                       "\n"+
                                                                                                                       "    IPv4_address:TCPportNumber    // for IPv4 address"+      "\n"+
                                                                                                                       "    [IPv6_address]:TCPportNumber  // for IPv6 address"+      "\n"+
                                                                                                                       "\n"+
                                                                                                                       "The TCPportNumber is the TCP port to be used in OWAMP-Control communication between the "+"\n"+
                                                                                                                       "Control-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) "+"\n"+
                                                                                                                       "the server address can be in the following format:"+                                                                                    "\n"+
                                                                                                                       "\n"+
                                                                                                                       "    IPv4_address    // for IPv4 address"+                                                                                                 "\n"+
                                                                                                                       "    [IPv6_address]  // for IPv6 address"+                                                                                                 "\n");
                                                                                                     System.err.println(); System.exit(1);
                                                                                                 } catch (Exception e) {
                                                                                                                         System.err.println("Error: The the server address read is not a valid address ("+addressAux+").");
                                                                                                                         System.err.println("The server address should be in the following format:"+                              "\n"+
                                                                                                                                            "\n"+
                                                                                                                                            "    IPv4_address:TCPportNumber    // for IPv4 address"+      "\n"+
                                                                                                                                            "    [IPv6_address]:TCPportNumber  // for IPv6 address"+      "\n"+
                                                                                                                                            "\n"+
                                                                                                                                            "The TCPportNumber is the TCP port to be used in OWAMP-Control communication between the "+"\n"+
                                                                                                                                            "Control-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) "+"\n"+
                                                                                                                                            "the server address can be in the following format:"+                                                                                    "\n"+
                                                                                                                                            "\n"+
                                                                                                                                            "    IPv4_address    // for IPv4 address"+                                                                                                 "\n"+
                                                                                                                                            "    [IPv6_address]  // for IPv6 address"+                                                                                                 "\n");
                                                                                                                          System.err.println(); System.exit(1);
                                                                                                                       }
                                                               String ntpServerAddress = null;
                                                               int updateInterval = -1;
                                                               // With 12 arguments the NTP server must resolve and
                                                               // must not be a loopback address.
                                                               if (args.length == 12) {ntpServerAddress = args[10].trim();
                                                                                       try{if ((InetAddress.getByName(ntpServerAddress)).isLoopbackAddress()) {System.err.println("Error: The NTP server's address read is not a valid address ("+InetAddress.getByName(ntpServerAddress)+")."); System.exit(1);}
                                                                                      }catch (Exception e) {System.err.println("Error: The NTP server's address read is not a valid address ("+ntpServerAddress+")."); System.err.println(); System.exit(1);}
                                                                                       // A non-numeric interval is caught by the
                                                                                       // NumberFormatException handler around this block,
                                                                                       // which exits with status 1. A negative value exits
                                                                                       // here.
                                                                                       updateInterval = Integer.parseInt((args[11]).trim());
                                                                                       if (updateInterval < 0) {System.err.println("Error: The value of updateInterval can not be a negative number ("+updateInterval+")."); System.err.println(); System.exit(1);}
                                                                                      }                                                               
                                                               
                                                               
                                                               // One instance of a class to make the timestamps at the client.
                                                               HiResTimer hiResTimer = null;
                                                               // Get time reference
                                                               if (updateInterval == -1) hiResTimer = new HiResTimer(ntpServerAddress); 
                                                               else hiResTimer = new HiResTimer(ntpServerAddress, updateInterval);

                                                               // An unconnected Socket is passed so
                                                               // processFetchSessionToDataBase connects in its
                                                               // first round. The exit status is 1 on failure and 0
                                                               // on success.
                                                               OWAMP_FetchClient fetch = new OWAMP_FetchClient(serverAddress, serverTCPportNumber, new Socket(), systemInReader, hiResTimer);
                                                               if (!fetch.processFetchSessionToDataBase(args[1], args[2], args[3], args[4],
                                                                                                        args[5], Integer.parseInt(args[6].trim()),
                                                                                                        Double.parseDouble(args[7].trim()), Long.parseLong(args[8].trim()),
                                                                                                        Double.parseDouble(args[9].trim()))) {System.err.println("Error: Error processing session."); System.exit(1);}
                                                            } catch (NumberFormatException e) {System.err.println(e); System.err.println("Error: One argument value read is not valid."); System.err.println("Error: Error processing session."); System.exit(1);}
                                                            System.exit(0);
                                                          }        
        
        
         
        // Interactive mode: asks until a server address parses and resolves. Every failure sets
        // testError and asks again instead of exiting.
        boolean testError = false;
        InetAddress serverAddress = null;
        String address = null, addressAux = null;
        int serverTCPportNumber = 22368, i = 0;
        boolean IPv6 = false;
            
        do{testError = false;
           System.out.print("Introduce the address of the Server: ");
           try {address = (systemInReader.readLine()).trim();
           } catch (IOException e) {System.err.println(e); System.err.println("Error: You must introduce a valid IP address."); testError = true;}
            
           if (!testError) {
                            // The port and IPv6 flag are reset on each attempt, so values from a
                            // rejected try do not carry over.
                            addressAux = address; serverTCPportNumber = 22368; IPv6 = false;
                            try {
                                // Transform the address string in array of bytes in network representation.
                                if (address.indexOf("[") != -1) {IPv6 = true;
                                                                 // Same parsing as the argument mode: [host]:port for
                                                                 // IPv6, host:port otherwise, and port 22368 when
                                                                 // none is given.
                                                                 if (address.indexOf("]:") != -1) serverTCPportNumber = Integer.parseInt(address.substring(address.indexOf("]:")+2));
                                                                 address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
                                                                }
                                else if (address.indexOf(":") != -1) {serverTCPportNumber = Integer.parseInt(address.substring(address.indexOf(":")+1));
                                                                      address = address.substring(0, address.indexOf(":"));
                                                                     }
                            // A port out of range throws to the generic catch below, which prints
                            // the formats and asks again.
                            if ((serverTCPportNumber < 0) || (serverTCPportNumber >= 65536)) {System.err.println("Error: Server TCP port number out of range ("+serverTCPportNumber+")."); System.err.println(); throw new Exception();}
                    
                                // Resolves the name and picks the first address of the wanted
                                // family, as in the argument mode.
                                InetAddress[] inetAddress = InetAddress.getAllByName(address);
                                for (i = 0; i < inetAddress.length; i++) {if (IPv6 && inetAddress[i].getAddress().length == 16) {serverAddress = inetAddress[i]; break;}
                                                                          else if (!IPv6 && inetAddress[i].getAddress().length == 4) {serverAddress = inetAddress[i]; break;}
                                                                          // When no address of the wanted family exists,
                                                                          // testError is set and the address is asked again.
                                                                          if (i == inetAddress.length-1) {System.err.println("Error: There isn't a valid IPv"+(IPv6?6:4)+" address for the server address introduced ("+address+")."); System.err.println(); testError = true;}
                                                                         }
                                }catch (NumberFormatException e) {System.err.println("Error: The the server address read is not a valid address ("+addressAux+").");
                                                                  System.err.println("The server address should be in the following format:"+                              "\n"+
                                                                                     "\n"+
                                                                                     "    IPv4_address:TCPportNumber    // for IPv4 address"+      "\n"+
                                                                                     "    [IPv6_address]:TCPportNumber  // for IPv6 address"+      "\n"+
                                                                                     "\n"+
                                                                                     "The TCPportNumber is the TCP port to be used in OWAMP-Control communication between the "+"\n"+
                                                                                     "Control-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) "+"\n"+
                                                                                     "the server address can be in the following format:"+                                                                                    "\n"+
                                                                                     "\n"+
                                                                                     "    IPv4_address    // for IPv4 address"+                                                                                                 "\n"+
                                                                                     "    [IPv6_address]  // for IPv6 address"+                                                                                                 "\n");
                                                                  System.err.println(); testError = true;
                                                                 } catch (Exception e) {
                                                                                        System.err.println("Error: The the server address read is not a valid address ("+addressAux+").");
                                                                                        System.err.println("The server address should be in the following format:"+                              "\n"+
                                                                                                           "\n"+
                                                                                                           "    IPv4_address:TCPportNumber    // for IPv4 address"+      "\n"+
                                                                                                           "    [IPv6_address]:TCPportNumber  // for IPv6 address"+      "\n"+
                                                                                                           "\n"+
                                                                                                           "The TCPportNumber is the TCP port to be used in OWAMP-Control communication between the "+"\n"+
                                                                                                           "Control-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) "+"\n"+
                                                                                                           "the server address can be in the following format:"+                                                                                    "\n"+
                                                                                                           "\n"+
                                                                                                           "    IPv4_address    // for IPv4 address"+                                                                                                 "\n"+
                                                                                                           "    [IPv6_address]  // for IPv6 address"+                                                                                                 "\n");
                                                                                         System.err.println(); testError = true;
                                                                                       }
                            }
        } while (testError);
        
        System.out.println();
        // ntpServerAddress stays null unless the user asks for an NTP server, and null is passed
        // to HiResTimer as it is.
        String ntpServerAddress = null;
        int updateInterval = -1;
        
        try {String line = null;
             System.out.print("Do you want to get the time reference directly from a NTP server? (Default NO) ");
             line = (systemInReader.readLine()).trim();
             // Only yes or y, in any case, leads to the NTP prompt, which repeats until the
             // address resolves and is not a loopback address.
             if ((line.compareToIgnoreCase("yes")  == 0) || (line.compareToIgnoreCase("y")  == 0)) do{System.out.print("Introduce the address of the NTP server: ");
                                                                                                      ntpServerAddress = (systemInReader.readLine()).trim();
                                                                                                      testError = false;
                                                                                                      try{if ((InetAddress.getByName(ntpServerAddress)).isLoopbackAddress()) {System.err.println("Error: The NTP server's address read is not a valid address ("+InetAddress.getByName(ntpServerAddress)+").\n"); testError = true;}
                                                                                                     }catch (Exception e) {testError = true; System.err.println("Error: The NTP server's address read is not a valid address ("+ntpServerAddress+").");System.err.println();}
                                                                                                    }while (testError);
             System.out.println();
             // An empty line gives the default of 2 minutes. Negative values and non-numbers ask
             // again.
             do{System.out.print("Introduce the value (in minutes) to be used for the interval time between two consecutives updates to the time reference (Default 2): ");
                 try {testError = false; line = (systemInReader.readLine()).trim(); updateInterval = Integer.parseInt(line);
                }catch (NumberFormatException e) {if (line.length()==0) updateInterval = 2; else {testError = true; System.err.println("Error: "+e+"."); System.err.println("Error: The value of the interval time between two consecutives updates to the time reference read is not a valid."); System.err.println();}}
                if ((updateInterval < 0) && !testError) {testError = true; System.err.println("Error: The value of updateInterval can not be a negative number ("+updateInterval+")."); System.err.println();}
               }while (testError);
            System.out.println();
        }catch (IOException e) {System.err.println("Error: "+e+"."); System.exit(1);
        }
        
        // One instance of a class to make the timestamps at the client.
        HiResTimer hiResTimer = new HiResTimer(ntpServerAddress, updateInterval);        
        // Unlike the argument mode, the interactive path always builds HiResTimer with both the
        // NTP address and the interval.
        OWAMP_FetchClient fetch = new OWAMP_FetchClient(serverAddress, serverTCPportNumber, new Socket(), systemInReader, hiResTimer);
                
        // The result directories are created before the first fetch, and processFetchSession runs
        // again and again while it returns true.
        if (!fetch.fetchClientDir.exists()) fetch.fetchClientDir.mkdir();
        if (!fetch.packetResults.exists()) fetch.packetResults.mkdir();
        if (!fetch.testResults.exists()) fetch.testResults.mkdir();
        while (fetch.processFetchSession(true)) ;
        // Reached once processFetchSession returns false, either because the user chose to finish
        // or because of an error that ends the loop.
        System.exit(0);
    }   
}
