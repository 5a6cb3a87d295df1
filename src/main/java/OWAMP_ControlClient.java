/*
 * Drives the Control-Client side of OWAMP-Control. It connects to a Server, sets up test sessions
 * with Session-Senders and the Server, starts them, gathers the Senders' Session Description
 * Records and fetches the results. It runs either through a text menu or unattended from
 * command-line arguments, and the unattended modes also log sessions to MySQL. Request data sits
 * in parallel arrays indexed by numRS: a constructor, readConfigFile or the menu fills slot numRS,
 * then requestSession sends it and grows every array by one. startingTestSessions then hands
 * control to waitTotalTimeToWait, which polls testStopSession and stopSessionToSender, while reply
 * holders and the option field are shared across these calls.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Random;

/**
 *
 * <p>Title: OWAMP_ControlClient</p> <p>Description: The Control-Client part
 * of the OWAMP-Control protocol</p>
 *
 */
public class OWAMP_ControlClient extends OWAMP_Base {

  /**
   * Control connection to the Server. It starts as an unconnected Socket, so isSocketConnected
   * reports false until Connection-Setup replaces it with the socket returned by
   * connectionSetupRequest. main reaches this protected field directly.
   */
  protected Socket socketToServer;
  /**
   * One control socket per requested session, at the same index as its entry in arrayOfdataRS. The
   * array is kept one longer than numRS, so the slot at numRS is free for the next request. A
   * closed socket here marks a session that has already been stopped or has ended.
   */
  private Socket[] arrayOfSocketToSender;
  /**
   * Resolved Server address, chosen from the name's addresses to match the IP version written by
   * the user (bracketed means IPv6).
   */
  private InetAddress serverAddress;
  /**
   * TCP port of the Server's OWAMP-Control listener. It is parsed from the text after the colon or
   * after "]:", and falls back to DEFAULT_SEVER_PORT when no port is given.
   */
  private int serverTCPportNumber;
  /**
   * Last menu or command choice. showMenu sets it to 0..5, waitTotalTimeToWait overwrites it with
   * 3 or 6 while sessions run, and startingTestSessions reads it to choose a fetch path: -1 skips
   * fetching, 2 fetches all sessions, and any other value fetches only session 0.
   */
  private int option;

  /**
   * Interactive constructor: it only prepares empty length-one arrays and leaves arrayOfdataRS[0]
   * null. That slot must be filled by readConfigFile or by the menu's keyboard path before
   * requestSession reads it.
   */
  public OWAMP_ControlClient(InetAddress serverAddress,
                             int serverTCPportNumber,
                             BufferedReader input, HiResTimer timer) {
    // Shared random source from the base class. It is created here because no request parameters
    // are parsed in this constructor.
    rand = new Random();
    this.serverAddress = serverAddress;
    this.serverTCPportNumber = serverTCPportNumber;
    // Scratch buffer of DEFAULT_PACKET_LENGTH bytes, inherited from the base class and used by its
    // packet routines.
    buffer = new byte[DEFAULT_PACKET_LENGTH];
    // Each parallel array starts with one free slot, matching numRS = 0. requestSession grows them
    // after each accepted request.
    arrayOfSocketToSender = new Socket[1];
    arrayOfSenderTCPportNumber = new int[1];
    arrayOfdataRS = new RequestSessionToBeSend[1];
    arrayOfdataSSD = new ScheduleSlotDescriptionsToBeSend[1][];
    // An unconnected socket rather than null, so isConnected and isClosed can be called on it
    // before Connection-Setup without a null check.
    socketToServer = new Socket();
    seed = 0;
    this.hiResTimer = timer;
    // Default outgoing Stop-Sessions with zero records. The later stop paths replace it with one
    // that carries the right count.
    dataSSs = new StopSessionsToBeSend((short)0, 0);
    dataSSr = new StopSessionsReceiver();
    // Keyboard reader shared with showMenu, waitTotalTimeToWait and the fetch clients, so all
    // prompts read the same buffered stream.
    this.systemInReader = input;
    try {
      // Unbound server socket held by the base class. A failure here is only printed and
      // construction continues.
      serverSocket = new ServerSocket();
    }
    catch (IOException e) {
      System.err.println(e);
    }
  }

  /**
   * Unattended constructor. It validates every request field from strings and stores the result in
   * slot 0 of the parallel arrays. Any invalid value prints a message and ends the process with
   * System.exit(1) instead of throwing. startTime is already epoch milliseconds, while timeout and
   * slotParameter stay as text and are parsed here.
   */
  public OWAMP_ControlClient(String serverAddress,
                             String confSender,
                             String confReceiver,
                             String numberOfScheduleSlots,
                             String numberOfPackets,
                             String senderPort,
                             String receiverPort,
                             String senderAddress,
                             String receiverAddress,
                             String paddingLenght,
                             long startTime,
                             String timeout,
                             String typeP_DescriptorType,
                             String typeP_DescriptorValue,
                             String slotType,
                             String slotParameter,
                             BufferedReader input,
                             HiResTimer timer) {
    // A fresh Random is created before parsing, because generateSlotParameter and generateSid
    // (through the base class) may draw from it later.
    rand = new Random();
    // The trimmed text is parsed; reAr2 keeps the unmodified form so error messages show what the
    // user wrote.
    String reAr = serverAddress.trim();
    String reAr2 = reAr;
    // IPv4 is assumed unless the address contains '['. The chosen version then decides whether a
    // 4-byte or 16-byte resolved address is accepted.
    byte IPversion2 = 4;
    // The default port stays in force unless a port follows the address.
    serverTCPportNumber = DEFAULT_SEVER_PORT;
    try {
      // Bracket syntax marks IPv6. For example "[::1]:5000" yields port 5000 and host "::1", while
      // "[::1]" keeps the default port. An unbracketed IPv6 literal contains colons, so it reaches
      // the IPv4 port branch and fails parsing, which leads to the usage message.
      if(reAr.indexOf("[") != -1) {
        IPversion2 = 6;
        if(reAr.indexOf("]:") != -1) {
          // The port is the text after "]:", parsed as a decimal integer. Non-numeric text throws
          // NumberFormatException, caught below.
          serverTCPportNumber = Integer.parseInt(reAr.substring(reAr.indexOf("]:") + 2));
        }
        // Only the text inside the brackets is resolved; anything before '[' is discarded.
        reAr = reAr.substring(reAr.indexOf("[") + 1,reAr.indexOf("]"));
      }
      else if(reAr.indexOf(":") != -1) {
        serverTCPportNumber = Integer.parseInt(reAr.substring(reAr.indexOf(":") + 1));
        reAr = reAr.substring(0,reAr.indexOf(":"));
      }
      // Valid TCP ports are 0..65535; anything else ends the process.
      if(serverTCPportNumber < 0 || serverTCPportNumber >= 65536) {
        System.err.println("Error: Sender TCP port number out of range (" +
                           serverTCPportNumber + ").");
        System.err.println();
        System.exit(1);
      }
      // A name may resolve to several addresses. The loop takes the first whose byte length
      // matches the requested version: 16 bytes for IPv6, 4 for IPv4. The branch at the last index
      // is reached only if that final address also fails to match, because a match breaks out
      // earlier.
      InetAddress[] adr = InetAddress.getAllByName(reAr);
      for(int i = 0; i < adr.length; i++) {
        // An IPv6 request only accepts 16-byte addresses, so a name with only IPv4 records fails
        // here.
        if(IPversion2 == 6 && adr[i].getAddress().length == 16) {
          this.serverAddress =
            adr[i];
          break;
        }
        else if(IPversion2 == 4 && adr[i].getAddress().length == 4) {
          this.serverAddress =
            adr[i];
          break;
        }
        else if(i == adr.length - 1) {
          System.err.println("Error: There isn't a valid IPv" + (IPversion2 == 6?"6":"4") + " address for the server address introduced (" + reAr + ").");
          System.err.println();
          System.exit(1);
        }
      }
    }
    catch(NumberFormatException e) {
      // Raised by Integer.parseInt on a malformed port; the user gets the address format help.
      System.err.println(
          "Error: The the server address read is not a valid address (" +
          reAr2 + ").");
      System.err.println("The server address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) \nthe server address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
      System.err.println();
      System.exit(1);
    }
    catch(Exception e) {
      // Catches everything else, mainly UnknownHostException from resolution and a missing ']'
      // that makes substring throw. The same format help is printed.
      System.err.println(
          "Error: The the server address read is not a valid address (" +
          reAr2 + ").");
      System.err.println("The server address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) \nthe server address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
      System.err.println();
      System.exit(1);
    }
    // Buffers and arrays are set up as in the interactive constructor. Unlike there, slot 0 of
    // arrayOfdataRS is created at once because this constructor fills it.
    buffer = new byte[DEFAULT_PACKET_LENGTH];
    arrayOfSocketToSender = new Socket[1];
    arrayOfSenderTCPportNumber = new int[1];
    arrayOfdataRS = new RequestSessionToBeSend[1];
    // Slot 0 receives every field parsed below. numRS stays 0 until requestSession succeeds.
    arrayOfdataRS[0] = new RequestSessionToBeSend();
    arrayOfdataSSD = new ScheduleSlotDescriptionsToBeSend[1][];
    socketToServer = new Socket();
    seed = 0;
    this.hiResTimer = timer;
    dataSSs = new StopSessionsToBeSend((short)0, 0);
    dataSSr = new StopSessionsReceiver();
    this.systemInReader = input;
    // Everything below writes into slot numRS, which is 0 here.
    numRS = 0;
    // Mode value later passed to connectionSetupRequest for both the Server and the Senders.
    mode = 1;
    try {
      // The parse result is narrowed to a byte. A parse failure becomes -1 so the 0-or-1 check
      // below rejects it with one message path.
      arrayOfdataRS[numRS].confSender = (byte)Integer.parseInt(confSender);
    }
    catch(NumberFormatException e) {
      System.err.println(e);
      arrayOfdataRS[numRS].confSender = -1;
    }
    // Conf-Sender must be 0 or 1; requestSession later also refuses the pair 0 and 0.
    if(arrayOfdataRS[numRS].confSender != 0 &&
       arrayOfdataRS[numRS].confSender != 1) {
      System.err.println("Error: The value of confSender read is not valid.");
      System.exit(1);
    }
    try {
      arrayOfdataRS[numRS].confReceiver = (byte)Integer.parseInt(confReceiver);
    }
    catch(NumberFormatException e) {
      System.err.println(e);
      arrayOfdataRS[numRS].confReceiver = -1;
    }
    if(arrayOfdataRS[numRS].confReceiver != 0 &&
       arrayOfdataRS[numRS].confReceiver != 1) {
      System.err.println("Error: The value of confReceiver read is not valid.");
      System.exit(1);
    }
    try {
      // Zero schedule slots is accepted here and gives an empty slot array; only negative counts
      // and parse failures (stored as -1) are rejected.
      arrayOfdataRS[numRS].numberOfScheduleSlots = Integer.parseInt(
          numberOfScheduleSlots);
    }
    catch(NumberFormatException e) {
      System.err.println(e);
      arrayOfdataRS[numRS].numberOfScheduleSlots = -1;
    }
    // Negative slot counts would make the array allocation further down throw, so they are
    // rejected first.
    if(arrayOfdataRS[numRS].numberOfScheduleSlots < 0) {
      System.err.println(
          "Error: The value of numberOfScheduleSlots read is not valid.");
      System.exit(1);
    }
    try {
      // Only the parse-failure sentinel -1 is rejected below; the number is stored as given.
      arrayOfdataRS[numRS].numberOfPackets = Integer.parseInt(numberOfPackets);
    }
    catch(NumberFormatException e) {
      System.err.println(e);
      arrayOfdataRS[numRS].numberOfPackets = -1;
    }
    // numberOfPackets is later used as a loop bound when total wait times are summed.
    if(arrayOfdataRS[numRS].numberOfPackets == -1) {
      System.err.println(
          "Error: The value of numberOfPackets read is not valid.");
      System.exit(1);
    }
    try {
      // Zero is allowed and means "let the Session-Sender choose": requestSession replaces a zero
      // senderPort with the port in the Sender's Accept-Session.
      arrayOfdataRS[numRS].senderPort = Integer.parseInt(senderPort);
    }
    catch(NumberFormatException e) {
      System.err.println(e);
      System.err.println("Error: The value of senderPort read is not valid.");
      System.err.println();
      System.exit(1);
    }
    // UDP ports must fit 0..65535.
    if(arrayOfdataRS[numRS].senderPort < 0 ||
       arrayOfdataRS[numRS].senderPort >= 65536) {
      System.err.println("Error: Sender port number out of range " +
                         arrayOfdataRS[numRS].senderPort);
      System.exit(1);
    }
    try {
      // Receiver UDP port, also allowed to be zero; when the Server picks it, requestSession
      // copies the port from its Accept-Session.
      arrayOfdataRS[numRS].receiverPort = Integer.parseInt(receiverPort);
    }
    catch(NumberFormatException e) {
      System.err.println(e);
      System.err.println("Error: The value of receiverPort read is not valid.");
      System.err.println();
      System.exit(1);
    }
    if(arrayOfdataRS[numRS].receiverPort < 0 ||
       arrayOfdataRS[numRS].receiverPort >= 65536) {
      System.err.println("Error: Receiver port number out of range " +
                         arrayOfdataRS[numRS].receiverPort);
      System.exit(1);
    }
    // Sender addresses use the same syntax as the Server address, but the optional port is the
    // Sender's OWAMP-Control TCP port and defaults to DEFAULT_SENDER_PORT.
    reAr = senderAddress;
    // Defaults are reset before parsing because reAr and IPversion2 are reused from the Server
    // address parse above.
    int senderTCPport = DEFAULT_SENDER_PORT;
    IPversion2 = 4;
    try {
      if(reAr.indexOf("[") != -1) {
        IPversion2 = 6;
        if(reAr.indexOf("]:") != -1) {
          senderTCPport = Integer.parseInt(reAr.substring(reAr.indexOf("]:") + 2));
        }
        reAr = reAr.substring(reAr.indexOf("[") + 1,reAr.indexOf("]"));
      }
      else if(reAr.indexOf(":") != -1) {
        senderTCPport = Integer.parseInt(reAr.substring(reAr.indexOf(":") + 1));
        reAr = reAr.substring(0,reAr.indexOf(":"));
      }
      if(senderTCPport < 0 || senderTCPport >= 65536) {
        System.err.println("Error: Sender TCP port number out of range (" +
                           senderTCPport + ").");
        System.err.println();
        System.exit(1);
      }
      // The Sender's TCP port is stored in the parallel array so requestSession can open the
      // control connection to this Sender.
      arrayOfSenderTCPportNumber[numRS] = senderTCPport;
      // Resolution follows the same first-match-of-the-right-family rule as for the Server.
      InetAddress[] adr = InetAddress.getAllByName(reAr);
      for(int i = 0; i < adr.length; i++) {
        if(IPversion2 == 6 && adr[i].getAddress().length == 16) {
          // The field is replaced with the resolved 4- or 16-byte array. That length is later
          // compared with the receiver's to check both use the same IP version.
          this.senderAddress =
              adr[i].getAddress();
          break;
        }
        else if(IPversion2 == 4 && adr[i].getAddress().length == 4) {
          this.senderAddress =
              adr[i].getAddress();
          break;
        }
        else if(i == adr.length - 1) {
          System.err.println("Error: There isn't a valid IPv" + (IPversion2 == 6?"6":"4") + " address for the sender address introduced (" + reAr + ").");
          System.err.println();
          System.exit(1);
        }
      }
      // A loopback sender only makes sense when the Server address is a local one, so that both
      // sides see the same host.
      if(InetAddress.getByAddress(this.senderAddress).
         isLoopbackAddress() && !isAnyLocalAddress(this.serverAddress)) {
        System.err.println("Error: The sender address can only be loopback address if the Control-Client is on the same machine were the Server is running.");
        System.err.println();
        System.exit(1);
      }
      // Only senderAddress.length bytes are copied into the request's address field: 4 bytes for
      // IPv4, 16 for IPv6.
      System.arraycopy(this.senderAddress,
                       0, arrayOfdataRS[numRS].senderAddress,
                       0, this.senderAddress.length);
    }
    catch(NumberFormatException e) {
      System.err.println(
          "Error: The the sender address read is not a valid address (" +
          senderAddress + ").");
      System.err.println("The sender address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Sender. If the user wants to use the default TCPportNumber \nthe sender address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
      System.err.println();
      System.exit(1);
    }
    catch(Exception e) {
      System.err.println(
          "Error: The the sender address read is not a valid address (" +
          senderAddress + ").");
      System.err.println("The sender address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Sender. If the user wants to use the default TCPportNumber \nthe sender address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
      System.err.println();
      System.exit(1);
    }
    // Receiver addresses must not carry a port, because the Server-to-Receiver control port is
    // configured on the Server side.
    reAr = receiverAddress;
    IPversion2 = 4;
    try {
      if(reAr.indexOf("[") != -1) {
        IPversion2 = 6;
        // mbz_iPVN records the IP version (6 or 4) in the request; determineSeReAddress later uses
        // it to rebuild an InetAddress from the stored bytes.
        arrayOfdataRS[numRS].mbz_iPVN = 6;
        if(reAr.indexOf("]:") != -1) {
          // A "]:" suffix is refused outright instead of being parsed.
          System.err.println("Error: The TCP port to be used in OWAMP-Control communication between the Server and receiver should be defined when running OWAMP_Server.");
          System.err.println();
          System.exit(1);
        }
        reAr = reAr.substring(reAr.indexOf("[") + 1,reAr.indexOf("]"));
      }
      else {
        // Without brackets the request is marked IPv4, and any ':' is refused as a port suffix.
        arrayOfdataRS[numRS].mbz_iPVN = 4;
        if(reAr.indexOf(":") != -1) {
          System.err.println("Error: The TCP port to be used in OWAMP-Control communication between the Server and receiver should be defined when running OWAMP_Server.");
          System.err.println();
          System.exit(1);
        }
      }
      // The receiver address is resolved with the same family matching as the sender.
      InetAddress[] adr = InetAddress.getAllByName(reAr);
      for(int i = 0; i < adr.length; i++) {
        if(IPversion2 == 6 && adr[i].getAddress().length == 16) {
          this.receiverAddress =
              adr[i].getAddress();
          break;
        }
        else if(IPversion2 == 4 && adr[i].getAddress().length == 4) {
          this.receiverAddress =
              adr[i].getAddress();
          break;
        }
        else if(i == adr.length - 1) {
          System.err.println("Error: There isn't a valid IPv" + (IPversion2 == 6?"6":"4") + " address for the receiver address introduced (" + reAr + ").");
          System.err.println();
          System.exit(1);
        }
      }
      // Sender and receiver must either both be loopback or both not; a mixed pair exits with a
      // message naming which side is loopback.
      if( (InetAddress.getByAddress(this.senderAddress).
           isLoopbackAddress() &&
           !InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress()) ||
         (!InetAddress.getByAddress(this.senderAddress).
          isLoopbackAddress() && InetAddress.getByAddress(this.receiverAddress).
          isLoopbackAddress())) {
        if(InetAddress.getByAddress(this.senderAddress).
           isLoopbackAddress()) {
          System.err.println("Error: The sender address is loopback address and receiver address isn't.");
        }
        if(InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress()) {
          System.err.println("Error: The receiver address is loopback address and sender address isn't.");
        }
        System.err.println();
        System.exit(1);
      }
      // A 4-byte and a 16-byte address cannot be paired in one session, so the versions must
      // agree.
      if(this.senderAddress.length != this.receiverAddress.length) {
        System.err.println("Error: The sender and receiver address should have the same IP version.");
        System.err.println();
        System.exit(1);
      }
      // Same partial copy as for the sender: only the resolved length is written into the request.
      System.arraycopy(this.receiverAddress,
                       0, arrayOfdataRS[numRS].receiverAddress,
                       0, this.receiverAddress.length);
    }
    catch(NumberFormatException e) {
      System.err.println(
          "Error: The the receiver address read is not a valid address (" +
          receiverAddress + ").");
      System.err.println("The receiver address should be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
      System.err.println();
      System.exit(1);
    }
    catch(Exception e) {
      System.err.println(
          "Error: The the receiver address read is not a valid address (" +
          receiverAddress + ").");
      System.err.println("The receiver address should be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
      System.err.println();
      System.exit(1);
    }
    try {
      // Padding length follows the same sentinel rule: only an unparsable value (stored as -1) is
      // rejected.
      arrayOfdataRS[numRS].paddingLenght = Integer.parseInt(paddingLenght);
    }
    catch(NumberFormatException e) {
      System.err.println(e);
      arrayOfdataRS[numRS].paddingLenght = -1;
    }
    if(arrayOfdataRS[numRS].paddingLenght == -1) {
      System.err.println(
          "Error: The value of paddingLenght read is not valid.");
      System.exit(1);
    }
    // startTime arrives already in milliseconds since 1970 and is wrapped as a Timestamp with flag
    // 1, the same form readConfigFile and the menu use for start times.
    this.arrayOfdataRS[numRS].startTime = new Timestamp(startTime,(short)1);
    double time = 0;
    try {
      // The timeout is a decimal number of seconds, per the database column comments; negative
      // values and parse failures are both rejected below.
      time = Double.parseDouble(timeout);
    }
    catch(NumberFormatException e) {
      System.err.println(e);
      time = -1;
    }
    if(time < 0) {
      System.err.println("Error: The value of timeOut read is not valid.");
      System.exit(1);
    }
    // The timeout is stored with flag 0, the same form used for slot parameters. Later code reads
    // it back in milliseconds through timeInMillisecondsSince1900.
    this.arrayOfdataRS[numRS].timeout = new Timestamp(time, (short)0);
    byte valueType = 0;
    try {
      // Type-P descriptor type: 0 builds a class-style descriptor, 1 a hexadecimal one (see
      // generateTypeP_Descriptor).
      valueType = (byte)Integer.parseInt(typeP_DescriptorType);
    }
    catch(NumberFormatException e) {
      System.err.println(e);
      valueType = -1;
    }
    // The -1 test is already covered by the 0-or-1 test; both reject parse failures.
    if(valueType == -1 || (valueType != 0 &&
                           valueType != 1)) {
      System.err.println(
          "Error: The type of typePDescriptor read is not valid.");
      System.exit(1);
    }
    int value = 0;
    try {
      // Only the parse-failure sentinel -1 is rejected for the descriptor value.
      value = Integer.parseInt(typeP_DescriptorValue);
    }
    catch(NumberFormatException e) {
      System.err.println(e);
      value = -1;
    }
    if(value == -1) {
      System.err.println(
          "Error: The value of typePDescriptor read is not valid.");
      System.exit(1);
    }
    // The four descriptor bytes are built once and stored in the request.
    arrayOfdataRS[numRS].typeP_Descriptor =
        generateTypeP_Descriptor(valueType, value);
    // One slot description per schedule slot. The command line supplies a single slotType and
    // slotParameter, so every slot gets the same settings.
    this.arrayOfdataSSD[numRS] = new
        ScheduleSlotDescriptionsToBeSend[ (this.arrayOfdataRS[numRS].
                                           numberOfScheduleSlots)
    ];
    for(int i = 0;
        i <
        arrayOfdataRS[numRS].numberOfScheduleSlots;
        i++) {
      // Each slot gets its own object, so the random draws below do not share a Timestamp.
      arrayOfdataSSD[numRS][i] = new ScheduleSlotDescriptionsToBeSend();
      try {
        arrayOfdataSSD[numRS][i].slotType = (byte)Integer.parseInt(slotType);
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        arrayOfdataSSD[numRS][i].slotType = -1;
      }
      if(arrayOfdataSSD[numRS][i].slotType != 0 &&
         arrayOfdataSSD[numRS][i].slotType != 1) {
        System.err.println("Error: The value of slotType " + i +
                           " read is not valid.");
        System.exit(1);
      }
      double parameter = 0;
      try {
        // The same string is parsed on every pass, so either every slot passes the check or the
        // first one exits the process.
        parameter = Double.parseDouble(slotParameter);
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        parameter = -1;
      }
      if(parameter < 0) {
        System.err.println("Error: The value of slot parameter " + i +
                           " read is not valid.");
        System.exit(1);
      }
      // Slot type 0 uses an exponentially distributed value with the given mean.
      if(arrayOfdataSSD[numRS][i].slotType == 0) {
        // Every exponential slot gets its own independent draw from generateSlotParameter, so
        // slots differ even though they share one mean.
        arrayOfdataSSD[numRS][i].slotParameter = generateSlotParameter(
            parameter);
      }
      else {
        // Fixed slots store the given value unchanged as their interval.
        arrayOfdataSSD[numRS][i].slotParameter =
            new Timestamp(parameter, (short)0);
      }
    }
    try {
      // Same unbound ServerSocket set-up as the interactive constructor; failure is only printed.
      serverSocket = new ServerSocket();
    }
    catch (IOException e) {
      System.err.println(e);
    }
  }

  /**
   * Scratch copy of the last parsed sender address. It starts at 16 bytes and is replaced by the
   * 4- or 16-byte array from resolution.
   */
  private byte[] senderAddress = new byte[16];
  /**
   * Scratch copy of the last parsed receiver address, replaced in the same way as senderAddress.
   */
  private byte[] receiverAddress = new byte[16];
  /**
   * Per-session Sender control TCP port, parallel to arrayOfdataRS.
   */
  private int[] arrayOfSenderTCPportNumber;
  /**
   * Request-Session data per session; entry numRS is the one being prepared, and lower entries
   * were accepted.
   */
  private RequestSessionToBeSend[] arrayOfdataRS;
  /**
   * Schedule slot descriptions per session; row i belongs to arrayOfdataRS[i], and its length
   * equals that request's numberOfScheduleSlots.
   */
  private ScheduleSlotDescriptionsToBeSend[][] arrayOfdataSSD;
  /**
   * Relative directory, under the working directory, where one ".rs" file per session is written,
   * named by the hex-encoded SID.
   */
  private static File clientRSdir = new File("clientRSdir");
  /**
   * Counter added to the nanosecond clock when each exponential generator is seeded. Two
   * generators created within the same nanosecond still get different seeds, because the counter
   * rises after every use.
   */
  private long seed;
  /**
   * Reply holder for Accept-Session messages from both Senders and the Server; each receiveAS
   * overwrites it.
   */
  private AcceptSessionReceiver dataASr = new AcceptSessionReceiver();
  /**
   * Start-Sessions message, reused for every Sender and the Server.
   */
  private StartingTestSessionsToBeSend dataSTS = new StartingTestSessionsToBeSend();
  /**
   * Reply holder for Start-Ack messages; overwritten by each receiveSA.
   */
  private Start_AckReceiver dataSA = new Start_AckReceiver();
  /**
   * Records just read from one Sender's Stop-Sessions; only element 0 is used.
   */
  private SessionDescriptionRecordReceiver[] arrayOfdataSDRr;
  /**
   * Records waiting to be forwarded to the Server, one per Sender that has ended. Entries already
   * forwarded individually are set back to null.
   */
  private SessionDescriptionRecordToBeSend[] arrayOfdataSDRs;
  /**
   * Number of filled entries in arrayOfdataSDRs. All sessions have reported once it equals numRS.
   */
  private int numSDR = 0;
  /**
   * Keyboard reader shared by all prompts of this client.
   */
  private BufferedReader systemInReader;

  /**
   * The view of the Client.
   *
   */
  public void showMenu() {
    // Loops until a usable option 0..5 is chosen; show is set again for every rejected choice.
    boolean show = true;
    String str = "";
    do {
      System.out.println(
          "Active measurement using OWAMP: ");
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
      try {
        str = systemInReader.readLine();
        // readLine returns null at end of input. That case is turned into an IOException so the
        // single handler below stops every requested session and exits.
        if(str == null) {
          throw new IOException("End of standard input.");
        }
        str = str.trim();
        option = Integer.parseInt(str);
      }
      catch(NumberFormatException e) {
        // An empty line selects option 0, Connection-Setup; any other unparsable text becomes -1
        // and is rejected below.
        if(str.length() == 0) {
          option = 0;
        }
        else {
          System.err.println(e);
          option = -1;
        }
      }
      catch(IOException e) {
        System.err.println(e);
        // Sessions are stopped only if at least one request was accepted.
        if(numRS != 0) {
          System.out.println("All sessions requested so far will be finished.");
          System.err.println();
          StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender,
                                       numRS, true);
        }
        System.exit(1);
      }
      // Option 6 ends the process from inside showMenu, after stopping sessions if the Server
      // connection is still up.
      if(option == 6) {
        if(numRS != 0 && isSocketConnected(socketToServer)) {
          System.out.println("All sessions requested so far will be finished.");
          StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender,
                                       numRS, true);
        }
        System.exit(1);
      }
      // Out-of-range choices wait for Enter and show the menu again.
      if(option < 0 || option > 5) {
        show = true;
        System.out.println("You have to choose one of the listed options.");
        System.out.println("Press Enter to continue...");
        try {
          systemInReader.readLine();
        }
        catch(IOException e) {
          System.err.println(e);
        }
      }
      else {
        show = false;
      }
      // Start-session and Fetch handles exactly one session, so it is refused after two or more
      // accepted requests. Option 2 covers that case.
      if(option == 5 && numRS > 1) {
        show = true;
        System.out.println(
            "This option is only available if you make just one RS.");
        System.out.println("With more than one RS you should choose option 2.");
        System.out.println("Press Enter to continue...");
        try {
          systemInReader.readLine();
        }
        catch(IOException e) {
          System.err.println(e);
        }
      }
    }
    while(show);
  }

  /**
   * Operation Request session.
   *
   * @param once if true, a rejection by the Server finishes all sessions
   * requested so far; otherwise only the connection to this Sender is closed.
   * @return boolean
   */
  public boolean requestSession(boolean once) {
    // Rejects a start time that is already past by more than the timeout. For example, a start at
    // 10:00:00 with a 10-second timeout is refused once the clock passes 10:00:10.
    if(arrayOfdataRS[numRS].startTime.timeInMillisecondsSince1970() +
       arrayOfdataRS[numRS].timeout.timeInMillisecondsSince1900() < (long)hiResTimer.milliTime()) {
      System.err.println(
          "Error: The startTime is in the past, and separated from the present by more than Timeout.");
      System.err.println();
      return false;
    }
    // A request needs the Server control connection. Without it, any earlier accepted sessions are
    // stopped so their Senders are not left waiting.
    if(!isSocketConnected(socketToServer)) {
      System.err.println(
          "Error: You should connect to a server first, before trying this operation.");
      System.err.println();
      if(numRS != 0) {
        StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender,
                                     numRS, false);
      }
      return false;
    }
    // At least one of the two roles must be configured through the Server; both zero is refused
    // before any message is sent.
    if(arrayOfdataRS[numRS].confSender == 0 &&
       arrayOfdataRS[numRS].confReceiver == 0) {
      System.err.println("Error: At least one of Conf-Sender and " +
                         "Conf-Receiver MUST be 1.");
      System.err.println();
      return false;
    }
    // When the receiver side is not handled by the Server, no Accept-Session will carry a SID, so
    // one is generated locally. With confReceiver 1 the Server's SID is copied in further down.
    if(arrayOfdataRS[numRS].confReceiver == 0) {
      arrayOfdataRS[numRS].sid = generateSid();
    }
    // A new control connection is opened to this Sender, using the stored address bytes and IP
    // version and the port from arrayOfSenderTCPportNumber.
    arrayOfSocketToSender[numRS] = connectionSetupRequest(mode,
        determineSeReAddress(arrayOfdataRS[numRS].mbz_iPVN,
                             arrayOfdataRS[numRS].senderAddress),
        arrayOfSenderTCPportNumber[numRS],
        TIMEOUT);
    // connectionSetupRequest returns null when no connection could be made.
    if(arrayOfSocketToSender[numRS] == null) {
      System.err.println("Error: The Session-Sender specified doesn't exist.");
      System.err.println();
      return false;
    }
    // The first exchange with the Sender reserves a UDP port. Its Accept-Session value 1 means no
    // port could be bound.
    arrayOfdataRS[numRS].sendRequestSession(arrayOfSocketToSender[numRS]);
    if(!dataASr.receiveAS(arrayOfSocketToSender[numRS])) {
      System.err.println(
          "Error: Error receiving packet AcceptSession from sender, in operation Request session.");
      System.err.println();
      closeSocket(arrayOfSocketToSender[numRS]);
      return false;
    }
    // The Sender's socket is closed on refusal. Earlier sessions are left running because the
    // failure only concerns this request.
    if(dataASr.accept == 1) {
      System.err.println("The sender rejected the request for the " +
                         "UDP port number to be used in this session.");
      System.err.println();
      System.err.println(
          "  Possible errors:\n\n" +
          "  i)   The Session-Sender has no free UDP port to process this " +
          "test session; " +
          " ii)  All the UDP ports in the range specified when the " +
          "Session-Sender was started are binded; " +
          " iii) The Session-Sender couldn\'t " +
          "bind the UDP socket to the requested address.");
      System.err.println();
      closeSocket(arrayOfSocketToSender[numRS]);
      return false;
    }
    // A zero sender port means "Sender chooses": the port from the Sender's reply is written into
    // the request before it goes to the Server.
    if(arrayOfdataRS[numRS].senderPort == 0) {
      arrayOfdataRS[numRS].senderPort = dataASr.port;
    }
    // The full request, including every schedule slot, goes to the Server, and the Server's
    // Accept-Session is read into the same dataASr.
    this.arrayOfdataRS[numRS].sendCompleteRequestSession(arrayOfdataSSD[numRS],
        socketToServer);
    // A missing Server reply stops every session. numRS + 1 includes the current Sender socket,
    // which is open but not yet counted.
    if(!dataASr.receiveAS(socketToServer)) {
      System.err.println(
          "Error: Error receiving packet AcceptSession in operation Request session.");
      System.err.println("All sessions requested so far will be finished.");
      System.err.println();
      StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender,
                                   numRS + 1, true);
      return false;
    }
    // A true result from verifyAcceptValue is handled as a refusal, and the text passed in lists
    // the likely causes.
    if(verifyAcceptValue(dataASr.accept, "Server", socketToServer,
                         "  Possible errors:\n\n" +
                         "  i)   The Session-Receiver doesn\'t " +
                         "exist.\n" +
                         "  ii)  An error occurred processing connection" +
                         " to receiver.\n" +
                         "  iii) The Session-Receiver has no free UDP port " +
                         "to process this test session because all\n" +
                         "       the UDP ports in the range specified when " +
                         "the Session-Receiver was started are binded.\n" +
                         "  iv)  An error occurred processing Request " +
                         "Session with receiver.\n" +
                         "  v)   The receiver rejected the " +
                         "requested session.\n")) {
      System.err.println("The server rejected the requested session.");
      System.err.println();
      // When once is true the whole run is abandoned, and numRS + 1 again includes the socket of
      // the current request. Otherwise only this Sender's socket is closed and earlier sessions
      // stay valid.
      if(once) {
        System.err.println("All sessions requested so far will be finished.");
        System.err.println();
        StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender,
                                     numRS + 1, true);
      }
      else {
        closeSocket(arrayOfSocketToSender[numRS]);
      }
      return false;
    }
    // The Server's reply fills in whatever it chose. With confReceiver 0 it answers for the sender
    // side, so its port is the sender port. With confReceiver 1 its SID is copied, and its port
    // becomes the receiver port when confSender is 0.
    switch (arrayOfdataRS[numRS].confReceiver) {
      case 0: {
        if(arrayOfdataRS[numRS].confSender == 1) {
          arrayOfdataRS[numRS].senderPort = dataASr.port;
        }
        break;
      }
      case 1: {
        if(arrayOfdataRS[numRS].confSender == 0) {
          arrayOfdataRS[numRS].receiverPort = dataASr.port;
        }
        // The Server's SID replaces any locally generated one, so the Sender, the Server and the
        // saved .rs file all use the same identifier.
        System.arraycopy(dataASr.sid, 0, arrayOfdataRS[numRS].sid, 0,
                         dataASr.sid.length);
        break;
      }
    }
    // The second exchange sends the completed request (ports and SID now set) to the Sender on the
    // connection already open.
    if(!requestSessionToSender(numRS)) {
      System.err.println(
          "Error: Error processing Request Session to Session-Sender.");
      System.err.println("All sessions requested so far will be finished.");
      System.err.println();
      StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender,
                                   numRS + 1, true);
      return false;
    }
    // After success the counter rises and every parallel array is rebuilt one longer, keeping
    // entries 0..numRS-1. For example, after the first accepted request numRS is 1, each array has
    // length 2, and index 1 is the new empty slot.
    numRS++;
    Socket[] arrayOfSocket = new Socket[numRS + 1];
    System.arraycopy(arrayOfSocketToSender, 0, arrayOfSocket, 0, numRS);
    arrayOfSocketToSender = arrayOfSocket;
    int[] arrayOfint = new int[numRS + 1];
    System.arraycopy(arrayOfSenderTCPportNumber, 0, arrayOfint, 0, numRS);
    arrayOfSenderTCPportNumber = arrayOfint;
    RequestSessionToBeSend[] arrayOfRS = new RequestSessionToBeSend[numRS + 1];
    System.arraycopy(arrayOfdataRS, 0, arrayOfRS, 0, numRS);
    arrayOfdataRS = arrayOfRS;
    // Slot rows are copied row by row into new arrays of the same length; the descriptions
    // themselves are shared, not duplicated.
    ScheduleSlotDescriptionsToBeSend[][] arrayOfSSD = new
        ScheduleSlotDescriptionsToBeSend[numRS + 1][];
    for(int i = 0; i < numRS; i++) {
      arrayOfSSD[i] =
          new ScheduleSlotDescriptionsToBeSend[arrayOfdataSSD[i].length];
      System.arraycopy(arrayOfdataSSD[i], 0, arrayOfSSD[i], 0,
                       arrayOfdataSSD[i].length);
    }
    arrayOfdataSSD = arrayOfSSD;
    return true;
  }

  /**
   * Sends Start-Sessions to the Senders and to the Server, waits for the test
   * sessions to end and, depending on the option chosen, fetches the results.
   *
   * @param saveArrayOfRStoFiles boolean If true the requested sessions are saved to
   * files before waiting.
   */
  public boolean startingTestSessions(boolean saveArrayOfRStoFiles) {
    // Without a Server connection nothing can be started; sessions already requested are stopped.
    if(!isSocketConnected(socketToServer)) {
      System.err.println(
          "Error: You should connect to a server first and request a session, before trying this operation.");
      if(numRS != 0) {
        StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender,
                                     numRS, false);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
      }
      return false;
    }
    // At least one accepted request is needed before starting.
    if(numRS < 1) {
      System.err.println(
          "Error: You should request a session to a server first and wait for an accept message, before trying this operation.");
      System.err.println();
      return false;
    }
    boolean exit = false;
    // Start-Sessions goes to each Sender in index order. The first closed socket, missing
    // Start-Ack or refusal stops the loop, and the exit flag then stops every session.
    for(int i = 0; i < numRS; i++) {
      if(!isSocketConnected(arrayOfSocketToSender[i])) {
        System.err.println(
            "Error: Error in Starting Test Session operation.");
        System.err.println(
            "Error: The socket connection to sender n\u00ba" + (i + 1) + " on " +
            arrayOfSocketToSender[i] + " is closed.");
        System.err.println();
        exit = true;
        break;
      }
      // Each Sender must acknowledge before the next one is contacted, so a failure leaves later
      // Senders unstarted.
      dataSTS.sendSTS(arrayOfSocketToSender[i]);
      if(!dataSA.receiveSA(arrayOfSocketToSender[i])) {
        System.err.println(
            "Error: Error in Starting Test Session operation.");
        System.err.println(
            "Error: Error receiving packet Control-Ack in " +
            "operation Starting Test Session, from Sender n\u00ba" + i + ".");
        System.err.println();
        exit = true;
        break;
      }
      // verifyAcceptValue returning true means this Sender refused to start.
      if(verifyAcceptValue(dataSA.accept, "Session-Sender",
                           arrayOfSocketToSender[i],
                           "The Session-Sender n\u00ba " + (i + 1) +
                           " has rejected the Starting Test Session request.")) {
        System.err.println("Error in Starting Test Session operation.");
        System.err.println();
        exit = true;
        break;
      }
    }
    // Any Sender failure ends the whole run before the Server is asked to start.
    if(exit) {
      System.err.println("All sessions requested so far will be finished.");
      System.err.println();
      StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender,
                                   numRS, true);
      Runtime.getRuntime().runFinalization();
      Runtime.getRuntime().gc();
      return false;
    }
    // The Server is started only after every Sender has acknowledged.
    dataSTS.sendSTS(socketToServer);
    if(!dataSA.receiveSA(socketToServer)) {
      System.err.println(
          "Error: Error receiving packet Control-Ack in operation Start" +
          "ing Test Session.");
      System.err.println();
      System.err.println("All sessions requested so far will be finished.");
      System.err.println();
      StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender,
                                   numRS, true);
      Runtime.getRuntime().runFinalization();
      Runtime.getRuntime().gc();
      return false;
    }
    // A Server refusal stops all sessions; the message lists receiver-side causes.
    if(verifyAcceptValue(dataSA.accept, "Server", socketToServer,
                         "  Possible errors:\n\n" +
                         "  i)   A Session-Receiver doesn\'t " +
                         "exists.\n" +
                         "  ii)  A failure occurred in processing Starting " +
                         "Test Sessions between the Server " +
                         "and a Receiver.\n" +
                         "  iii) A Session-Receiver has rejected the " +
                         "Starting Test Session request.\n")) {
      StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender,
                                   numRS, true);
      System.err.println("The Start-Sessions request was rejected.");
      System.err.println("All sessions requested so far will be finished.");
      System.err.println();
      Runtime.getRuntime().runFinalization();
      Runtime.getRuntime().gc();
      return false;
    }
    long beginTimeRS1 = (long) hiResTimer.milliTime(); //Current time.
    double timeToWait = 0;
    double totalTimeout = 0;
    // The longest per-session duration from totalTimeToWait sets the waiting limit. totalTimeout
    // takes the timeout, in milliseconds, of that same longest session and is used for the final
    // sleep in waitTotalTimeToWait.
    for(int i = 0; i < numRS; i++) {
      double t = totalTimeToWait(arrayOfdataRS[i], arrayOfdataSSD[i],
                                 hiResTimer);
      if(timeToWait < t) {
        timeToWait = t;
        totalTimeout = arrayOfdataRS[i].timeout.timeInMillisecondsSince1900();
      }
    }
    // The menu paths save one .rs file per open session before waiting; the unattended database
    // paths pass false.
    if(saveArrayOfRStoFiles) {
      if(!arrayOfRStoFiles()) {
        StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender,
                                     numRS, true);
        System.err.println("Error: Error saving arrayOfRS to file.");
        System.err.println("All sessions requested so far will be finished.");
        System.err.println();
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        return false;
      }
    }
    // The choice is captured now because waitTotalTimeToWait writes 3 or 6 into option while
    // sessions run.
    int command1 = option;
    //Waits until all the test sessions are finished.
    if(!waitTotalTimeToWait(beginTimeRS1, timeToWait +
                            120000.0, totalTimeout)) {
      Runtime.getRuntime().runFinalization();
      Runtime.getRuntime().gc();
      return false;
    }
    System.out.println("End of all Test Sessions started.");
    System.out.println();
    // -1 is set by the database-driven paths, which fetch on their own afterwards.
    if(command1 == -1) {
      Runtime.getRuntime().runFinalization();
      Runtime.getRuntime().gc();
      return true; //No fetch is done here.
    }
    // For option 2, one fetch client over all sessions is started at the first session whose start
    // time has passed. processFetchSession(false) is repeated until it returns false, and the
    // break prevents a second fetch.
    if(command1 == 2) {
      for(int i = 0; i < numRS; i++) {
        // A session whose start time is still in the future cannot have results, so it does not
        // trigger fetching.
        if(arrayOfdataRS[i].startTime.timeInMillisecondsSince1970() <
           hiResTimer.milliTime()) {
          OWAMP_FetchClient fetchClient = new OWAMP_FetchClient(serverAddress,
              serverTCPportNumber, socketToServer, arrayOfdataRS,
              arrayOfdataSSD,
              numRS, systemInReader, hiResTimer);
          // The empty loop body is intended: each call handles one fetch round, and false ends it.
          while(fetchClient.processFetchSession(false)) {
            ;
          }
          break;
        }
      }
      closeSocket(socketToServer);
      Runtime.getRuntime().runFinalization();
      Runtime.getRuntime().gc();
      return true;
    }
    else if(arrayOfdataRS[0].startTime.timeInMillisecondsSince1970() <
            hiResTimer.milliTime()) { //Option Start-Session and Fetch
      System.out.println(" Option was Start-session and Fetch: ");
      System.out.println();
      // Any other option, such as 5 from the menu, fetches only session 0, and only when its start
      // time has passed.
      OWAMP_FetchClient fetchClient = new OWAMP_FetchClient(serverAddress,
          serverTCPportNumber,
          arrayOfdataRS[0],
          socketToServer,
          systemInReader,
          hiResTimer);
      // When the fetch fails, the saved .rs file of that session is removed so it is not reused.
      if(!fetchClient.fetchSession(0, -1, 0)) {
        System.err.println("Error: Error processing Fetch Session.");
        File clientRSFile = new File(clientRSdir.getPath() + File.separator +
                                     owampHexEncode(arrayOfdataRS[0].sid) + ".rs");
        if(clientRSFile.exists()) {
          clientRSFile.delete();
        }
      }
    }
    // The Server connection is closed after waiting in both fetch paths and the no-fetch path
    // alike.
    closeSocket(socketToServer);
    Runtime.getRuntime().runFinalization();
    Runtime.getRuntime().gc();
    return true;
  }

  /**
   * Sends a Request session to a Sender already connected.
   *
   * @param pos add index to array of dataRS
   * @return true if everything worked, false otherwise.
   */
  public boolean requestSessionToSender(int pos) {
    // This second request reuses the Sender socket opened by requestSession; if that socket is
    // gone, the step fails without touching other sessions.
    if(!isSocketConnected(arrayOfSocketToSender[pos])) {
      System.err.println(
          "Error: You should connect to a Session-Sender first, before trying this operation.");
      System.err.println();
      return false;
    }
    // The full request with schedule slots now carries the SID and ports set by the Server's
    // reply.
    arrayOfdataRS[pos].sendCompleteRequestSession(arrayOfdataSSD[pos],
        arrayOfSocketToSender[pos]);
    if(!dataASr.receiveAS(arrayOfSocketToSender[pos])) {
      System.err.println(
          "Error: Error receiving packet AcceptSession in operation Request se" +
          "ssion.");
      System.err.println();
      closeSocket(arrayOfSocketToSender[pos]);
      return false;
    }
    // An empty error text is passed, so only the generic refusal is reported; the Sender socket is
    // closed on refusal.
    if(verifyAcceptValue(dataASr.accept, "Session-Sender",
                         arrayOfSocketToSender[pos], "")) { //Reject Session
      System.err.println("The Session-Sender rejected the requested session.");
      System.err.println();
      closeSocket(arrayOfSocketToSender[pos]);
      return false;
    }
    return true;
  }

  /**
   * Waits the totalTimeToWait, in order for the Sessions to be finished. Send a
   * StopSession to the Server and to the Senders, in the eventually event of
   * being sent by this Client. It`s ready to receive packets StopSession and to
   * reply to them correctly.
   *
   * @param timeStart long The value in milliseconds since 0h 1 Jan
   * 1970 when this Client started to listen for messages from Server.
   * @param totalTimeToWait double The total duration of all Test
   * Sessions to be processed.
   * @param totalTimeout double The value of the Timeout duration in
   * last test to be realized.
   * @return boolean
   */
  public boolean waitTotalTimeToWait(long timeStart, double totalTimeToWait,
                                     double totalTimeout) {
    // Keyboard IOExceptions from ready or readLine leave this try and stop every session in the
    // handler at the end.
    try {
      boolean exitLoop = false;
      double activateTimeOut = 0;
      // One outgoing record slot per session; numSDR counts how many Senders have reported. Both
      // are reset for each waiting period.
      arrayOfdataSDRr = new SessionDescriptionRecordReceiver[1];
      arrayOfdataSDRs = new
          SessionDescriptionRecordToBeSend[numRS];
      numSDR = 0;
      // Counts sessions whose record was already forwarded to the Server one by one, so the final
      // Stop-Sessions carries only the rest.
      int closedConnections = 0;
      do {
        System.out.println(
            "The only commands available now are: ");
        System.out.println();
        System.out.println("3  -  Stop-session ");
        System.out.println("6  -  Finish ");
        System.out.println(" ");
        System.out.print("Choose one of the options: ");
        option = 0;
        // Each poll waits up to 3000 ms for a Server message; after a keyboard command it drops to
        // 1000 ms so the command is handled sooner.
        activateTimeOut = 3000;
        do {
          // ready() is checked so the loop never blocks on the keyboard and keeps polling the
          // sockets between key presses.
          if(systemInReader.ready()) {
            try {
              // Unparsable input becomes 0, which keeps polling; only 3 and 6 leave the inner
              // loop.
              option = Integer.parseInt(systemInReader.readLine().trim());
            }
            catch(NumberFormatException e) {
              System.err.println(e);
              option = 0;
            }
            if(option != 3 && option != 6) {
              System.err.println(
                  "Error: The only command available is Stop-Sessions or Finish.");
              System.out.println(" ");
              System.out.println("3  -  Stop-session ");
              System.out.println("6  -  Finish ");
              System.out.println(" ");
              System.out.print("Choose one of the options: ");
            }
          }
          // After a valid command the next poll is shortened to 1000 ms.
          if(option == 3 || option == 6) {
            activateTimeOut = 1000; //Restart time out of listen for messages
            //from sender.
          }
          // testStopSession returns false after it has already stopped all sessions, so this
          // method just returns.
          if(!testStopSession(activateTimeOut)) {
            return false;
          }
          // The loop ends when every Sender has reported or when timeStart plus totalTimeToWait
          // has passed. Reaching the limit with missing records invalidates the run.
          if(numSDR == numRS || timeStart + totalTimeToWait < (long)hiResTimer.milliTime()) { //The total time to wait for this test sessions.
            if(numSDR != numRS) {
              System.err.println(
                  "Error: Total time to wait occurred and not " +
                  "all the Senders sent the Session Description Record.");
              System.err.println("Error: All the results will be invalidated.\n");
              StopSessions.stopAllSessions(socketToServer,
                                           arrayOfSocketToSender,
                                           numRS, true);
              return false;
            }
            else {
              try {
                // With all records in, the method waits one more timeout of the longest session
                // before sending them to the Server.
                sleep( (long)totalTimeout);
              }
              catch(Exception e) {}
              exitLoop = true;
              break;
            }
          }
        }
        while(option != 3 && option != 6);
        // Option 3 lists the sessions whose Sender socket is still open and lets the user pick one
        // or all. Option 6 selects all of them at once.
        if(!exitLoop) {
          int pos = 0;
          // Maps a displayed position (0-based) to the real session index, skipping sessions
          // already closed.
          int[] posSenders = new int[numRS];
          if(option == 3) {
            do {
              System.out.println(
                  "Choose which session do you want to stop: ");
              System.out.println();
              // The widest sender host name sets the column width. For example, names up to 20
              // characters and the 14-character title give 6 padding spaces after the title.
              int maiorLenghtNomes = 0;
              for(int j = 0; j < numRS; j++) {
                if(!arrayOfSocketToSender[j].isClosed()) {
                  String adr = determineSeReAddress(
                      arrayOfdataRS[j].mbz_iPVN,
                      arrayOfdataRS[j].senderAddress).getHostName();
                  maiorLenghtNomes = (adr.length() > maiorLenghtNomes) ?
                      adr.length() : maiorLenghtNomes;
                }
              }
              pos = 0;
              System.out.print("index\tSender Address");
              // The title is padded to the widest name so the arrows line up.
              for(int j = 0, lengthTitle = "Sender Address".length();
                  j < maiorLenghtNomes - lengthTitle; j++) {
                System.out.print(" ");
              }
              System.out.print("\t-->\tReceiver Address\n\n");
              for(int j = 0; j < numRS; j++) {
                if(!arrayOfSocketToSender[j].isClosed()) {
                  String adr;
                  System.out.print( (pos + 1) + "\u00ba\t" +
                      (adr = determineSeReAddress(arrayOfdataRS[j].mbz_iPVN,
                      arrayOfdataRS[j].senderAddress).getHostName()));
                  for(int k = 0; k < (maiorLenghtNomes - adr.length()); k++) {
                    System.out.print(" ");
                  }
                  System.out.print("\t-->\t" + determineSeReAddress(
                      arrayOfdataRS[j].mbz_iPVN,
                      arrayOfdataRS[j].receiverAddress).getHostName() + "\n");
                  // For example, with session 0 closed and 1 and 2 open, the list shows "1º" and
                  // "2º", and posSenders holds 1 and 2; the next entry, "3º", closes all.
                  posSenders[pos] = j;
                  pos++;
                }
              }
              // The entry after the last session means "close all", so its number is pos + 1.
              System.out.println( (pos + 1) + "\u00ba\t" + "Close all sessions.  ");
              option = 0;
              // Polling continues while no number has been typed. Typing 0 also keeps it polling,
              // and unparsable text becomes -1, which is rejected below.
              do {
                activateTimeOut = 3000;
                if(systemInReader.ready()) {
                  try {
                    option = Integer.parseInt(systemInReader.readLine().trim());
                  }
                  catch(NumberFormatException e) {
                    System.err.println(e);
                    option = -1;
                  }
                  activateTimeOut = 1000; //Restart time out of listen for
                  //messages from sender.
                }
                if(!testStopSession(activateTimeOut)) {
                  return false;
                }
                if(numSDR == numRS || timeStart + totalTimeToWait < (long)hiResTimer.milliTime()) {
                  if(numSDR != numRS) {
                    System.err.println(
                        "Error: Total time to wait occurred and not " +
                        "all the Senders sent the Session Description Record.");
                    System.err.println(
                        "Error: All the results will be invalidated.\n");
                    StopSessions.stopAllSessions(socketToServer,
                                                 arrayOfSocketToSender,
                                                 numRS, true);
                    return false;
                  }
                  else {
                    try {
                      sleep( (long)totalTimeout);
                    }
                    catch(Exception e) {}
                    exitLoop = true;
                    break;
                  }
                }
              }
              while(option == 0);
              if(exitLoop) {
                break;
              }
              // Valid answers are 1..pos + 1; anything else repeats the list.
              if(option > pos + 1 || option < 0) {
                System.err.println();
                System.err.println(
                    "Error: The option entered is not valid.");
                System.err.println();
              }
            }
            while(option > pos + 1 || option < 0);
          }
          else {
            // Finish acts like choosing "close all" over every still-open session.
            for(int j = 0; j < numRS; j++) {
              if(!arrayOfSocketToSender[j].isClosed()) {
                posSenders[pos] = j;
                pos++;
              }
            }
            // pos + 1 is the "close all" value used by the range logic below.
            option = pos + 1;
          }
          if(!exitLoop) {
            // A single choice k runs the loop from k - 1 to k. "Close all" runs from 0 to pos. For
            // example, with pos = 2 and option 3, sessions posSenders[0] and posSenders[1] are
            // stopped.
            int ini = 0;
            int fin = option;
            if(option != pos + 1) {
              ini = option - 1;
            }
            else {
              fin = option - 1;
            }
            boolean stoppedAll = false;
            for(int i = ini; i < fin; i++) {
              // stopSessionToSender stores that Sender's record at arrayOfdataSDRs[numSDR - 1] and
              // closes its socket.
              if(!stopSessionToSender(posSenders[i])) {
                return false;
              }
              // The record just gathered is forwarded alone in a Stop-Sessions with a count of 1.
              dataSSs = new StopSessionsToBeSend((short)0, 1);
              dataSSs.sendCompleteSS(arrayOfdataSDRs[numSDR - 1],
                                     socketToServer);
              // The slot is cleared once forwarded so the final Stop-Sessions does not repeat it.
              arrayOfdataSDRs[numSDR - 1] = null;
              // Return codes as handled here: 1 means a reply arrived, 0 means no answer, and
              // negative values are failures. -2 leads to stopAllSessions with false and the other
              // failures with true.
              short ans = dataSSr.receiveSS(socketToServer, TIMEOUT);
              if(ans == 1 && dataSSr.accept != 0) {
                verifyAcceptValue(dataSSr.accept, "Server",
                                  socketToServer,
                                  "Error: All results will be invalidated.");
                StopSessions.stopAllSessions(socketToServer,
                                             arrayOfSocketToSender,
                                             numRS, false);
                return false;
              }
              if(ans != 1) {
                if(ans == 0) {
                  System.err.println(
                      "Error: The Server didn\'t response the " +
                      "StopSession.\n");
                }
                System.err.println(
                    "Error: All results will be invalidated.");
                System.err.println();
                // The flag passed to stopAllSessions differs for -2 and for the remaining
                // failures, matching the pattern used in testStopSession.
                if(ans == -2) {
                  StopSessions.stopAllSessions(socketToServer,
                                               arrayOfSocketToSender,
                                               numRS, false);
                  return false;
                }
                else {
                  StopSessions.stopAllSessions(socketToServer,
                                               arrayOfSocketToSender,
                                               numRS, true);
                  return false;
                }
              }
              else {
                // Each successful forward marks that a stop happened and counts one closed
                // connection.
                stoppedAll = true;
                closedConnections++;
              }
            }
            // Once every record is in, the method sleeps for the timeout of the first stopped
            // session. If every session was forwarded individually there is nothing left to send,
            // so it returns at once; otherwise it leaves the loop to send the rest.
            if(numSDR == numRS) {
              if(stoppedAll) {
                // sleepTime takes the timeout in milliseconds, narrowed to int.
                sleepTime( (int)arrayOfdataRS[posSenders[ini]].timeout.
                          timeInMillisecondsSince1900());
                if(closedConnections == numRS) {
                  return true; //Stop all sessions.
                }
              }
              exitLoop = true;
            }
            else if(stoppedAll) {
              // After a partial stop the deadline is recomputed from the sessions still open, plus
              // the same two-minute margin. It is still measured from the original timeStart.
              double time = 0;
              double totalTimeToWaitNotClosedSessions = 0;
              for(int i = 0; i < numRS; i++) {
                if(!arrayOfSocketToSender[i].isClosed()) {
                  double t = totalTimeToWait(arrayOfdataRS[i],
                                             arrayOfdataSSD[i],
                                             hiResTimer);
                  if(time < t) {
                    time = t;
                  }
                }
              }
              totalTimeToWaitNotClosedSessions = time + 120000.0;
              // The new limit replaces the parameter for the following polls.
              totalTimeToWait = totalTimeToWaitNotClosedSessions;
            }
          }
        }
      }
      while(!exitLoop);
      System.out.println("All Test Session finished");
      // The final Stop-Sessions declares numRS - closedConnections records. For example, with 3
      // sessions of which 1 was stopped by hand, it carries 2 records.
      dataSSs = new StopSessionsToBeSend((short)0, numRS - closedConnections);
      dataSSs.sendCompleteSS(arrayOfdataSDRs, socketToServer);
      // The reply timeout grows with the record count: 2 records wait up to 2 × TIMEOUT.
      short ans = dataSSr.receiveSS(socketToServer,
                                    (numRS - closedConnections) * TIMEOUT);
      if(ans == 1 && dataSSr.accept != 0) {
        verifyAcceptValue(dataSSr.accept, "Server",
                          socketToServer,
                          "Error: All results will be invalidated.");
        closeSocket(socketToServer);
        return false;
      }
      // Both a missing reply and a failure code close the Server connection and report failure.
      if(ans != 1) {
        if(ans == 0) {
          System.err.println(
              "Error: The Server didn\'t response the " +
              "StopSession.\n");
        }
        closeSocket(socketToServer);
        return false;
      }
      return true;
    }
    catch(IOException e) {
      // The keyboard failed while sessions were running, so they are all stopped.
      System.err.println(e);
      System.err.println();
      System.err.println("All sessions requested so far will be finished.");
      System.err.println();
      StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender,
                                   numRS, true);
    }
    return false;
  }

  /**
   * Tests if the Server or some of the Senders sent a packet StopSession.
   *
   * @param timeOut double The time to wait for a message from the Server, in
   * milliseconds.
   * @return boolean false if the sessions had to be finished, true otherwise.
   */
  public boolean testStopSession(double timeOut) {
    // A lost Server connection stops every session before any socket is polled.
    if(!isSocketConnected(socketToServer)) {
      System.err.println(
          "Error: The socket connection to Server is no longer" +
          " available. All sessions will be finished.");
      System.err.println();
      StopSessions.stopAllSessions(socketToServer,
                                   arrayOfSocketToSender,
                                   numRS, false);
      return false;
    }
    // The Server is polled with the caller's timeout; the open Senders are then each polled for
    // 1000 ms.
    short ans = dataSSr.receiveSS(socketToServer, timeOut);
    // -2 from the Server stops all sessions with the false flag and ends waiting.
    if(ans == -2) {
      StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender, numRS,
                                   false);
      System.err.println("All sessions will be finished.");
      System.err.println();
      return false;
    }
    // A failure code, or a Server Stop-Sessions with a non-zero accept, ends everything. For -1 no
    // message was read, so stopAllSessions gets the true flag instead of false.
    if(ans == -1 || (ans == 1 && dataSSr.accept != 0)) {
      if(ans != -1) {
        System.out.println(
            "StopSession from Server on " + socketToServer);
        verifyAcceptValue(dataSSr.accept, "Server",
                          socketToServer, "");
        StopSessions.stopAllSessions(socketToServer,
                                     arrayOfSocketToSender,
                                     numRS, false);
      }
      else {
        StopSessions.stopAllSessions(socketToServer,
                                     arrayOfSocketToSender,
                                     numRS, true);
      }
      System.err.println("All sessions will be finished.");
      System.err.println();
      return false;
    }
    // A Server Stop-Sessions with accept 0 is still treated as an error: per the message, the
    // Server is trying to stop sessions it did not start.
    if(ans == 1) {
      System.out.println(
          "StopSession from Server on " + socketToServer);
      System.err.println("Error: Error in StopSession operation from Server.");
      System.err.println();
      System.err.println("  Possible errors:");
      System.err.println("  i)   The Server is trying to stop sessions that it didn't initiate.");
      System.err.println();
      System.err.println("All sessions will be finished.");
      System.err.println();
      StopSessions.stopAllSessions(socketToServer,
                                   arrayOfSocketToSender,
                                   numRS, true);
      return false;
    }
    // Only Senders whose socket is still open are polled; closed ones have reported already.
    for(int i = 0; i < numRS; i++) {
      if(!arrayOfSocketToSender[i].isClosed()) {
        // Each open Sender gets a fixed 1000 ms poll, so the time spent here grows with the number
        // of open sessions.
        ans = dataSSr.receiveSS(arrayOfSocketToSender[i], 1000);
        if(ans == -2) {
          closeSocket(arrayOfSocketToSender[i]);
          StopSessions.stopAllSessions(socketToServer,
                                       arrayOfSocketToSender,
                                       numRS, true);
          System.err.println("All sessions will be finished.");
          System.err.println();
          return false;
        }
        // A Sender failure or non-zero accept ends every session. A readable refusal is reported
        // first and that socket is closed before stopAllSessions.
        if(ans == -1 || (ans == 1 && dataSSr.accept != 0)) {
          if(ans != -1) {
            System.out.println(
                "StopSession from Session-sender on " +
                arrayOfSocketToSender[i] +
                "");
            System.out.println();
            verifyAcceptValue(dataSSr.accept, "Session-sender",
                              arrayOfSocketToSender[i],
                              "  Possible errors:\n\n" +
                              "  i)   The Sender can not bind the datagram " +
                              "socket to the port especified in RS " +
                              "datagram because this port is already taken.\n");
            closeSocket(arrayOfSocketToSender[i]);
          }
          System.err.println("Error: Error in StopSession operation" +
                             " from Session-Sender.");
          System.err.println("All sessions will be finished.");
          System.err.println();
          StopSessions.stopAllSessions(socketToServer,
                                       arrayOfSocketToSender,
                                       numRS, true);
          return false;
        }
        // Accept 0 from a Sender is a normal end of session: its records are read, element 0 is
        // stored, a zero-record Stop-Sessions answers it, and its socket is closed.
        if(ans == 1) {
          arrayOfdataSDRr = dataSSr.receiveCompleteSS(
              arrayOfSocketToSender[i]);
          if(arrayOfdataSDRr == null) {
            System.err.println(
                "Error: Error in StopSession operation" +
                " from Sender " + arrayOfSocketToSender[i]);
            System.err.println("All sessions will be finished.");
            System.err.println();
            StopSessions.stopAllSessions(socketToServer,
                                         arrayOfSocketToSender,
                                         numRS, true);
            return false;
          }
          // The record is copied into an outgoing form at position numSDR; numSDR then rises,
          // which the caller compares with numRS.
          arrayOfdataSDRs[numSDR] = new
              SessionDescriptionRecordToBeSend(
              arrayOfdataSDRr[0].sid,
              arrayOfdataSDRr[0].nextSeqno,
              arrayOfdataSDRr[0].numberOfSkipRanges,
              arrayOfdataSDRr[0].skipRangeDescriptions);
          numSDR++;
          // The answer to the Sender carries no records.
          dataSSs = new StopSessionsToBeSend((short)0, 0);
          dataSSs.sendSS(arrayOfSocketToSender[i]);
          closeSocket(arrayOfSocketToSender[i]);
        }
      }
    }
    return true;
  }

  /**
   * Verify if all sessions already finished.
   *
   * @return boolean
   */
  public boolean isAllSessionsFinished() {
    // The break means pos ends as 0 or 1: 1 as soon as any Sender socket is still open.
    int pos = 0;
    for(int i = 0; i < numRS; i++) {
      if(!arrayOfSocketToSender[i].isClosed()) {
        pos++;
        break;
      }
    }
    // With every Sender socket closed, the Server connection is closed too, and true reports that
    // all sessions are over.
    if(pos == 0) {
      closeSocket(socketToServer);
      return true;
    }
    return false;
  }

  /**
   * Stops one session to Sender.
   *
   * @param pos index of the sender that should be stopped
   * @return boolean
   */
  public boolean stopSessionToSender(int pos) {
    // A Sender that is already disconnected cannot be stopped by itself, so all sessions are
    // stopped.
    if(!isSocketConnected(arrayOfSocketToSender[pos])) {
      System.err.println(
          "Error: The socket connection to the sender " +
          arrayOfSocketToSender[pos] + " is no longer" +
          " available. This session is finished.");
      System.err.println("All sessions will be finished.");
      System.err.println();
      StopSessions.stopAllSessions(socketToServer,
                                   arrayOfSocketToSender,
                                   numRS, true);
      return false;
    }
    // An empty Stop-Sessions asks this Sender to end, and its reply is awaited for up to TIMEOUT.
    dataSSs = new StopSessionsToBeSend((short)0, 0);
    dataSSs.sendSS(arrayOfSocketToSender[pos]);
    // The return codes are read the same way as in testStopSession.
    short ans = dataSSr.receiveSS(arrayOfSocketToSender[pos], TIMEOUT);
    if(ans == -2) {
      closeSocket(arrayOfSocketToSender[pos]);
      StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender, numRS,
                                   true);
      System.err.println("All sessions will be finished.");
      System.err.println();
      return false;
    }
    // A failure code or non-zero accept ends every session. A readable refusal also closes this
    // Sender's socket first.
    if(ans == -1 || (ans == 1 && dataSSr.accept != 0)) {
      if(ans != -1) {
        System.out.println(
            "StopSession from Session-sender on " +
            arrayOfSocketToSender[pos] + "");
        verifyAcceptValue(dataSSr.accept, "Session-sender",
                          arrayOfSocketToSender[pos],
                          "  Possible errors:\n\n" +
                          "  i)   The Sender can not bind the datagram " +
                          "socket to the port especified in RS " +
                          "datagram because this port is already taken.\n");
        closeSocket(arrayOfSocketToSender[pos]);
      }
      System.err.println("All sessions will be finished.");
      System.err.println();
      StopSessions.stopAllSessions(socketToServer,
                                   arrayOfSocketToSender,
                                   numRS, true);
      return false;
    }
    // Accept 0: the Sender's record is read, element 0 is kept at numSDR, and numSDR rises. The
    // caller forwards that entry at numSDR - 1.
    if(ans == 1) {
      arrayOfdataSDRr = dataSSr.receiveCompleteSS(
          arrayOfSocketToSender[pos]);
      if(arrayOfdataSDRr == null) {
        System.err.println(
            "Error: Error in StopSession operation" +
            " from Sender " + arrayOfSocketToSender[pos]);
        System.err.println("All sessions will be finished.");
        System.err.println();
        StopSessions.stopAllSessions(socketToServer,
                                     arrayOfSocketToSender,
                                     numRS, true);
        return false;
      }
      arrayOfdataSDRs[numSDR] = new
          SessionDescriptionRecordToBeSend(arrayOfdataSDRr[0].sid,
                                           arrayOfdataSDRr[0].nextSeqno,
                                           arrayOfdataSDRr[0].
                                           numberOfSkipRanges,
                                           arrayOfdataSDRr[0].
                                           skipRangeDescriptions);
      numSDR++;
      // Closing the socket marks this session as stopped for the menus and for
      // isAllSessionsFinished.
      closeSocket(arrayOfSocketToSender[pos]);
      return true;
    }
    // Reached when the reply code is 0, meaning the Sender did not answer, and that is treated
    // like any other failure.
    System.err.println(
        "Error: Error in StopSession operation" +
        " from Session-Sender. The Sender didn\'t answer" +
        " to the StopSession message.");
    System.err.println("All sessions will be finished.");
    System.err.println();
    StopSessions.stopAllSessions(socketToServer,
                                 arrayOfSocketToSender,
                                 numRS, true);
    return false;
  }

  /**
   * A function to generate the 4 octets of the typeP-Descriptor.
   *
   * @param valueType byte Describes the type of structure the
   * value field represents. This field takes one of the following values:
   *               <BR>
   *               PT_CLASS(0); PT_HEXADECIMAL(1)
   * @param value int The value.
   * @return byte[]
   */
  public byte[] generateTypeP_Descriptor(byte valueType, int value) {
    // Java zero-fills the new array, so the bytes not set below stay 0.
    byte[] ret = new byte[4];
    switch(valueType) {
      case 0: {
        ret[0] = 0;
        ret[1] = 0;
        // Class form: byte 1 is 0 and byte 2 holds the value shifted left by two bits, keeping
        // only the low 8 bits after the shift. For example, value 46 gives byte 2 = 184.
        ret[2] = (byte) (value << 2);
        break;
      }
      case 1: {
        ret[0] = 0;
        ret[1] = 1;
        // Hexadecimal form: byte 1 is 1 and bytes 2 and 3 hold the low 16 bits big-endian. For
        // example, value 300 gives 1 and 44.
        ret[2] = (byte) ( (value >> 8) & 0xff);
        ret[3] = (byte) (value & 0xff);
        break;
      }
      // Other types are written as four zero bytes; the callers only pass 0 or 1 after their
      // checks.
      default: {
        for(int i = 0; i < ret.length; i++) {
          ret[i] = 0;
        }
      }
    }
    return ret;
  }

  /**
   * Saves arrayOfRS to RS_Client files.
   *
   * @return boolean
   */
  public boolean arrayOfRStoFiles() {
    try {
      // The directory is created on first use; the result of mkdir is not checked, and a failure
      // surfaces when the file is opened.
      if(!clientRSdir.exists()) {
        clientRSdir.mkdir();
      }
      for(int i = 0; i < numRS; i++) {
        // Only sessions whose Sender socket is open are saved.
        if(!arrayOfSocketToSender[i].isClosed()) {
          File clientRSfile = new File(clientRSdir.getPath() + File.separator +
                                       owampHexEncode(arrayOfdataRS[i].sid) +
                                       ".rs");
          // The old file is deleted first because RandomAccessFile in "rw" mode does not truncate,
          // so a shorter record would otherwise leave stale bytes at the end.
          if(clientRSfile.exists()) {
            clientRSfile.delete();
          }
          RandomAccessFile RS = new RandomAccessFile(clientRSfile, "rw");
          // saveRStoFile writes the request and its slots; on failure the file is closed and the
          // whole save fails.
          if(!saveRStoFile(arrayOfdataRS[i], arrayOfdataSSD[i], RS)) {
            RS.close();
            return false;
          }
          RS.close();
        }
      }
    }
    catch(IOException e) {
      System.err.println(e);
      return false;
    }
    return true;
  }

  /**
   * A class that should return a value that is exponentially distributed random
   * number with the associated mean value
   *
   */
  public class RandomExponentialDistribution {

    /**
     * Inner class: it draws exponential values by inverse transform, -ln(U) × mean, and seeds from
     * the enclosing client's timer and seed counter.
     */
    private Random rand;
    private double mean;

    /**
     * Without arguments the mean is 1.0 with an unseeded Random.
     */
    public RandomExponentialDistribution() {
      this(1.0, new Random());
    }

    /**
     * Seeded from nanoTime plus seed, then seed is incremented, so successive generators in one
     * client do not repeat a seed.
     */
    public RandomExponentialDistribution(double mean) {
      this(mean, new Random( (long) hiResTimer.nanoTime() + seed++));
    }

    public RandomExponentialDistribution(double mean, Random rand) {
      this.mean = mean;
      this.rand = rand;
    }

    /**
     * Uniform draws of exactly 0.0 are discarded because -log(0) is infinite.
     */
    public double nextDouble() {
      double d;
      do {
        d = rand.nextDouble();
      }
      while(d == 0.0);
      // For example, mean 2 and U = 0.5 give 2 × 0.693 ≈ 1.386. The result is never negative since
      // U < 1.
      return mean * ( -Math.log(d));
    }

  }

  /**
   * Generate the the slot parameter.
   *
   * @param mean double The mean value to be used.
   * @return Timestamp
   */
  public Timestamp generateSlotParameter(double mean) {
    // A new generator is built for each call, so each slot gets a freshly seeded draw. The value
    // is stored in the same Timestamp form as fixed slot values, so it shares their unit.
    RandomExponentialDistribution dist = new RandomExponentialDistribution(mean);
    return new Timestamp(dist.nextDouble(), (short)0);
  }

  /**
   * Reads the configurations of one RS from the file RSconfigFile.txt. Lines
   * starting with '#' are skipped.
   *
   * @param pos int
   * @return boolean
   */
  public boolean readConfigFile(int pos) {
    // Reads RSconfigFile.txt from the working directory. The file holds one value per line, in a
    // fixed order, and any number of '#' lines may come before each value. Every bad value prints
    // a message and returns false, and the try-with-resources closes the file on every path.
    try(RandomAccessFile RSconfigFile = new RandomAccessFile("RSconfigFile.txt","r")) {
      // A new request replaces whatever was in slot pos, so a failed read leaves a partly filled
      // object there.
      this.arrayOfdataRS[pos] = new RequestSessionToBeSend();
      // Comment skipping: the first byte of each line is read, and a '#' line is consumed to its
      // end. The first non-'#' byte is kept by stepping the file pointer back one byte. Reaching
      // end of file throws EOFException, handled at the end.
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      // Stepping back one byte lets readLine return the value line whole, including the byte
      // already tested.
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      try {
        // Field order in the file: confSender, confReceiver, numberOfScheduleSlots,
        // numberOfPackets, senderPort, receiverPort, sender address, receiver address, padding,
        // year, month, date, hour, minute, second, timeout, typeP type, typeP value, then slotType
        // and slotParameter for each slot.
        this.arrayOfdataRS[pos].confSender = (byte)Integer.parseInt(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        this.arrayOfdataRS[pos].confSender = -1;
      }
      if(this.arrayOfdataRS[pos].confSender != 0 && this.arrayOfdataRS[pos].confSender != 1) {
        System.err.println("Error: The value of confSender read is not valid.");
        System.err.println();
        return false;
      }
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      try {
        this.arrayOfdataRS[pos].confReceiver = (byte)Integer.parseInt(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        this.arrayOfdataRS[pos].confReceiver = -1;
      }
      if(this.arrayOfdataRS[pos].confReceiver != 0 && this.arrayOfdataRS[pos].confReceiver != 1) {
        System.err.println("Error: The value of confReceiver read is not valid.");
        System.err.println();
        return false;
      }
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      try {
        this.arrayOfdataRS[pos].numberOfScheduleSlots = Integer.parseInt(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        this.arrayOfdataRS[pos].numberOfScheduleSlots = -1;
      }
      // The slot count sizes the slot array further down, so negative values are refused here.
      if(this.arrayOfdataRS[pos].numberOfScheduleSlots < 0) {
        System.err.println("Error: The value of numberOfScheduleSlots read is not valid.");
        System.err.println();
        return false;
      }
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      try {
        this.arrayOfdataRS[pos].numberOfPackets = Integer.parseInt(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        this.arrayOfdataRS[pos].numberOfPackets = -1;
      }
      // Only the parse-failure sentinel -1 is rejected for the packet count.
      if(this.arrayOfdataRS[pos].numberOfPackets == -1) {
        System.err.println("Error: The value of numberOfPackets read is not valid.");
        System.err.println();
        return false;
      }
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      try {
        // Unlike the constructor, a bad sender port ends this read with false instead of exiting.
        this.arrayOfdataRS[pos].senderPort = Integer.parseInt(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        System.err.println(
            "Error: Error reading Sender port number.");
        System.err.println();
        return false;
      }
      if(
          this.arrayOfdataRS[pos].senderPort < 0 ||
          this.arrayOfdataRS[pos].senderPort >= 65536) {
        System.err.println(
            "Error: Sender port number out of range (" + this.arrayOfdataRS[pos].senderPort + ").");
        System.err.println();
        return false;
      }
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      try {
        this.arrayOfdataRS[pos].receiverPort = Integer.parseInt(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        System.err.println("Error: Error reading Receiver port number.");
        System.err.println();
        return false;
      }
      if(
          this.arrayOfdataRS[pos].receiverPort < 0 ||
          this.arrayOfdataRS[pos].receiverPort >= 65536) {
        System.err.println(
            "Error: Receiver port number out of range (" + this.arrayOfdataRS[pos].receiverPort + ").");
        System.err.println();
        return false;
      }
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      // The sender address line follows the same bracket and port syntax as the constructor's.
      String reAr = RSconfigFile.readLine().trim();
      String reAr2 = reAr;
      int sendPort = DEFAULT_SENDER_PORT;
      byte IPversion = 4;
      try {
        if(reAr.indexOf("[") != -1) {
          IPversion = 6;
          if(reAr.indexOf("]:") != -1) {
            sendPort = Integer.parseInt(reAr.substring(reAr.indexOf("]:") + 2));
          }
          reAr = reAr.substring(reAr.indexOf("[") + 1,reAr.indexOf("]"));
        }
        else if(reAr.indexOf(":") != -1) {
          sendPort = Integer.parseInt(reAr.substring(reAr.indexOf(":") + 1));
          reAr = reAr.substring(0,reAr.indexOf(":"));
        }
        if(sendPort < 0 || sendPort >= 65536) {
          System.err.println(
              "Error: Sender TCP port number out of range (" + sendPort + ").");
          System.err.println();
          return false;
        }
        // The Sender's TCP port is stored before resolution, so a later failure leaves the parsed
        // port in the array.
        arrayOfSenderTCPportNumber[pos] = sendPort;
        InetAddress[] adr = InetAddress.getAllByName(reAr);
        for(int i = 0; i < adr.length; i++) {
          if(IPversion == 6 && adr[i].getAddress().length == 16) {
            this.senderAddress =
                adr[i].getAddress();
            break;
          }
          else if(IPversion == 4 && adr[i].getAddress().length == 4) {
            this.senderAddress =
                adr[i].getAddress();
            break;
          }
          else if(i == adr.length - 1) {
            System.err.println("Error: There isn't a valid IPv" + (IPversion == 6?"6":"4") + " address for the sender address introduced (" + reAr + ").");
            System.err.println();
            return false;
          }
        }
        // A loopback sender is allowed only when the Server address is a local one; the
        // serverAddress field set by the constructor is used.
        if(InetAddress.getByAddress(this.senderAddress).
           isLoopbackAddress() && !isAnyLocalAddress(serverAddress)) {
          System.err.println("Error: The sender address can only be loopback address if the Control-Client is on the same machine were the Server is running.");
          System.err.println();
          return false;
        }
        System.arraycopy(this.senderAddress,
                         0, this.arrayOfdataRS[pos].senderAddress,
                         0, this.senderAddress.length);
      }
      catch(NumberFormatException e) {
        System.err.println(
            "Error: The the sender address read is not a valid address (" +
            reAr2 + ").");
        System.err.println("The sender address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Sender. If the user wants to use the default TCPportNumber \nthe sender address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
        System.err.println();
        return false;
      }
      catch(Exception e) {
        System.err.println(
            "Error: The the sender address read is not a valid address (" +
            reAr2 + ").");
        System.err.println("The sender address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Sender. If the user wants to use the default TCPportNumber \nthe sender address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
        System.err.println();
        return false;
      }
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      // The receiver address line must carry no port; any port suffix ends the read.
      reAr = RSconfigFile.readLine().trim();
      reAr2 = reAr;
      IPversion = 4;
      try {
        if(reAr.indexOf("[") != -1) {
          IPversion = 6;
          // mbz_iPVN is written before the address is checked, recording the version implied by
          // the brackets.
          this.arrayOfdataRS[pos].mbz_iPVN = 6;
          if(reAr.indexOf("]:") != -1) {
            System.err.println("Error: The TCP port to be used in OWAMP-Control communication between the Server and receiver should be defined when running OWAMP_Server.");
            System.err.println();
            return false;
          }
          reAr = reAr.substring(reAr.indexOf("[") + 1,reAr.indexOf("]"));
        }
        else {
          this.arrayOfdataRS[pos].mbz_iPVN = 4;
          if(reAr.indexOf(":") != -1) {
            System.err.println("Error: The TCP port to be used in OWAMP-Control communication between the Server and receiver should be defined when running OWAMP_Server.");
            System.err.println();
            return false;
          }
        }
        InetAddress[] adr = InetAddress.getAllByName(reAr);
        for(int i = 0; i < adr.length; i++) {
          if(IPversion == 6 && adr[i].getAddress().length == 16) {
            this.receiverAddress = adr[i].getAddress();
            break;
          }
          else if(IPversion == 4 && adr[i].getAddress().length == 4) {
            this.receiverAddress = adr[i].getAddress();
            break;
          }
          else if(i == adr.length - 1) {
            System.err.println("Error: There isn't a valid IPv" + (IPversion == 6?"6":"4") + " address for the receiver address introduced (" + reAr + ").");
            System.err.println();
            return false;
          }
        }
        // Both addresses must be loopback or both not, as in the constructor.
        if( (InetAddress.getByAddress(this.senderAddress).
             isLoopbackAddress() &&
             !InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress()) ||
           (!InetAddress.getByAddress(this.senderAddress).
            isLoopbackAddress() && InetAddress.getByAddress(this.receiverAddress).
            isLoopbackAddress())) {
          if(InetAddress.getByAddress(this.senderAddress).
             isLoopbackAddress()) {
            System.err.println("Error: The sender address is loopback address and receiver address isn't.");
          }
          if(InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress()) {
            System.err.println("Error: The receiver address is loopback address and sender address isn't.");
          }
          System.err.println();
          return false;
        }
        // Address lengths of 4 and 16 bytes cannot be mixed in one session.
        if(this.senderAddress.length != this.receiverAddress.length) {
          System.err.println("Error: The sender and receiver address should have the same IP version.");
          System.err.println();
          return false;
        }
        System.arraycopy(this.receiverAddress,
                         0, this.arrayOfdataRS[pos].receiverAddress,
                         0, this.receiverAddress.length);
      }
      catch(NumberFormatException e) {
        System.err.println(
            "Error: The the receiver address read is not a valid address (" +
            reAr2 + ").");
        System.err.println("The receiver address should be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
        System.err.println();
        return false;
      }
      catch(Exception e) {
        System.err.println(
            "Error: The the receiver address read is not a valid address (" +
            reAr2 + ").");
        System.err.println("The receiver address should be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
        System.err.println();
        return false;
      }
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      try {
        // Padding follows the sentinel rule: only an unparsable value is refused.
        this.arrayOfdataRS[pos].paddingLenght = Integer.parseInt(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        this.arrayOfdataRS[pos].paddingLenght = -1;
      }
      if(this.arrayOfdataRS[pos].paddingLenght == -1) {
        System.err.println("Error: The value of paddingLenght read is not valid.");
        System.err.println();
        return false;
      }
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      int year = 0;
      int month = 0;
      int date = 0;
      int hour = 0;
      int minute = 0;
      int second = 0;
      try {
        // The start date and time come as six separate lines and are checked field by field.
        year = Integer.parseInt(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        System.err.println("Error: Error reading the year value.");
        System.err.println();
        return false;
      }
      if(year < 1970 || year > 2036) {
        System.err.println("Error: The value of year read is not valid.");
        System.err.println();
        return false;
      }
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      try {
        // Months are 1-based in the file but 0-based in Calendar, hence the subtraction: "3"
        // becomes 2, which Calendar reads as March.
        month = Integer.parseInt(RSconfigFile.readLine().trim()) - 1;
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        System.err.println("Error: Error reading the month value.");
        System.err.println();
        return false;
      }
      if(month < 0 || month > 11) {
        System.err.println("Error: The value of month read is not valid.");
        System.err.println();
        return false;
      }
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      try {
        date = Integer.parseInt(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        System.err.println("Error: Error reading the date value.");
        System.err.println();
        return false;
      }
      if(date < 1 || date > 31) {
        System.err.println("Error: The value of date read is not valid.");
        System.err.println();
        return false;
      }
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      try {
        hour = Integer.parseInt(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        System.err.println("Error: Error reading the hour value.");
        System.err.println();
        return false;
      }
      if(hour < 0 || hour > 23) {
        System.err.println("Error: The value of hour read is not valid.");
        System.err.println();
        return false;
      }
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      try {
        minute = Integer.parseInt(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        System.err.println("Error: Error reading the minute value.");
        System.err.println();
        return false;
      }
      if(minute < 0 || minute > 59) {
        System.err.println("Error: The value of minute read is not valid.");
        System.err.println();
        return false;
      }
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      try {
        second = Integer.parseInt(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        System.err.println("Error: Error reading the second value.");
        System.err.println();
        return false;
      }
      if(second < 0 || second > 59) {
        System.err.println("Error: The value of second read is not valid.");
        System.err.println();
        return false;
      }
      // Calendar uses the local time zone, so the six fields are local wall-clock time converted
      // to epoch milliseconds.
      Calendar calendario = Calendar.getInstance();
      calendario.set(year, month, date, hour, minute, second);
      // Calendar.getInstance carries the current milliseconds, so they are cleared to start
      // exactly on the second.
      calendario.set(Calendar.MILLISECOND, 0);
      this.arrayOfdataRS[pos].startTime =
          new Timestamp(calendario.getTimeInMillis(), (short)1);
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      double time = 0;
      try {
        // Timeout is read as decimal seconds and stored the same way as in the constructor.
        time = Double.parseDouble(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        time = -1;
      }
      if(time < 0) {
        System.err.println("Error: The value of timeOut read is not valid.");
        System.err.println();
        return false;
      }
      this.arrayOfdataRS[pos].timeout = new Timestamp(time, (short)0);
      byte valueType = 0;
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      try {
        // Descriptor type must be 0 or 1.
        valueType = (byte)Integer.parseInt(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        valueType = -1;
      }
      if(valueType == -1 ||
         (valueType != 0 && valueType != 1)) {
        System.err.println(
            "Error: The type of typePDescriptor read is not valid.");
        System.err.println();
        return false;
      }
      int value = 0;
      while(RSconfigFile.readByte() == '#') {
        RSconfigFile.readLine();
      }
      RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
      try {
        // Only the parse-failure sentinel -1 is refused for the descriptor value.
        value = Integer.parseInt(RSconfigFile.readLine().trim());
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        value = -1;
      }
      if(value == -1) {
        System.err.println(
            "Error: The value of typePDescriptor read is not valid.");
        System.err.println();
        return false;
      }
      this.arrayOfdataRS[pos].typeP_Descriptor =
          generateTypeP_Descriptor(valueType, value);
      // The slot array is sized from the slot count read earlier, and each slot then takes two
      // more values from the file.
      this.arrayOfdataSSD[pos] = new
          ScheduleSlotDescriptionsToBeSend[ (this.arrayOfdataRS[pos].
                                             numberOfScheduleSlots)
      ];
      for(int i = 0;
          i <
          this.arrayOfdataRS[pos].numberOfScheduleSlots;
          i++) {
        this.arrayOfdataSSD[pos][i] = new ScheduleSlotDescriptionsToBeSend();
        // Comment lines may also come before each slot's values.
        while(RSconfigFile.readByte() == '#') {
          RSconfigFile.readLine();
        }
        RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
        try {
          this.arrayOfdataSSD[pos][i].slotType = (byte)Integer.parseInt(RSconfigFile.readLine().
              trim());
        }
        catch(NumberFormatException e) {
          System.err.println(e);
          this.arrayOfdataSSD[pos][i].slotType = -1;
        }
        if(this.arrayOfdataSSD[pos][i].slotType != 0 &&
           this.arrayOfdataSSD[pos][i].slotType != 1) {
          System.err.println("Error: The value of slotType " + i +
                             " read is not valid.");
          System.err.println();
          return false;
        }
        while(RSconfigFile.readByte() == '#') {
          RSconfigFile.readLine();
        }
        RSconfigFile.seek(RSconfigFile.getFilePointer() - 1);
        double parameter = 0;
        try {
          parameter = Double.parseDouble(RSconfigFile.readLine().trim());
        }
        catch(NumberFormatException e) {
          System.err.println(e);
          parameter = -1;
        }
        if(parameter < 0) {
          System.err.println(
              "Error: The value of slot parameter " + i +
              " read is not valid.");
          System.err.println();
          return false;
        }
        // Exponential slots store a random draw with the given mean; fixed slots store the value
        // itself.
        if(this.arrayOfdataSSD[pos][i].slotType == 0) {
          this.arrayOfdataSSD[pos][i].slotParameter = generateSlotParameter(
              parameter);
        }
        else {
          this.arrayOfdataSSD[pos][i].slotParameter =
              new Timestamp(parameter, (short)0);
        }
      }
    }
    catch(IOException e) {
      // Any I/O failure, including running out of lines, lands here with a hint that the layout
      // may not match.
      System.err.println(e);
      System.err.println("Error: Error reading from configurations file.");
      System.err.println();
      System.err.println(
          "Possible error:\ni)  The format required " +
          "is not followed.\n" +
          "ii) Error reading from file");
      System.err.println();
      return false;
    }
    return true;
  }

  /**
   * Wraps a table name in backticks and doubles any backtick inside it. For example, a`b becomes
   * `a``b`, so the name stays a single identifier in the SQL text.
   */
  private static String quoteIdentifier(String name) {
    return "`" + name.replace("`", "``") + "`";
  }

  /**
   * Runs one parameterised statement, binding each value as a string to placeholders 1..n in array
   * order.
   */
  private static void executeParameterizedUpdate(Connection connection,
                                                 String sql,
                                                 String[] values)
      throws SQLException {
    PreparedStatement statement = connection.prepareStatement(sql);
    try {
      for(int i = 0; i < values.length; i++) {
        // JDBC parameters are 1-based, hence i + 1.
        statement.setString(i + 1, values[i]);
      }
      statement.executeUpdate();
    }
    finally {
      // The statement is closed whether or not the update threw.
      statement.close();
    }
  }

  /**
   * Unattended single session: log its settings to a MySQL table, wait until shortly before the
   * start, request, start and wait, then fetch results into the database. Failures return false
   * and close what was opened along the way.
   */
  public boolean processSingleSession(String userID,
                                      String DBserver,
                                      String dataBase,
                                      String DBusername,
                                      String DBpassword,
                                      String DBtableName,
                                      String senderAddress,
                                      String receiverAddress,
                                      double slotParameter) {
    // The method opens its own Server connection and refuses to run over an existing one.
    if(isSocketConnected(this.socketToServer)) {
      System.err.println(
          "Error: The client is already connected to this server. You can not process this operation again.");
      System.err.println();
      return false;
    }
    Connection connection = null;
    MySQLcom tableMySQL = null;
    try {
      // MySQLcom is a helper class of this program; any failure to connect means the session is
      // not attempted.
      tableMySQL = new MySQLcom(DBserver, dataBase, DBusername, DBpassword);
      connection = tableMySQL.getConnection();
    }
    catch(Exception e) {
      System.out.println(e);
      System.err.println("Error: This session will not be started.");
      System.err.println();
      return false;
    }
    try {
      // The table is created on first use. When CREATE fails, usually because it exists, a COUNT
      // query checks that the table is reachable, and only if both fail is the session abandoned.
      tableMySQL.
          executeUpdate(connection,
                        "CREATE TABLE " + quoteIdentifier(DBtableName) +
                        " (id INT NOT NULL AUTO_INCREMENT, userid" +
                        " VARCHAR(39), mbzIPVN VARCHAR(1) /* IPVN */, confSender" +
                        " TINYINT(1), confReceiver TINYINT(1), numberOfScheduleSlots INT, numberOfPackets" +
                        " INT, senderPort INT, receiverPort INT, senderAddress VARCHAR(47)," +
                        " receiverAddress VARCHAR(41), SID VARCHAR(32), paddingLength INT," +
                        " startHour INT(2) /*start Hour*/, startMinute INT(2) /*start Minute*/," +
                        " startSecond INT(2) /*start Second*/, startDate INT(2) /*start Date*/," +
                        " startMonth INT(2) /*start Month*/, startYear INT(4) /*start Year*/," +
                        " timeOut DOUBLE /*Timeout in seconds*/, typeP_Descriptor VARCHAR(12)," +
                        " slotType INT(1), slotParameter DOUBLE /*Slot parameter in seconds*/," +
                        " totalTimeToWait DOUBLE /*Total test duration in milliseconds*/," +
                        " realStartTime BIGINT /*Time when session started in milliseconds" +
                        " since 0h 1 Jan 1970*/, PRIMARY KEY (id))");
    }
    catch(Exception e) {
      try {
        // The probe's result is not used; only its success matters.
        tableMySQL.executeQuery(connection,
                                "SELECT COUNT(*) FROM " + quoteIdentifier(DBtableName));
      }
      catch(Exception ee) {
        System.out.println(e);
        tableMySQL.close(connection);
        System.err.println("Error: This session will not be started.");
        System.err.println();
        return false;
      }
    }
    // A locally generated SID is stored as a placeholder key. The real SID is known only after
    // Request-Session, and the UPDATE below finds the row by this placeholder.
    String hexEncodedSID = owampHexEncode(generateSid());
    String typeDescriptor = "";
    double totalTimeToWaitSlot = 0;
    double totalTimeToWait = 0;
    try {
      Calendar startTime = Calendar.getInstance();
      // The start time is split into calendar fields for the separate date and time columns.
      startTime.setTimeInMillis((long)arrayOfdataRS[0].startTime.timeInMillisecondsSince1970());
      // Total sending time is the sum of numberOfPackets - 1 gaps, cycling through the slots. For
      // example, slots of 1000, 2000 and 500 ms with 5 packets give 1000+2000+500+1000 = 4500 ms.
      for(int i = 0, countSlots = 0; i < arrayOfdataRS[0].numberOfPackets-1; i++) {
        totalTimeToWaitSlot += arrayOfdataSSD[0][countSlots].slotParameter.timeInMillisecondsSince1900();
        if(countSlots == arrayOfdataSSD[0].length - 1) {
          countSlots = -1;
        }
        countSlots++;
      }
      // Adding the timeout gives the total wait stored with the row. With the example above and a
      // 10 s timeout that is 14500 ms.
      totalTimeToWait = totalTimeToWaitSlot +arrayOfdataRS[0].timeout.timeInMillisecondsSince1900();
      // Each descriptor byte is written as an unsigned decimal with no separator, so bytes 0, 1, 1
      // and 44 become "01144". Four bytes fit the VARCHAR(12) column.
      for(int i = 0; i < arrayOfdataRS[0].typeP_Descriptor.length; i++) {
        typeDescriptor += (0xff & arrayOfdataRS[0].typeP_Descriptor[i]) + "";
      }
      // Ports and realStartTime are left out here because they are only known after
      // Request-Session.
      executeParameterizedUpdate(connection,
                               "INSERT INTO " + quoteIdentifier(DBtableName) +
                               " (userid, mbzIPVN, confSender, confReceiver," +
                               " numberOfScheduleSlots, numberOfPackets, " +
                               "senderAddress, receiverAddress, SID, paddingLength" +
                               ", startHour /*start Hour*/, startMinute /*start Minute*/," +
                               " startSecond /*start Second*/, startDate /*start Date*/," +
                               " startMonth /*start Month*/, startYear /*start Year*/," +
                               " timeOut, typeP_Descriptor, slotType, slotParameter," +
                               " totalTimeToWait) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                               " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                               new String[] {userID,
                               String.valueOf(arrayOfdataRS[0].mbz_iPVN),
                               String.valueOf(arrayOfdataRS[0].confSender),
                               String.valueOf(arrayOfdataRS[0].confReceiver),
                               String.valueOf(arrayOfdataRS[0].numberOfScheduleSlots),
                               String.valueOf(arrayOfdataRS[0].numberOfPackets),
                               senderAddress,
                               receiverAddress,
                               hexEncodedSID,
                               String.valueOf(arrayOfdataRS[0].paddingLenght),
                               String.valueOf(startTime.get(Calendar.HOUR_OF_DAY)),
                               String.valueOf(startTime.get(Calendar.MINUTE)),
                               String.valueOf(startTime.get(Calendar.SECOND)),
                               String.valueOf(startTime.get(Calendar.DATE)),
                               String.valueOf(startTime.get(Calendar.MONTH)+1),
                               String.valueOf(startTime.get(Calendar.YEAR)),
                               String.valueOf(arrayOfdataRS[0].timeout.timeInMillisecondsSince1900()/1000.0),
                               typeDescriptor,
                               String.valueOf(arrayOfdataSSD[0][0].slotType),
                               String.valueOf(slotParameter),
                               String.valueOf(totalTimeToWait)});
    }
    catch(Exception e) {
      tableMySQL.close(connection);
      System.out.println(e);
      System.err.println("Error: This session will not be started.");
      System.err.println();
      return false;
    }
    tableMySQL.close(connection);
    // Connection begins two minutes plus one timeout before the start. For example, a 12:00:00
    // start with a 10 s timeout connects from 11:57:50; if that moment has passed, it connects at
    // once.
    long timeToStart = (long)arrayOfdataRS[0].startTime.timeInMillisecondsSince1970() - (long)arrayOfdataRS[0].timeout.timeInMillisecondsSince1900() - 120000L;
    if(timeToStart > (long)hiResTimer.milliTime()) {
      try {
        sleep(timeToStart - (long)hiResTimer.milliTime());
      }
      catch(Exception ex) {}
    }
    // The connection attempt is given 240000 ms, as in the menu's Connection-Setup.
    socketToServer = connectionSetupRequest(mode, serverAddress,
                                            serverTCPportNumber,
                                            240000);
    if(socketToServer == null) {
      System.err.println("Error: The Server specified doesn't exist.\n");
      System.err.println("Error: Error in processing Connection Setup.");
      System.err.println();
      return false;
    }
    // once = false, so a Server refusal only closes this Sender's socket.
    if(!requestSession(false)) {
      System.err.println("Error: Error in processing Request Session.");
      System.err.println();
      return false;
    }
    // The database is reopened, since the earlier connection was closed before the wait.
    try {
      tableMySQL = new MySQLcom(DBserver, dataBase, DBusername, DBpassword);
      connection = tableMySQL.getConnection();
    }
    catch(Exception e) {
      System.out.println(e);
      System.err.println("Error: All sessions will be finished.");
      System.err.println();
      StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender, numRS,
                                   true);
      return false;
    }
    long realStartTime = 0;
    try {
      // If the start time has already passed, the current time is recorded as the real start;
      // otherwise the planned start is.
      if(arrayOfdataRS[0].startTime.timeInMillisecondsSince1970() < (long)hiResTimer.milliTime()) {
        realStartTime = (long)hiResTimer.milliTime();
      }
      else {
        realStartTime = (long)arrayOfdataRS[0].startTime.timeInMillisecondsSince1970();
      }
      // The placeholder row is updated with the ports and SID chosen during Request-Session and
      // with the real start time.
      tableMySQL.executeUpdate(connection,
                               "UPDATE " + quoteIdentifier(DBtableName) +
                               " SET senderPort = " +
                               arrayOfdataRS[0].senderPort + ", receiverPort = " +
                               arrayOfdataRS[0].receiverPort + ", SID = '" +
                               owampHexEncode(arrayOfdataRS[0].sid) + "', realStartTime = " +
                               realStartTime + " WHERE SID = '" + hexEncodedSID + "'");
    }
    catch(Exception e) {
      tableMySQL.close(connection);
      System.out.println(e);
      System.err.println("Error: All sessions will be finished.");
      System.err.println();
      StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender, numRS,
                                   true);
      return false;
    }
    tableMySQL.close(connection);
    // Setting option to -1 makes startingTestSessions skip its own fetch, because the database
    // fetch follows.
    option = -1; //Does not try to pass to fetch session
    if(!startingTestSessions(false)) {
      System.err.println("Error: Error in processing Starting Test Session.");
      System.err.println();
      tableMySQL.close(connection);
      closeSocket(socketToServer);
      return false;
    }
    // A new fetch client reuses the open Server socket and writes the fetched results to the
    // database under the session's SID.
    OWAMP_FetchClient owampFetchClient = new OWAMP_FetchClient(serverAddress,
        serverTCPportNumber,
        socketToServer,
        systemInReader,
        hiResTimer);
    if(!owampFetchClient.processFetchSessionToDataBase(DBserver, dataBase,
        DBusername, DBpassword,
        owampHexEncode(
        arrayOfdataRS[0].sid),
        arrayOfdataRS[0].numberOfPackets, slotParameter, realStartTime, totalTimeToWait)) {
      System.err.println("Error: Error processing Fetch Session.");
      System.err.println();
      closeSocket(socketToServer);
      return false;
    }
    closeSocket(socketToServer);
    return true;
  }

  /**
   * Unattended confidence-interval series: it logs the configuration once, then runs
   * numberOfSetOfTests sets of numberOfTests sessions each, one after another. Every session is
   * requested, started, waited for and fetched into the database, and its own row is logged. Both
   * time spacings arrive in milliseconds.
   */
  public boolean processCIsession(String userID,
                                      String DBserver,
                                      String dataBase,
                                      String DBusername,
                                      String DBpassword,
                                      String CIpreDBtableName,
                                      String DBtableName,
                                      String senderAddress,
                                      String receiverAddress,
                                      int timeBetweenSetOfTests,
                                      int timeBetweenTests,
                                      int numberOfSetOfTests,
                                      int numberOfTests,
                                      double slotParameter,
                                      String type,
                                      String value) {
    // Like processSingleSession, it will not run over an existing Server connection.
    if(isSocketConnected(this.socketToServer)) {
      System.err.println(
          "Error: The client is already connected to this server. You can not process this operation again.");
      System.err.println();
      return false;
    }
    Connection connection = null;
    MySQLcom tableMySQL = null;
    try {
      tableMySQL = new MySQLcom(DBserver, dataBase, DBusername, DBpassword);
      connection = tableMySQL.getConnection();
    }
    catch(Exception e) {
      System.out.println(e);
      System.err.println("Error: This session will not be started.");
      System.err.println();
      // Unlike the single-session path, database set-up failures here end the process.
      System.exit(1);
    }
    try {
      // The configuration table is created on first use; an existing, reachable table is accepted.
      tableMySQL.
          executeUpdate(connection,
                        "CREATE TABLE " + quoteIdentifier(CIpreDBtableName) +
                        " (id INT NOT NULL AUTO_INCREMENT, userid" +
                        " VARCHAR(39), mbzIPVN VARCHAR(1) /* IPVN */, confSender" +
                        " TINYINT(1), confReceiver TINYINT(1), numberOfScheduleSlots INT, numberOfPackets" +
                        " INT, senderPort INT, receiverPort INT, senderAddress VARCHAR(47)," +
                        " receiverAddress VARCHAR(41), paddingLength INT," +
                        " startHour INT(2) /*start Hour*/, startMinute INT(2) /*start Minute*/," +
                        " startSecond INT(2) /*start Second*/, startDate INT(2) /*start Date*/," +
                        " startMonth INT(2) /*start Month*/, startYear INT(4) /*start Year*/," +
                        " timeOut DOUBLE /*Timeout in seconds*/, typePDescriptor_Type VARCHAR(4)," +
                        " typePDescriptor_Value VARCHAR(4), slotType INT(1), slotParameter DOUBLE /*Slot parameter in seconds*/," +
                        " timeBetweenSetOfTests DOUBLE, timeBetweenTests DOUBLE, numIntervals INT," +
                        " numOfTestsInInterval INT, PRIMARY KEY (id))");
    }
    catch(Exception e) {
      try {
        tableMySQL.executeQuery(connection,
                                "SELECT COUNT(*) FROM " +
                                    quoteIdentifier(CIpreDBtableName));
      }
      catch(Exception ee) {
        System.out.println(e);
        tableMySQL.close(connection);
        System.err.println("Error: This session will not be started.");
        System.err.println();
        System.exit(1);
      }
    }
    try {
      // The per-test table holds only SID, ports, real start time and total wait time for each
      // session.
      tableMySQL.
          executeUpdate(connection,
                        "CREATE TABLE " + quoteIdentifier(DBtableName) +
                        " (id INT NOT NULL AUTO_INCREMENT, SID VARCHAR(32) NOT NULL," +
                        " senderPort INT, receiverPort INT, totalTimeToWait DOUBLE /*Total test" +
                        " duration in milliseconds*/, realStartTime BIGINT /*Time when session" +
                        " started in milliseconds since 0h 1 Jan 1970*/, PRIMARY KEY (id))");
    }
    catch(Exception e) {
      try {
        tableMySQL.executeQuery(connection,
                                "SELECT COUNT(*) FROM " + quoteIdentifier(DBtableName));
      }
      catch(Exception ee) {
        System.out.println(e);
        tableMySQL.close(connection);
        System.err.println("Error: This session will not be started.");
        System.err.println();
        System.exit(1);
      }
    }
    Calendar startTime = Calendar.getInstance();
    // Calendar fields of the first start, used for the configuration row and as the base of the
    // schedule.
    startTime.setTimeInMillis((long)arrayOfdataRS[0].startTime.timeInMillisecondsSince1970());
    try {
      // The spacings are stored in friendlier units: the set spacing in minutes and the test
      // spacing in seconds. For example, 3600000 ms is stored as 60.0.
      executeParameterizedUpdate(connection,
                               "INSERT INTO " + quoteIdentifier(CIpreDBtableName) +
                               " (userid, mbzIPVN, confSender, confReceiver," +
                               " numberOfScheduleSlots, numberOfPackets, " +
                               "senderPort, receiverPort, senderAddress, " +
                               "receiverAddress, paddingLength" +
                               ", startHour /*start Hour*/, startMinute /*start Minute*/," +
                               " startSecond /*start Second*/, startDate /*start Date*/," +
                               " startMonth /*start Month*/, startYear /*start Year*/," +
                               " timeOut, typePDescriptor_Type, typePDescriptor_Value," +
                               " slotType, slotParameter, timeBetweenSetOfTests," +
                               " timeBetweenTests, numIntervals, numOfTestsInInterval" +
                               ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                               " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                               new String[] {userID,
                               String.valueOf(arrayOfdataRS[0].mbz_iPVN),
                               String.valueOf(arrayOfdataRS[0].confSender),
                               String.valueOf(arrayOfdataRS[0].confReceiver),
                               String.valueOf(arrayOfdataRS[0].numberOfScheduleSlots),
                               String.valueOf(arrayOfdataRS[0].numberOfPackets),
                               String.valueOf(arrayOfdataRS[0].senderPort),
                               String.valueOf(arrayOfdataRS[0].receiverPort),
                               senderAddress,
                               receiverAddress,
                               String.valueOf(arrayOfdataRS[0].paddingLenght),
                               String.valueOf(startTime.get(Calendar.HOUR_OF_DAY)),
                               String.valueOf(startTime.get(Calendar.MINUTE)),
                               String.valueOf(startTime.get(Calendar.SECOND)),
                               String.valueOf(startTime.get(Calendar.DATE)),
                               String.valueOf(startTime.get(Calendar.MONTH)+1),
                               String.valueOf(startTime.get(Calendar.YEAR)),
                               String.valueOf(arrayOfdataRS[0].timeout.timeInMillisecondsSince1900()/1000.0),
                               type,
                               value,
                               String.valueOf(arrayOfdataSSD[0][0].slotType),
                               String.valueOf(slotParameter),
                               String.valueOf(timeBetweenSetOfTests/1000.0/60),
                               String.valueOf(timeBetweenTests/1000.0),
                               String.valueOf(numberOfSetOfTests),
                               String.valueOf(numberOfTests)});
    }
    catch(Exception e) {
      tableMySQL.close(connection);
      System.out.println(e);
      System.err.println("Error: This session will not be started.");
      System.err.println();
      return false;
    }
    tableMySQL.close(connection);
    // The configured ports are kept because requestSession may overwrite them with the ports that
    // were actually chosen, and each session must start from the configured values.
    int senderPort = arrayOfdataRS[0].senderPort;
    int receiverPort = arrayOfdataRS[0].receiverPort;
    double totalTimeToWaitSlot = 0;
    // Same cyclic sum of numberOfPackets - 1 gaps as in processSingleSession; it is recomputed
    // below whenever random slots are redrawn.
    for(int i = 0, countSlots = 0; i < arrayOfdataRS[0].numberOfPackets-1; i++) {
      totalTimeToWaitSlot += arrayOfdataSSD[0][countSlots].slotParameter.timeInMillisecondsSince1900();
      if(countSlots == arrayOfdataSSD[0].length - 1) {
        countSlots = -1;
      }
      countSlots++;
    }
    double totalTimeToWait = totalTimeToWaitSlot + arrayOfdataRS[0].timeout.timeInMillisecondsSince1900();
    double total = 0;
    long timeToStart = 0;
    long startSetOfTests = 0;
    long realStart = 0;
    // Schedule origin: set j starts at firstStart + j × timeBetweenSetOfTests, and test i of that
    // set is a further i × timeBetweenTests later.
    long firstStart = startTime.getTimeInMillis();
    for(int j = 0; j < numberOfSetOfTests; j++) {
      // The cast to long makes the product 64-bit, so many hourly sets do not overflow int
      // milliseconds.
      startSetOfTests = firstStart + (long)j * timeBetweenSetOfTests;
      for(int i = 0; i < numberOfTests; i++) {
        // Ports are reset to the configured values before every session.
        arrayOfdataRS[0].senderPort = senderPort;
        arrayOfdataRS[0].receiverPort = receiverPort;
        arrayOfdataRS[0].startTime = new Timestamp(startSetOfTests+i*timeBetweenTests,(short)1);
        // numRS returns to 0 so each session reuses slot 0. The seed counter and record count are
        // reset as well, because the arrays requestSession grew still hold entry 0.
        numRS = 0;
        seed = 0;
        numSDR = 0;
        // Exponential slots are redrawn for every session except the one at firstStart, so
        // successive sessions do not repeat the same intervals. Fixed slots keep their values and
        // the earlier total.
        if(arrayOfdataSSD[0][0].slotType == 0 && (startSetOfTests+i*timeBetweenTests) != firstStart) {
          // Reset arrayOfdataSSD[0] to generate new random value for slotParameter. Prevent same values on different sessions.
          for(int j1 = 0; j1 < arrayOfdataRS[0].numberOfScheduleSlots; j1++) {
            arrayOfdataSSD[0][j1].slotParameter = generateSlotParameter(slotParameter);
          }
          total = 0;
          for(int k = 0, countSlots = 0; k < arrayOfdataRS[0].numberOfPackets-1; k++) {
            total += arrayOfdataSSD[0][countSlots].slotParameter.timeInMillisecondsSince1900();
            if(countSlots == arrayOfdataSSD[0].length - 1) {
              countSlots = -1;
            }
            countSlots++;
          }
          totalTimeToWait = total +arrayOfdataRS[0].timeout.timeInMillisecondsSince1900();
        }
        // As in processSingleSession, each connection begins two minutes plus one timeout before
        // its start.
        timeToStart = (long)arrayOfdataRS[0].startTime.timeInMillisecondsSince1970() - (long)arrayOfdataRS[0].timeout.timeInMillisecondsSince1900() - 120000L;
        if(timeToStart > (long)hiResTimer.milliTime()) {
          try {
            sleep(timeToStart - (long)hiResTimer.milliTime());
          }
          catch(Exception ee) {}
        }
        // Each session opens a fresh Server connection, closed again after its fetch.
        socketToServer = connectionSetupRequest(mode, serverAddress,
                                                serverTCPportNumber,
                                                240000);
        if(socketToServer == null) {
          System.err.println("Error: The Server specified doesn't exist.\n");
          System.err.println("Error: Error in processing Connection Setup.");
          System.err.println();
          return false;
        }
        if(!requestSession(false)) {
          System.err.println("Error: Error in processing Request Session.");
          System.err.println();
          return false;
        }
        // The real start is the later of the planned start and the moment the request succeeded.
        if(arrayOfdataRS[0].startTime.timeInMillisecondsSince1970() < (long)hiResTimer.milliTime()) {
          realStart = (long)hiResTimer.milliTime();
        }
        else {
          realStart = (long)arrayOfdataRS[0].startTime.timeInMillisecondsSince1970();
        }
        try {
          // The same MySQLcom object hands out a new connection for each per-test row.
          connection = tableMySQL.getConnection();
        }
        catch(Exception e) {
          System.out.println(e);
          System.err.println("Error: All sessions will be finished.");
          System.err.println();
          StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender, numRS, true);
          return false;
        }
        try {
          // One row per session, keyed by the SID returned during Request-Session.
          executeParameterizedUpdate(connection,
                                   "INSERT INTO " + quoteIdentifier(DBtableName) +
                                   " (sid, senderPort, receiverPort" +
                                   ", realStartTime, totalTimeToWait) values (?, ?, ?, ?, ?)",
                                   new String[] {
                                   owampHexEncode(arrayOfdataRS[0].sid),
                                   String.valueOf(arrayOfdataRS[0].senderPort),
                                   String.valueOf(arrayOfdataRS[0].receiverPort),
                                   String.valueOf(realStart),
                                   String.valueOf(totalTimeToWait)});
        }
        catch(Exception e) {
          tableMySQL.close(connection);
          System.out.println(e);
          System.err.println("Error: All sessions will be finished.");
          System.err.println();
          StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender, numRS, true);
          return false;
        }
        tableMySQL.close(connection);
        option = -1; //Does not try to pass to fetch session
        // option is -1, so startingTestSessions does not fetch; the database fetch follows.
        if(!startingTestSessions(false)) {
          System.err.println("Error: Error in processing Starting Test Session.");
          System.err.println();
          tableMySQL.close(connection);
          closeSocket(socketToServer);
          return false;
        }
        // The fetch uses this session's SID, packet count, real start and total wait.
        OWAMP_FetchClient owampFetchClient = new OWAMP_FetchClient(serverAddress,
            serverTCPportNumber,
            socketToServer,
            systemInReader,
            hiResTimer);
        if(!owampFetchClient.processFetchSessionToDataBase(DBserver, dataBase,
            DBusername, DBpassword,
            owampHexEncode(arrayOfdataRS[0].sid),
            arrayOfdataRS[0].numberOfPackets,
            slotParameter,
            realStart, totalTimeToWait)) {
          System.err.println("Error: Error processing Fetch Session.");
          System.err.println();
          closeSocket(socketToServer);
          return false;
        }
        // Closing the socket lets the next iteration connect again.
        closeSocket(socketToServer);
      }
    }
    return true;
  }

  /**
   * Three entry forms: 27 or 29 arguments run one logged session, 32 or 34 run a logged
   * confidence-interval series, and anything else starts the interactive menu. The two larger
   * counts in each pair add an NTP server and its update interval.
   */
  public static void main(String[] args) {
    BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
    // Argument layout: 0 user id, 1 Server address, 2–10 request fields, 11–16 year, month
    // (1-based), date, hour, minute and second, 17 timeout in seconds, 18–19 Type-P type and
    // value, 20–21 slot type and parameter, 22–26 database server, database, user, password and
    // table, then 27–28 NTP server and interval.
    if(args.length == 27 || args.length == 29) { // Single test session.
      try {
        int year;
        if( (year = Integer.parseInt(args[11].trim())) < 1970 ||
           year > 2036) {
          System.err.println("Error: The value of year read is not valid.");
          System.err.println();
          System.exit(1);
        }
        int month;
        // The month is read 1-based and stored 0-based for Calendar, as in readConfigFile.
        if( (month = Integer.parseInt(args[12].trim()) - 1) < 0 ||
           month > 11) {
          System.err.println("Error: The value of month read is not valid.");
          System.err.println();
          System.exit(1);
        }
        int date;
        if( (date = Integer.parseInt(args[13].trim())) < 1 || date > 31) {
          System.err.println("Error: The value of date read is not valid.");
          System.err.println();
          System.exit(1);
        }
        int hour;
        if( (hour = Integer.parseInt(args[14].trim())) < 0 || hour > 23) {
          System.err.println("Error: The value of hour read is not valid.");
          System.err.println();
          System.exit(1);
        }
        int minute;
        if( (minute = Integer.parseInt(args[15].trim())) < 0 || minute > 59) {
          System.err.println("Error: The value of minute read is not valid.");
          System.err.println();
          System.exit(1);
        }
        int second;
        if( (second = Integer.parseInt(args[16].trim())) < 0 || second > 59) {
          System.err.println("Error: The value of second read is not valid.");
          System.err.println();
          System.exit(1);
        }
        // The start time is built in local time, with milliseconds cleared.
        Calendar calendario = Calendar.getInstance();
        calendario.set(year, month, date, hour, minute, second);
        calendario.set(Calendar.MILLISECOND, 0);
        double time = 0;
        // A negative timeout exits before any connection is made.
        if( (time = new Double(args[17]).doubleValue()) < 0) {
          System.err.println("Error: The value of timeOut read is not valid.");
          System.exit(1);
        }
        String serverNTP = null;
        int timeInterval = -1;
        // With 29 arguments the last two give the NTP server and its update interval; a loopback
        // or unresolvable NTP address ends the process.
        if(args.length == 29) { // When using NTP server as reference of time.
          serverNTP = args[27].trim();
          try {
            if(InetAddress.getByName(serverNTP).isLoopbackAddress()) {
              System.err.println(
                  "Error: The NTP server\'s address read is not a valid address (" +
                  InetAddress.getByName(serverNTP) + ").");
              System.exit(1);
            }
          }
          catch(Exception e) {
            System.err.println(
                "Error: The NTP server\'s address read is not a valid address (" +
                serverNTP + ").");
            System.err.println();
            System.exit(1);
          }
          timeInterval = Integer.parseInt(args[28].trim());
          if(timeInterval < 0) {
            System.err.println(
                "Error: The value of updateInterval can not be a negative number (" +
                timeInterval + ").");
            System.err.println();
            System.exit(1);
          }
        }
        HiResTimer hiResTimer = null;
        // timeInterval keeps its -1 default only when no NTP arguments were given, so the
        // single-argument HiResTimer constructor is used then, with a null server.
        if(timeInterval == -1) { // Use local time as reference.
          hiResTimer = new HiResTimer(serverNTP);
        }
        else {
          hiResTimer = new HiResTimer(serverNTP, timeInterval);
        }
        // Same past-start rule as requestSession, with the timeout turned to milliseconds: 2.5 s
        // becomes 2500 ms.
        if(calendario.getTimeInMillis() + Math.round(time * 1000) <
           hiResTimer.milliTime()) {
          System.err.println(
              "Error: The startTime is in the past, and separated from the present by more than Timeout.");
          System.err.println();
          System.exit(1);
        }
        // The constructor re-validates every request field and exits on any bad value.
        OWAMP_ControlClient owampControlClient = new OWAMP_ControlClient(
            args[1], //args[0] = userid
            args[2], //confSender
            args[3], //confReceiver
            args[4], //numberOfScheduleSlots
            args[5], //numberOfPackets
            args[6], //senderPort
            args[7], //receiverPort
            args[8], //senderAddress
            args[9], //receiverAddress
            args[10], //paddingLength
            calendario.getTimeInMillis(),
            args[17], //time out
            args[18], //typeP_Descriptor type
            args[19], //typeP_Descriptor value
            args[20], //slotType
            args[21], //slotParameter
            input,
            hiResTimer);
        // The slot parameter is parsed again here only for logging, since the constructor's copy
        // is already wrapped as a Timestamp.
        double slotParameter = new Double(args[21]).doubleValue();
        if(slotParameter < 0) {
          System.err.println(
              "Error: The value of slot parameter read is not valid.");
          System.exit(1);
        }
        // The sender and receiver addresses are logged as typed, including any port suffix.
        if( !(owampControlClient.
              processSingleSession(args[0], args[22], args[23], args[24],
                                   args[25], args[26], args[8], args[9], slotParameter))) {
          System.err.println("Error: Error processing session.");
          System.exit(1);
        }
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        System.err.println("Error: One argument value read is not valid.");
        System.err.println("Error: Error processing session.");
        System.exit(1);
      }
      System.exit(0);
    }
    // Same layout as the single-session form up to index 26, then 26 is the configuration table,
    // 27 the per-test table, 28 minutes between sets, 29 seconds between tests, 30 number of sets
    // and 31 tests per set. Indexes 32–33 hold the optional NTP pair.
    if(args.length == 32 || args.length == 34) { // Confidence Interval session when saving data to DB.
      try {
        int year;
        if( (year = Integer.parseInt(args[11].trim())) < 1970 ||
           year > 2036) {
          System.err.println("Error: The value of year read is not valid.");
          System.err.println();
          System.exit(1);
        }
        int month;
        if( (month = Integer.parseInt(args[12].trim()) - 1) < 0 ||
           month > 11) {
          System.err.println("Error: The value of month read is not valid.");
          System.err.println();
          System.exit(1);
        }
        int date;
        if( (date = Integer.parseInt(args[13].trim())) < 1 || date > 31) {
          System.err.println("Error: The value of date read is not valid.");
          System.err.println();
          System.exit(1);
        }
        int hour;
        if( (hour = Integer.parseInt(args[14].trim())) < 0 || hour > 23) {
          System.err.println("Error: The value of hour read is not valid.");
          System.err.println();
          System.exit(1);
        }
        int minute;
        if( (minute = Integer.parseInt(args[15].trim())) < 0 || minute > 59) {
          System.err.println("Error: The value of minute read is not valid.");
          System.err.println();
          System.exit(1);
        }
        int second;
        if( (second = Integer.parseInt(args[16].trim())) < 0 || second > 59) {
          System.err.println("Error: The value of second read is not valid.");
          System.err.println();
          System.exit(1);
        }
        Calendar calendario = Calendar.getInstance();
        calendario.set(year, month, date, hour, minute, second);
        calendario.set(Calendar.MILLISECOND, 0);
        double time = 0;
        if( (time = new Double(args[17]).doubleValue()) < 0) {
          System.err.println("Error: The value of timeOut read is not valid.");
          System.exit(1);
        }
        String serverNTP = null;
        int timeInterval = -1;
        // With 34 arguments the NTP server and interval sit at indexes 32 and 33.
        if(args.length == 34) { // When using NTP server as reference of time.
          serverNTP = args[32].trim();
          try {
            if(InetAddress.getByName(serverNTP).isLoopbackAddress()) {
              System.err.println(
                  "Error: The NTP server\'s address read is not a valid address (" +
                  InetAddress.getByName(serverNTP) + ").");
              System.exit(1);
            }
          }
          catch(Exception e) {
            System.err.println(
                "Error: The NTP server\'s address read is not a valid address (" +
                serverNTP + ").");
            System.err.println();
            System.exit(1);
          }
          timeInterval = Integer.parseInt(args[33].trim());
          if(timeInterval < 0) {
            System.err.println(
                "Error: The value of updateInterval can not be a negative number (" +
                timeInterval + ").");
            System.err.println();
            System.exit(1);
          }
        }
        HiResTimer hiResTimer = null;
        if(timeInterval == -1) { // Use local time as reference.
          hiResTimer = new HiResTimer(serverNTP);
        }
        else {
          hiResTimer = new HiResTimer(serverNTP, timeInterval);
        }
        if(calendario.getTimeInMillis() + Math.round(time * 1000) <
           hiResTimer.milliTime()) {
          System.err.println(
              "Error: The startTime is in the past, and separated from the present by more than Timeout.");
          System.err.println();
          System.exit(1);
        }
        OWAMP_ControlClient owampControlClient = new OWAMP_ControlClient(
            args[1], //args[0] = userid
            args[2], //confSender
            args[3], //confReceiver
            args[4], //numberOfScheduleSlots
            args[5], //numberOfPackets
            args[6], //senderPort
            args[7], //receiverPort
            args[8], //senderAddress
            args[9], //receiverAddress
            args[10], //paddingLength
            calendario.getTimeInMillis(),
            args[17], //time out
            args[18], //typeP_Descriptor type
            args[19], //typeP_Descriptor value
            args[20], //slotType
            args[21], //slotParameter
            input,
            hiResTimer);
        double slotParameter = new Double(args[21]).doubleValue();
        if(slotParameter < 0) {
          System.err.println(
              "Error: The value of slot parameter read is not valid.");
          System.exit(1);
        }
        // Set spacing is converted from minutes to milliseconds and test spacing from seconds to
        // milliseconds. For example, 1.5 minutes gives 90000 and 30 seconds gives 30000.
        if( !owampControlClient.processCIsession(args[0], args[22], args[23], args[24],
                                   args[25], args[26], args[27], args[8],
                                   args[9], (int)(new Double(args[28].trim()).doubleValue()*60*1000),
                                   (int)(new Double(args[29].trim()).doubleValue()*1000),
                                   Integer.parseInt(args[30].trim()),
                                   Integer.parseInt(args[31].trim()), slotParameter, args[18], args[19])) {
          System.err.println("Error: Error processing the Confidence Interval session.");
          System.exit(1);
        }
      }
      catch(NumberFormatException e) {
        System.err.println(e);
        System.err.println("Error: One argument value read is not valid.");
        System.err.println("Error: Error processing session.");
        System.exit(1);
      }
      System.exit(0);
    }
    // Interactive path: ask for the Server and optional NTP settings, build the client, then loop
    // over the menu.
    String s = "";
    boolean error = false;
    InetAddress serverAddress = null;
    String serverAddressStr = null;
    String addressRead = null;
    int serverPort = DEFAULT_SEVER_PORT;
    // The prompt repeats until the address parses and resolves, using the same bracket and port
    // rules as the constructors.
    do { //Reading IP to start connection with.
      error = false;
      System.out.print("Introduce the address of the Server: ");
      try {
        serverAddressStr = input.readLine().trim();
      }
      catch(IOException ex) {
        System.err.println(ex);
        error = true;
        System.err.println("Error: You must introduce a valid IP address.");
      }
      if(!error) {
        addressRead = serverAddressStr;
        serverPort = DEFAULT_SEVER_PORT;
        byte IPv = 4;
        try {
          // Brackets mark IPv6, and "]:" introduces a port.
          if(serverAddressStr.indexOf("[") != -1) {
            IPv = 6;
            if(serverAddressStr.indexOf("]:") != -1) {
              serverPort = Integer.parseInt(serverAddressStr.
                  substring(serverAddressStr.indexOf("]:") + 2));
            }
            serverAddressStr = serverAddressStr.substring(serverAddressStr.
                indexOf("[") + 1, serverAddressStr.indexOf("]"));
          }
          else if(serverAddressStr.indexOf(":") != -1) {
            serverPort = Integer.parseInt(serverAddressStr.substring(
                serverAddressStr.indexOf(":") + 1));
            serverAddressStr = serverAddressStr.
                substring(0, serverAddressStr.indexOf(":"));
          }
          // An out-of-range port is thrown to the catch-all below so the format help is printed.
          if(serverPort < 0 || serverPort >= 65536) {
            System.err.println(
                "Error: Sender TCP port number out of range (" + serverPort + ").");
            System.err.println();
            throw new Exception();
          }
          // The first resolved address of the requested family is used.
          InetAddress[] adr = InetAddress.getAllByName(serverAddressStr);
          for(int i = 0; i < adr.length; i++) {
            if(IPv == 6 && adr[i].getAddress().length == 16) {
              serverAddress = adr[i];
              break;
            }
            else if(IPv == 4 && adr[i].getAddress().length == 4) {
              serverAddress = adr[i];
              break;
            }
            else if(i == adr.length - 1) {
              System.err.println("Error: There isn't a valid IPv" + (IPv == 6?"6":"4") + " address for the server address introduced (" + serverAddressStr + ").");
              System.err.println();
              error = true;
            }
          }
        }
        catch(NumberFormatException e) {
          System.err.println(
              "Error: The the server address read is not a valid address (" +
              addressRead + ").");
          System.err.println("The server address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) \nthe server address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
          System.err.println();
          error = true;
        }
        catch(Exception e) {
          System.err.println(
              "Error: The the server address read is not a valid address (" +
              addressRead + ").");
          System.err.println("The server address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) \nthe server address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
          System.err.println();
          error = true;
        }
      }
    }
    while(error);
    System.out.println();
    String serverNTP = null;
    int timeInterval = -1;
    try {
      // Only "yes" or "y", in any case, turns on NTP; anything else keeps the local clock.
      System.out.print("Do you want to get the time reference directly from a NTP server? (Default NO) ");
      s = input.readLine().trim();
      if(s.compareToIgnoreCase("yes") == 0 ||
         s.compareToIgnoreCase("y") == 0) {
        do { // Reading IP address of the NTP server.
          System.out.print("Introduce the address of the NTP server: ");
          serverNTP = input.readLine().trim();
          error = false;
          try {
            if(InetAddress.getByName(serverNTP).isLoopbackAddress()) {
              error = true;
              System.err.println(
                  "Error: The NTP server\'s address read is not a valid address (" +
                  InetAddress.getByName(serverNTP) + ").\n");
            }
          }
          catch(Exception e) {
            error = true;
            System.err.println(
                "Error: The NTP server\'s address read is not a valid address (" +
                serverNTP + ").");
            System.err.println();
          }
        }
        while(error);
      }
      System.out.println();
      // The update interval is asked for even without NTP. An empty line gives 2 minutes and
      // negative values repeat the prompt.
      do { // Reading the the interval time between two correspondent updates to
           // the time reference if using NTP.
        System.out.print(
            "Introduce the value (in minutes) to be used for the interval time between two consecutives updates to the time reference (Default 2): ");
        try {
          error = false;
          s = input.readLine().trim();
          // Unparsable text other than an empty line repeats the prompt.
          timeInterval = Integer.parseInt(s);
        }
        catch(NumberFormatException e) {
          if(s.length() == 0) {
            timeInterval = 2;
          }
          else {
            error = true;
            System.err.println("Error: " + e + ".");
            System.err.println(
                "Error: The value of the interval time between two consecutives updates to the time reference read is not a valid.");
            System.err.println();
          }
        }
        if(timeInterval < 0 && !error) {
          error = true;
          System.err.println(
              "Error: The value of updateInterval can not be a negative number (" +
              timeInterval + ").");
          System.err.println();
        }
      }
      while(error);
      System.out.println();
    }
    catch(IOException ex1) {
      System.err.println("Error: " + ex1 + ".");
      System.exit(1);
    }
    HiResTimer hiResTimer = null;
    // The two-argument timer is used here even when serverNTP is null.
    hiResTimer = new HiResTimer(serverNTP, timeInterval);
    OWAMP_ControlClient owampControlClient = new OWAMP_ControlClient(
        serverAddress, serverPort, input, hiResTimer);
    // Same mode value as in the unattended constructor.
    int mode = 1;
    // Keyboard template reused for every keyboard request; each entry is copied into a new
    // RequestSessionToBeSend before being stored.
    RequestSession dataRS = new RequestSession(); //Requires more data to fill
    //it.
    ScheduleSlotDescriptions[] dSSD = null;
    int numberOfIntervals = 0;
    int tcpPort = 0;
    int n_descriptor = 0;
    int value = 0;
    int testSpacingSeconds = 0;
    int intervalTime = 0;
    long currentTime = 0;
    long firstStart = 0;
    // The menu loop has no exit condition of its own; the process ends through option 6 in
    // showMenu or a System.exit elsewhere.
    do {
      owampControlClient.showMenu();
      // showMenu already exits on option 6, so this check is only a second guard.
      if(owampControlClient.option == 6) {
        System.exit(1);
      }
      switch (owampControlClient.option) {
        case 0: { //Connection-Setup
          // A second Connection-Setup on a live connection is refused.
          if(owampControlClient.isSocketConnected(owampControlClient.
              socketToServer)) {
            System.err.println(
                "Error: The client is already connected to this server. You can not process this operation again.");
            break;
          }
          owampControlClient.socketToServer =
              owampControlClient.connectionSetupRequest(mode, serverAddress,
              serverPort,
              240000);
          if(owampControlClient.socketToServer == null) {
            System.err.println("Error: The Server specified doesn't exist.\n");
            System.err.println("Error: Error in processing Connection Setup.");
            System.exit(1);
          }
          // A new connection starts a fresh request list: numRS returns to 0 and all parallel
          // arrays are reset to one free slot.
          owampControlClient.numRS = 0;
          owampControlClient.mode = mode;
          owampControlClient.arrayOfSocketToSender = new Socket[1];
          owampControlClient.arrayOfSenderTCPportNumber = new int[1];
          owampControlClient.arrayOfdataRS = new RequestSessionToBeSend[1];
          owampControlClient.arrayOfdataSSD = new
              ScheduleSlotDescriptionsToBeSend[1][];
          break;
        }
        case 1: { //Request-session
          // Request-session needs a live Server connection; then the user picks the source of the
          // configuration.
          if(!owampControlClient.socketToServer.isConnected() ||
             owampControlClient.socketToServer.isClosed()) {
            System.err.println(
                "Error: You should connect to a server first, before trying this operation.");
            break;
          }
          try {
            boolean error2 = false;
            do {
              System.out.println();
              System.out.println("Process Request Session:");
              System.out.println();
              System.out.println(
                  "Choose one of the options (Default 0): ");
              System.out.println("0 - Read configurations from the config file");
              System.out.println("1 - Read configurations from keyboard");
              System.out.println("2 - Choose a time interval and read the initial configurations from the config file to calculate confidence intervals");
              try {
                s = input.readLine().trim();
                owampControlClient.option = Integer.parseInt(s);
              }
              catch(NumberFormatException e) {
                if(s.length() == 0) {
                  owampControlClient.option = 0;
                }
                else {
                  System.err.println(e);
                  owampControlClient.option = -1;
                }
              }
              if(owampControlClient.option == -1 ||
                 owampControlClient.option < 0 || owampControlClient.option > 2) {
                System.err.println(
                    "The option introduced is not valid.");
              }
              // The confidence-interval choice needs an empty request list because it fills slots
              // from index 0 onward.
              if(owampControlClient.option == 2 && owampControlClient.numRS != 0) {
                System.err.println("You can not choose this option when other RS where made previously.");
                error2 = true;
              }
            }
            while(owampControlClient.option == -1 ||
                  owampControlClient.option < 0 ||
                  owampControlClient.option > 2);
            if(error2) {
              break;
            }
            error2 = false;
            switch (owampControlClient.option) {
              case 0: {
                // Option 0 fills the free slot numRS from the configuration file.
                if(!owampControlClient.readConfigFile(owampControlClient.numRS)) {
                  System.err.println("Error: Error reading from configuration file.");
                  error2 = true;
                }
                break;
              }
              case 1: {
                // Keyboard requests fix confSender 0 and confReceiver 1, so the Server handles the
                // receiver side and supplies the SID, and both ports start at 0.
                dataRS.confSender = 0;
                dataRS.confReceiver = 1;
                int packets = 0;
                do {
                  System.out.print(
                      "Introduce the number of test packet to be sent (Default 100): ");
                  try {
                    s = input.readLine().trim();
                    packets = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      packets = 0;
                    }
                    else {
                      System.err.println(e);
                      packets = -1;
                    }
                  }
                  if(packets == -1) {
                    System.err.println(
                        "The number of test packet introduced is not valid.");
                  }
                }
                while(packets == -1);
                // An empty line or 0 gives 100 packets.
                dataRS.numberOfPackets = packets == 0 ? 100 : packets;
                dataRS.senderPort = 0;
                dataRS.receiverPort = 0;
                byte IPversion2 = 4;
                tcpPort = 0;
                // A loopback sender is used as a "not yet entered" marker. The sender prompt is
                // shown only while senderAddress is loopback, and the checks below reset it to
                // loopback when both addresses must be entered again.
                dataRS.senderAddress = InetAddress.getByName("127.0.0.1").
                    getAddress();
                do {
                  error = false;
                  // After a receiver parse error with a valid non-loopback sender, only the
                  // receiver is asked again.
                  if(InetAddress.getByAddress(dataRS.senderAddress).
                     isLoopbackAddress()) {
                    System.out.print("Introduce the address of the Sender: ");
                    s = input.readLine().trim();
                    addressRead = s;
                    tcpPort = DEFAULT_SENDER_PORT;
                    IPversion2 = 4;
                    try {
                      if(s.indexOf("[") != -1) {
                        IPversion2 = 6;
                        if(s.indexOf("]:") != -1) {
                          tcpPort = Integer.parseInt(s.substring(s.indexOf("]:") + 2));
                        }
                        s = s.substring(s.indexOf("[") + 1, s.indexOf("]"));
                      }
                      else if(s.indexOf(":") != -1) {
                        tcpPort = Integer.parseInt(s.substring(s.indexOf(":") + 1));
                        s = s.substring(0, s.indexOf(":"));
                      }
                      if(tcpPort < 0 || tcpPort >= 65536) {
                        System.err.println(
                            "Error: Sender TCP port number out of range (" +
                            tcpPort + ").");
                        throw new Exception();
                      }
                      InetAddress[] adr = InetAddress.getAllByName(s);
                      for(int i = 0; i < adr.length; i++) {
                        if(IPversion2 == 6 && adr[i].getAddress().length == 16) {
                          dataRS.senderAddress =
                              adr[i].getAddress();
                          break;
                        }
                        else if(IPversion2 == 4 && adr[i].getAddress().length == 4) {
                          dataRS.senderAddress =
                              adr[i].getAddress();
                          break;
                        }
                        else if(i == adr.length - 1) {
                          System.err.println("Error: There isn't a valid IPv" + (IPversion2 == 6?"6":"4") + " address for the sender address introduced (" + s + ").");
                          System.err.println();
                          error = true;
                        }
                      }
                      // Loopback senders need a local Server, as in the constructors.
                      if(!error && InetAddress.getByAddress(dataRS.
                           senderAddress).isLoopbackAddress() &&
                         !owampControlClient.isAnyLocalAddress(owampControlClient.serverAddress)) {
                        System.err.println("Error: The sender address can only be loopback address if the Control-Client is on the same machine were the Server is running.");
                        System.err.println();
                        error = true;
                      }
                    }
                    catch(NumberFormatException e) {
                      System.err.println(
                          "Error: The the sender address read is not a valid address (" + addressRead + ").");
                      System.err.println("The sender address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Sender. If the user wants to use the default TCPportNumber \nthe sender address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
                      System.err.println();
                      error = true;
                    }
                    catch(Exception e) {
                      System.err.println(
                          "Error: The the sender address read is not a valid address (" +
                          addressRead + ").");
                      System.err.println("The sender address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Sender. If the user wants to use the default TCPportNumber \nthe sender address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
                      System.err.println();
                      error = true;
                    }
                  }
                  if(!error) {
                    System.out.print("Introduce the address of the Receiver: ");
                    s = input.readLine().trim();
                    addressRead = s;
                    IPversion2 = 4;
                    try {
                      if(s.indexOf("[") != -1) {
                        IPversion2 = 6;
                        // The IP version is recorded before the address is checked, as in
                        // readConfigFile.
                        dataRS.mbz_iPVN = 6;
                        if(s.indexOf("]:") != -1) {
                          System.err.println("Error: The TCP port to be used in OWAMP-Control communication between the Server and receiver should be defined when running OWAMP_Server.");
                          System.err.println();
                          throw new Exception();
                        }
                        s = s.substring(s.indexOf("[") + 1, s.indexOf("]"));
                      }
                      else {
                        dataRS.mbz_iPVN = 4;
                        if(s.indexOf(":") != -1) {
                          System.err.println("Error: The TCP port to be used in OWAMP-Control communication between the Server and receiver should be defined when running OWAMP_Server.");
                          System.err.println();
                          throw new Exception();
                        }
                      }
                      InetAddress[] adr = InetAddress.getAllByName(s);
                      for(int i = 0; i < adr.length; i++) {
                        if(IPversion2 == 6 && adr[i].getAddress().length == 16) {
                          dataRS.receiverAddress =
                              adr[i].getAddress();
                          break;
                        }
                        else if(IPversion2 == 4 && adr[i].getAddress().length == 4) {
                          dataRS.receiverAddress =
                              adr[i].getAddress();
                          break;
                        }
                        else if(i == adr.length - 1) {
                          System.err.println("Error: There isn't a valid IPv" + (IPversion2 == 6?"6":"4") + " address for the receiver address introduced (" + s + ").");
                          System.err.println();
                          error = true;
                        }
                      }
                      // A loopback mismatch resets the sender to the marker so both addresses are
                      // asked again.
                      if(!error && ((InetAddress.getByAddress(dataRS.senderAddress).
                                    isLoopbackAddress() &&
                                    !InetAddress.getByAddress(dataRS.receiverAddress).
                                    isLoopbackAddress()) ||
                         (!InetAddress.getByAddress(dataRS.senderAddress).
                          isLoopbackAddress() && InetAddress.getByAddress(dataRS.
                          receiverAddress).
                          isLoopbackAddress()))) {
                        if(InetAddress.getByAddress(dataRS.senderAddress).
                           isLoopbackAddress()) {
                          System.err.println("Error: The sender address is loopback address and receiver address isn't.");
                        }
                        if(InetAddress.getByAddress(dataRS.receiverAddress).
                           isLoopbackAddress()) {
                          System.err.println("Error: The receiver address is loopback address and sender address isn't.");
                        }
                        System.err.println();
                        error = true;
                        // Resetting the sender here makes the loop ask for the sender again.
                        dataRS.senderAddress = InetAddress.getByName("127.0.0.1").
                            getAddress();
                      }
                      if(!error && dataRS.senderAddress.length != dataRS.
                         receiverAddress.length) {
                        System.err.println("Error: The sender and receiver addresses should have the same IP version.");
                        System.err.println();
                        error = true;
                        dataRS.senderAddress = InetAddress.getByName("127.0.0.1").
                            getAddress();
                      }
                    }
                    catch(NumberFormatException e) {
                      System.err.println(
                          "Error: The the receiver address read is not a valid address (" +
                          addressRead + ").");
                      System.err.println("The receiver address should be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
                      System.err.println();
                      error = true;
                    }
                    catch(Exception e) {
                      System.err.println(
                          "Error: The the receiver address read is not a valid address (" +
                          addressRead + ").");
                      System.err.println("The receiver address should be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
                      System.err.println();
                      error = true;
                    }
                  }
                }
                while(error);
                packets = 0;
                do {
                  System.out.print(
                      "Introduce the padding length of the test packets to be sent (Default 0): ");
                  try {
                    s = input.readLine().trim();
                    packets = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      packets = 0;
                    }
                    else {
                      System.err.println(e);
                      packets = -1;
                    }
                  }
                  if(packets == -1) {
                    System.err.println(
                        "The padding length of test packet introduced is not valid.");
                  }
                }
                while(packets == -1);
                // The packets variable is reused for the padding length; empty input gives 0.
                dataRS.paddingLenght = packets == 0 ? 0 : packets;
                Calendar calendario = Calendar.getInstance();
                // The date and time defaults shown come from the current time, except seconds,
                // whose default is 0.
                calendario.setTimeInMillis( (long)hiResTimer.milliTime());
                System.out.println(
                    "\nIntroduce the start time of this session");
                int year = 0;
                int month = 0;
                do {
                  int ano = calendario.get(Calendar.YEAR);
                  System.out.print("Introduce the year (Default " + ano +
                                   "): ");
                  try {
                    s = input.readLine().trim();
                    year = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      year = ano;
                    }
                    else {
                      System.err.println(e);
                      year = -1;
                    }
                  }
                  if(year < 1970 || year > 2036) {
                    System.err.println("Error: The value of year read is not valid.");
                  }
                }
                while(year < 1970 || year > 2036);
                do {
                  int mes = calendario.get(Calendar.MONTH);
                  System.out.print("Introduce the month (Default " + (mes + 1) +
                                   "): ");
                  try {
                    s = input.readLine().trim();
                    month = Integer.parseInt(s) - 1;
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      month = mes;
                    }
                    else {
                      System.err.println(e);
                      month = -1;
                    }
                  }
                  if(month < 0 || month > 11) {
                    System.err.println("Error: The value of month read is not valid.");
                  }
                }
                while(month < 0 || month > 11);
                int date = 0;
                do {
                  int data = calendario.get(Calendar.DATE);
                  System.out.print("Introduce the date (Default " + data +
                                   "): ");
                  try {
                    s = input.readLine().trim();
                    date = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      date = data;
                    }
                    else {
                      System.err.println(e);
                      date = -1;
                    }
                  }
                  if(date < 1 || date > 31) {
                    System.err.println("Error: The value of date read is not valid.");
                  }
                }
                while(date < 1 || date > 31);
                int hour = 0;
                do {
                  int hora = calendario.get(Calendar.HOUR_OF_DAY);
                  System.out.print("Introduce the hour (Default " + hora +
                                   "): ");
                  try {
                    s = input.readLine().trim();
                    hour = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      hour = hora;
                    }
                    else {
                      System.err.println(e);
                      hour = -1;
                    }
                  }
                  if(hour < 0 || hour > 23) {
                    System.err.println("Error: The value of hour read is not valid.");
                  }
                }
                while(hour < 0 || hour > 23);
                int minute = 0;
                do {
                  int minutos = calendario.get(Calendar.MINUTE);
                  System.out.print("Introduce the minutes (Default " +
                                   minutos + "): ");
                  try {
                    s = input.readLine().trim();
                    minute = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      minute = minutos;
                    }
                    else {
                      System.err.println(e);
                      minute = -1;
                    }
                  }
                  if(minute < 0 || minute > 59) {
                    System.err.println("Error: The value of minutes read is not valid.");
                  }
                }
                while(minute < 0 || minute > 59);
                int second = 0;
                do {
                  // The seconds default is fixed at 0 rather than the current second.
                  int segundos = 0;
                  System.out.print("Introduce the seconds (Default " +
                                   segundos + "): ");
                  try {
                    s = input.readLine().trim();
                    second = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      second = segundos;
                    }
                    else {
                      System.err.println(e);
                      second = -1;
                    }
                  }
                  if(second < 0 || second > 59) {
                    System.err.println("Error: The value of second read is not valid.");
                  }
                }
                while(second < 0 || second > 59);
                System.out.println();
                calendario.set(year, month, date, hour, minute, second);
                calendario.set(Calendar.MILLISECOND, 0);
                dataRS.startTime = new Timestamp(calendario.getTimeInMillis(),
                                                 (short)1);
                double timeout = 0;
                do {
                  System.out.print(
                      "Introduce the timeout value to use for test packets (Default 10): ");
                  try {
                    s = input.readLine().trim();
                    timeout = Double.parseDouble(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      timeout = 10;
                    }
                    else {
                      System.err.println(e);
                      timeout = -1;
                    }
                  }
                  if(timeout < 0) {
                    System.err.println(
                        "The timeout value to use for test packets introduced is not valid.");
                  }
                }
                while(timeout < 0);
                dataRS.timeout = new Timestamp(timeout, (short)0);
                // Keyboard requests use a class-type descriptor with value 0, so all four bytes
                // are zero.
                dataRS.typeP_Descriptor = owampControlClient.
                    generateTypeP_Descriptor(
                    (byte)0, 0);
                n_descriptor = 0;
                do {
                  System.out.print(
                      "Introduce the number of packets Schedule slot descriptions (Default 1): ");
                  try {
                    s = input.readLine().trim();
                    n_descriptor = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      n_descriptor = 1;
                    }
                    else {
                      System.err.println(e);
                      n_descriptor = -1;
                    }
                  }
                  if(n_descriptor < 0) {
                    System.err.println(
                        "The number of packets Schedule slot descriptions introduced is not valid.");
                  }
                }
                while(n_descriptor < 0);
                // Zero slots is accepted here as well.
                dataRS.numberOfScheduleSlots = n_descriptor;
                dSSD = new ScheduleSlotDescriptions[dataRS.
                    numberOfScheduleSlots];
                value = 0;
                do {
                  System.out.println(
                      "Choose which type of schedule do you want (Default 0):");
                  System.out.println(
                      "0 - All Exponentially distributed pseudo-random quantity");
                  System.out.println("1 - All Fixed quantity");
                  System.out.println("2 - Mixed type");
                  try {
                    s = input.readLine().trim();
                    value = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      value = 0;
                    }
                    else {
                      System.err.println(e);
                      value = -1;
                    }
                  }
                  if(value == -1 || value < 0 || value > 2) {
                    System.err.println(
                        "The schedule slot type introduced is not valid.");
                  }
                }
                while(value == -1 || value < 0 || value > 2);
                // Types 0 and 1 apply one kind to every slot. For type 0 one mean is asked and
                // each slot gets its own random draw; for type 1 each slot is asked its own fixed
                // value. Type 2 asks the kind for each slot.
                if(value != 2) {
                  double ptime = 0;
                  switch (value) {
                    case 0: {
                      do {
                        System.out.print(
                            "Introduce the mean value of the Exponentially distributed pseudo-random quantity in seconds (Default 1): ");
                        try {
                          s = input.readLine().trim();
                          ptime = Double.parseDouble(s);
                        }
                        catch(NumberFormatException e) {
                          if(s.length() == 0) {
                            ptime = 1;
                          }
                          else {
                            System.err.println(e);
                            ptime = -1;
                          }
                        }
                        if(ptime < 0) {
                          System.err.println(
                              "The mean value of the Exponentially distributed pseudo-random quantity introduced is not valid.");
                        }
                      }
                      while(ptime < 0);
                      // Every exponential slot gets a separate draw with the same mean.
                      for(int j = 0; j < dataRS.numberOfScheduleSlots; j++) {
                        dSSD[j] = new ScheduleSlotDescriptions( (short)value,
                            owampControlClient.
                            generateSlotParameter(ptime));
                      }
                      break;
                    }
                    case 1: {
                      // One fixed value is asked for each slot.
                      for(int j = 0; j < dataRS.numberOfScheduleSlots; j++) {
                        do {
                          System.out.print(
                              "Introduce the fixed quantity value in seconds (Default 1): ");
                          try {
                            s = input.readLine().trim();
                            ptime = Double.parseDouble(s);
                          }
                          catch(NumberFormatException e) {
                            if(s.length() == 0) {
                              ptime = 1;
                            }
                            else {
                              System.err.println(e);
                              ptime = -1;
                            }
                          }
                          if(ptime < 0) {
                            System.err.println(
                                "The fixed quantity value introduced is not valid.");
                          }
                        }
                        while(ptime < 0);
                        dSSD[j] = new ScheduleSlotDescriptions( (short)value,
                            new Timestamp(ptime, (short)0));
                      }
                      break;
                    }
                  }
                }
                else {
                  // Mixed schedule: the kind and value are chosen slot by slot.
                  for(int j = 0; j < dataRS.numberOfScheduleSlots; j++) {
                    value = 0;
                    do {
                      System.out.println(
                          "Choose which type of schedule do you want (Default 0):");
                      System.out.println(
                          "0 - Exponentially distributed pseudo-random quantity");
                      System.out.println("1 - Fixed quantity");
                      try {
                        s = input.readLine().trim();
                        value = Integer.parseInt(s);
                      }
                      catch(NumberFormatException e) {
                        if(s.length() == 0) {
                          value = 0;
                        }
                        else {
                          System.err.println(e);
                          value = -1;
                        }
                      }
                      if(value == -1 || value < 0 || value > 1) {
                        System.err.println(
                            "The schedule slot type introduced is not valid.");
                      }
                    }
                    while(value == -1 || value < 0 || value > 1);
                    double ptime = 0;
                    switch (value) {
                      case 0: {
                        do {
                          System.out.print(
                              "Introduce the mean value of the Exponentially distributed pseudo-random quantity in seconds (Default 1): ");
                          try {
                            s = input.readLine().trim();
                            ptime = Double.parseDouble(s);
                          }
                          catch(NumberFormatException e) {
                            if(s.length() == 0) {
                              ptime = 1;
                            }
                            else {
                              System.err.println(e);
                              ptime = -1;
                            }
                          }
                          if(ptime < 0) {
                            System.err.println(
                                "The mean value of the Exponentially distributed pseudo-random quantity introduced is not valid.");
                          }
                        }
                        while(ptime < 0);
                        dSSD[j] = new ScheduleSlotDescriptions( (short)value,
                            owampControlClient.generateSlotParameter(ptime));
                        break;
                      }
                      case 1: {
                        do {
                          System.out.print(
                              "Introduce the fixed quantity value in seconds (Default 1): ");
                          try {
                            s = input.readLine().trim();
                            ptime = Double.parseDouble(s);
                          }
                          catch(NumberFormatException e) {
                            if(s.length() == 0) {
                              ptime = 1;
                            }
                            else {
                              System.err.println(e);
                              ptime = -1;
                            }
                          }
                          if(ptime < 0) {
                            System.err.println(
                                "The fixed quantity value introduced is not valid.");
                          }
                        }
                        while(ptime < 0);
                        dSSD[j] = new ScheduleSlotDescriptions( (short)value,
                            new Timestamp(ptime, (short)0));
                        break;
                      }
                    }
                  }
                }
                // The template is copied into the free slot so later keyboard entries do not
                // change this request.
                owampControlClient.arrayOfdataRS[owampControlClient.numRS] =
                    new RequestSessionToBeSend(dataRS);
                // The Sender's TCP port parsed from its address goes into the parallel port array.
                owampControlClient.arrayOfSenderTCPportNumber[owampControlClient.
                    numRS] =
                    tcpPort;
                owampControlClient.arrayOfdataSSD[owampControlClient.numRS] =
                    new ScheduleSlotDescriptionsToBeSend[
                    dataRS.numberOfScheduleSlots];
                for(int i = 0; i < dataRS.numberOfScheduleSlots; i++) {
                  owampControlClient.arrayOfdataSSD[owampControlClient.numRS][i] =
                      new ScheduleSlotDescriptionsToBeSend(dSSD[i]);
                }
                break;
              }
              case 2: { //Confidence Interval sessions
                System.out.println(
                    "\nIntroduce the ending date and time of these Sessions: ");
                // The date and time asked here are the end of the series, with defaults from the
                // current time; the start comes from the configuration file.
                Calendar currentTimeDate = Calendar.getInstance();
                currentTimeDate.setTimeInMillis( (long)hiResTimer.
                    milliTime());
                int year = 0;
                int ano = 0;
                int month = 0;
                int mes = 0;
                do {
                  ano = currentTimeDate.get(Calendar.YEAR);
                  System.out.print("\nIntroduce the year (Default " + ano + "): ");
                  try {
                    s = input.readLine().trim();
                    year = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      year = ano;
                    }
                    else {
                      System.err.println(e);
                      year = -1;
                    }
                  }
                  if(year < 1970 || year > 2036) {
                    System.err.println("Error: The value of year read is not valid.");
                  }
                }
                while(year < 1970 || year > 2036);
                do {
                  mes = currentTimeDate.get(Calendar.MONTH);
                  System.out.print("Introduce the month (Default " + (mes + 1) +
                                   "): ");
                  try {
                    s = input.readLine().trim();
                    month = Integer.parseInt(s) - 1;
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      month = mes;
                    }
                    else {
                      System.err.println(e);
                      month = -1;
                    }
                  }
                  if(month < 0 || month > 11) {
                    System.err.println("Error: The value of month read is not valid.");
                  }
                }
                while(month < 0 || month > 11);
                int date = 0;
                do {
                  int data = currentTimeDate.get(Calendar.DATE);
                  System.out.print("Introduce the date (Default " + data + "): ");
                  try {
                    s = input.readLine().trim();
                    date = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      date = data;
                    }
                    else {
                      System.err.println(e);
                      date = -1;
                    }
                  }
                  if(date < 1 || date > 31) {
                    System.err.println("Error: The value of date read is not valid.");
                  }
                }
                while(date < 1 || date > 31);
                int hour = 0;
                do {
                  int hora = currentTimeDate.get(Calendar.HOUR_OF_DAY);
                  System.out.print("Introduce the hour (Default " + hora +
                                   "): ");
                  try {
                    s = input.readLine().trim();
                    hour = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      hour = hora;
                    }
                    else {
                      System.err.println(e);
                      hour = -1;
                    }
                  }
                  if(hour < 0 || hour > 23) {
                    System.err.println("Error: The value of hour read is not valid.");
                  }
                }
                while(hour < 0 || hour > 23);
                int minute = 0;
                do {
                  int minutos = currentTimeDate.get(Calendar.MINUTE);
                  System.out.print("Introduce the minutes (Default " +
                                   minutos + "): ");
                  try {
                    s = input.readLine().trim();
                    minute = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      minute = minutos;
                    }
                    else {
                      System.err.println(e);
                      minute = -1;
                    }
                  }
                  if(minute < 0 || minute > 59) {
                    System.err.println("Error: The value of minutes read is not valid.");
                  }
                }
                while(minute < 0 || minute > 59);
                int second = 0;
                do {
                  int segundos = 0;
                  System.out.print("Introduce the seconds (Default " +
                                   segundos + "): ");
                  try {
                    s = input.readLine().trim();
                    second = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() == 0) {
                      second = segundos;
                    }
                    else {
                      System.err.println(e);
                      second = -1;
                    }
                  }
                  if(second < 0 || second > 59) {
                    System.err.println("Error: The value of second read is not valid.");
                  }
                }
                while(second < 0 || second > 59);
                System.out.println();
                currentTimeDate.set(year, month, date, hour, minute, second);
                currentTimeDate.set(Calendar.MILLISECOND, 0);
                intervalTime = 0;
                do {
                  System.out.print(
                      "Introduce the time interval between the set of tests in minutes: ");
                  try {
                    s = input.readLine().trim();
                    intervalTime = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() != 0) {
                      System.err.println(e);
                    }
                    intervalTime = -1;
                  }
                  // The set spacing must be 1..1440 minutes, at most one day.
                  if(intervalTime < 1 || intervalTime > 24 * 60) {
                    System.err.println(
                        "Error: The value of time interval between set of tests read is not valid.");
                  }
                }
                while(intervalTime < 1 || intervalTime > 24 * 60);
                System.out.println();
                int numberOfTests = 0;
                do {
                  System.out.print(
                      "Introduce the number of tests to be placed in each interval: ");
                  try {
                    s = input.readLine().trim();
                    numberOfTests = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() != 0) {
                      System.err.println(e);
                    }
                    numberOfTests = -1;
                  }
                  if(numberOfTests < 1 || numberOfTests > 3600) {
                    System.err.println(
                        "Error: The value of number of tests read is not valid.");
                  }
                }
                while(numberOfTests < 1 || numberOfTests > 3600);
                System.out.println();
                testSpacingSeconds = 0;
                do {
                  System.out.print(
                      "Introduce the time interval between tests in seconds: ");
                  try {
                    s = input.readLine().trim();
                    testSpacingSeconds = Integer.parseInt(s);
                  }
                  catch(NumberFormatException e) {
                    if(s.length() != 0) {
                      System.err.println(e);
                    }
                    testSpacingSeconds = -1;
                  }
                  if(testSpacingSeconds < 1 || testSpacingSeconds > 3600) {
                    System.err.println(
                        "Error: The value of time interval between tests read is not valid.");
                  }
                }
                while(testSpacingSeconds < 1 || testSpacingSeconds > 3600);
                System.out.println();
                // The configuration file fills slot numRS, which is 0 here, and that slot becomes
                // the template for every session of the series.
                if(!owampControlClient.readConfigFile(owampControlClient.numRS)) {
                  System.err.println("Error: Error reading from configuration file.");
                  error2 = true;
                  break;
                }
                firstStart = (long) owampControlClient.
                    arrayOfdataRS[owampControlClient.numRS].
                    startTime.timeInMillisecondsSince1970();
                // The first start must not be in the past.
                if(firstStart < (long)hiResTimer.milliTime()) {
                  System.err.println(
                      "\nError: The Start time introduced is in the past.");
                  error2 = true;
                  break;
                }
                // Whole intervals between first start and end. For example, a 10:00 start, a 12:30
                // end and 60-minute intervals give 150 / 60 = 2 intervals.
                numberOfIntervals = (int) ( (currentTimeDate.getTimeInMillis() -
                                             firstStart) /
                                           (intervalTime * 60 * 1000));
                if(numberOfIntervals < 0) {
                  System.err.println(
                      "\nError: The Stop time introduced is not valid (Stop time < Start time).");
                  error2 = true;
                  break;
                }
                // An end less than one interval after the start leaves nothing to schedule.
                if(numberOfIntervals == 0) {
                  System.err.println(
                      "\nError: For this configuration the number of intervals is equal to sero.");
                  error2 = true;
                  break;
                }
                double total = 0;
                int countSlots = 0;
                // The sum here covers numberOfPackets slot gaps, cycling through the slots, as a
                // bound for the duration of one test.
                for(int p = 0;
                    p <
                    owampControlClient.arrayOfdataRS[owampControlClient.numRS].
                    numberOfPackets; p++) {
                  total +=
                      owampControlClient.arrayOfdataSSD[owampControlClient.numRS][
                      countSlots].slotParameter.
                      timeInMillisecondsSince1900();
                  if(countSlots ==
                     owampControlClient.arrayOfdataSSD[
                     owampControlClient.numRS].length - 1) {
                    countSlots = -1;
                  }
                  countSlots++;
                }
                // A set fits only if numberOfTests × spacing is at most the interval in seconds
                // and the last test's offset plus one test's duration ends within the interval.
                // For example, 10 tests every 30 s in 5 minutes: 300 ≤ 300 holds, and 270000 ms +
                // total must be at most 300000 ms.
                if(numberOfTests * testSpacingSeconds <= 60 * intervalTime &&
                   !( ( (numberOfTests - 1) * testSpacingSeconds * 1000) +
                      total > (intervalTime * 60 * 1000))) {
                  System.out.println("Number of intervals = " +
                                     numberOfIntervals);
                }
                else {
                  System.err.println(
                      "Error: The total tests duration is longer than interval between set of tests.");
                  System.err.println();
                  System.err.println("  Possible errors:");
                  System.err.println();
                  System.err.println(
                      "  i)   The number of tests times test duration is longer than interval between set of tests.");
                  System.err.println(
                      "  ii)  The sum of start time of the last test and total test duration is longer than start time of set of tests");
                  System.err.println(
                      "       plus total duration of a set of tests.");
                  System.err.println();
                  // Setting intervals to 0 skips scheduling; the message has already explained
                  // why.
                  numberOfIntervals = 0;
                }
                // Remembers whether the template asked the Sender to choose its port, because
                // requestSession writes the chosen port into arrayOfdataRS[0].
                boolean use0senderPort = false;
                if(owampControlClient.arrayOfdataRS[0].senderPort == 0) {
                  use0senderPort = true;
                }
                for(int i = 0; i < numberOfIntervals; i++) {
                  // Interval i begins i × intervalTime minutes after the first start; the cast to
                  // long keeps the product 64-bit.
                  currentTime = firstStart + ((long)i * intervalTime * 60 * 1000);
                  for(int j = 0; j < numberOfTests; j++) {
                    // The start time of the free slot is changed in place: test j of the interval
                    // starts j × testSpacingSeconds seconds after the interval begins.
                    owampControlClient.arrayOfdataRS[owampControlClient.
                        numRS].startTime.
                        timestamp(currentTime + (j * testSpacingSeconds * 1000),
                                  (short)1);
                    // Each successful request grows the arrays; a failure stops every session
                    // accepted so far and abandons the series.
                    if(!owampControlClient.requestSession(false)) {
                      System.err.println(
                          "Error: Error in processing Request Session.");
                      System.err.println("Error: The Confidence Interval session will not be processed.");
                      error2 = true;
                      if(owampControlClient.numRS != 0) {
                        StopSessions.stopAllSessions(owampControlClient.socketToServer,
                                                     owampControlClient.
                                                     arrayOfSocketToSender,
                                                     owampControlClient.numRS,
                                                     true);
                      }
                      break;
                    }
                    // The next free slot becomes a fresh copy of request 0, which then gets its
                    // own start time on the next pass.
                    owampControlClient.arrayOfdataRS[owampControlClient.numRS]
                        = new RequestSessionToBeSend(owampControlClient.
                        arrayOfdataRS[0]);
                    owampControlClient.arrayOfSenderTCPportNumber[
                        owampControlClient.numRS] = owampControlClient.
                        arrayOfSenderTCPportNumber[0];
                    // The copy would inherit the port chosen for request 0, so it is set back to 0
                    // when the template asked the Sender to choose.
                    if(use0senderPort) {
                      owampControlClient.arrayOfdataRS[owampControlClient.numRS].
                          senderPort = 0;
                    }
                    owampControlClient.arrayOfdataSSD[owampControlClient.numRS] =
                        new ScheduleSlotDescriptionsToBeSend[
                        owampControlClient.arrayOfdataRS[0].
                        numberOfScheduleSlots];
                    for(int k = 0;
                        k <
                        owampControlClient.arrayOfdataRS[0].
                        numberOfScheduleSlots; k++) {
                      owampControlClient.arrayOfdataSSD[owampControlClient.numRS][
                          k] =
                          new ScheduleSlotDescriptionsToBeSend(
                          owampControlClient.arrayOfdataSSD[0][k]);
                    }
                  }
                  if(error2) {
                    break;
                  }
                }
                // All scheduled sessions are started together, with .rs files saved. option is
                // still 2 here, so startingTestSessions takes its fetch-all path.
                if(!error2 && numberOfIntervals != 0) {
                  if(!owampControlClient.startingTestSessions(true)) {
                    System.err.println(
                        "Error: Error in processing Starting Test Sessions.\n");
                    System.err.println("Error: The Confidence Interval session will not be processed.");
                  }
                }
                // error2 is set whatever the outcome, so the generic requestSession below does not
                // run for this option.
                error2 = true;
              }
            }
            // Options 0 and 1 end by requesting the slot they just filled.
            if(!error2) {
              if(!owampControlClient.requestSession(false)) {
                System.err.println(
                    "Error: Error in processing Request Session.");
              }
            }
          }
          catch(IOException ex) {
            System.err.println(ex);
          }
          break;
        }
        case 2: { //Start-session
          if(!owampControlClient.startingTestSessions(true)) {
            System.err.println(
                "Error: Error in processing Starting Test Sessions.\n");
          }
          break;
        }
        case 3: { //Stop-session
          System.err.println(
              "Error: You can not process a StopSession before Requesting a Start Test Session.");
          break;
        }
        case 4: { //Fetch-session
          // A fetch on its own is refused while a requested session still holds an open Server
          // connection.
          if(owampControlClient.numRS != 0 && !owampControlClient.socketToServer.isClosed()) {
            System.err.println(
                "Error: You have requested a test session, but you can not execute a Fetch-Session before starting a Test-Session.");
            break;
          }
          // The fetch client gets a new unconnected socket and its own prompts;
          // processFetchSession(true) repeats until it returns false.
          OWAMP_FetchClient owampFetchClient = new OWAMP_FetchClient(
              serverAddress,
              serverPort,
              new Socket(),
              input,
              owampControlClient.hiResTimer);
          while(owampFetchClient.processFetchSession(true)) {
            ;
          }
          break;
        }
        case 5: { //Start-session and Fetch
          if(owampControlClient.socketToServer.isConnected() &&
             !owampControlClient.socketToServer.isClosed()) {
            // Start-session and Fetch accepts zero or one request; with zero, startingTestSessions
            // reports that a request is needed.
            if(owampControlClient.numRS == 1 || owampControlClient.numRS == 0) {
              if(!owampControlClient.startingTestSessions(true)) {
                System.err.println(
                    "Error: Error in processing Starting Test Sessions.\n");
              }
              break;
            }
            else {
              System.err.println(
                  "Error: You can not execute a Start-Session and Fetch with more than one RS.");
              break;
            }
          }
          else {
            System.err.println(
                "Error: You should connect to a server first, before trying this operation.");
            System.err.println("Error: Error in processing Starting Test Sessions.\n");
            break;
          }
        }
      }
      // Each menu action ends with a pause so its output stays visible before the menu is printed
      // again.
      System.out.println("Press Enter to continue...");
      try {
        input.readLine();
      }
      catch(IOException ex2) {
        System.err.println(ex2);
      }
    }
    while(true);
  }
}
