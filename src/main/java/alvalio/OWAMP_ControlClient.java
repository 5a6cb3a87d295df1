/*
 * Runs the client side of an OWAMP-Control exchange. It gathers session settings from the
 * keyboard, a config file or command-line arguments, and asks a Server and each Session-Sender to
 * accept a request session. It then starts the sessions, waits while polling for Stop-Sessions
 * messages, and hands the results to OWAMP_FetchClient. Per-session state lives in parallel arrays
 * (sender sockets, sender TCP ports, request data, slot descriptions) indexed by numRS, and
 * requestSession grows them by one after each accepted request, so the next free slot sits at
 * index numRS. The required order is: connect to the Server, fill slot numRS, call requestSession
 * once per session, then call startingTestSessions, which waits through waitTotalTimeToWait and
 * testStopSession before any fetch. processSingleSession and processCIsession run the same
 * sequence unattended and log to database tables; main picks one of them, or the interactive menu,
 * by the argument count.
 */
package alvalio;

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
import java.util.Calendar;
import java.util.Random;

/**
*
* <p/>This class implements the Control-Client, which supports the
* client side of the OWAMP-Control protocol.
*/
public class OWAMP_ControlClient extends OWAMP_Base{

    /* ------------------------------------------ CONSTRUCTOR ------------------------------------------ */

    /* Constructor taking an already resolved server address and TCP port number */
    public OWAMP_ControlClient(InetAddress serverAddress, int serverTCPportNumber, BufferedReader systemInReader, HiResTimer hiResTimer){

	/* Random variable instantiation */
	rand = new Random();

	/* Server address */
	this.serverAddress = serverAddress;

	/* Server TCP port number */
	this.serverTCPportNumber = serverTCPportNumber;

	/* Instantiation of buffer */
	buffer = new byte[112];

	/* Instantiation of array of sockets to Senders */
	arrayOfSocketToSender = new Socket[1];

	/* Instantiation of array of TCP port numbers of Senders */
	arrayOfSenderTCPportNumber = new int[1];

	/* Instantiation of array of variables of RequestSession type to be sent */
	arrayOfdataRS = new RequestSessionToBeSend[1];
	
	/* Instantiation of array of variables of ScheduleSlotDescriptions type to be sent */
	arrayOfdataSSD = new ScheduleSlotDescriptionsToBeSend[1][];

	/* Socket TCP to Server instantiation */   
	socketToServer = new Socket();

	/* Information of seed instantiation */
	seed = 0;
	    
	/* hiResTimer instantiation */
	this.hiResTimer = hiResTimer;

	/* ------------------------ Packet creation -------------------------- 	*/

	/* Data of StopSessions type to be sent instantiation */
	dataSSs = new StopSessionsToBeSend((short) 0, 0);	
	
	/* Data of StopSessions type to be received instantiation */
	dataSSr = new StopSessionsReceiver();

	/* Instantiation of the BufferedReader passed in the argument, to be used in reading values sended by System.in */
	this.systemInReader = systemInReader;

	// The interactive menu uses this constructor. It sets neither numRS nor mode and leaves
	// request slot 0 empty, so menu option 0 resets those fields after connecting, and the
	// Request-session sub-options fill slot numRS before requestSession reads it. The ServerSocket
	// is created unbound here.
	try{
	    
	    /* Server Socket TCP instantiation */        
	    serverSocket = new ServerSocket();
	    
	}catch (IOException e1){
	    
	    // An IOException from creating the ServerSocket is printed and construction carries on, so
	    // the object is still returned to the caller.
	    System.err.println(e1);
	    
	}
		      
    }

    /* Constructor reading the Control-Client configuration from the arguments */
    public OWAMP_ControlClient(String serverAddress, String confSender, String confReceiver, String numberOfScheduleSlots, String numberOfPackets, String senderPort, String receiverPort, String senderAddress, String receiverAddress, String paddingLenght, long seconds, String timeOut, String typePDescriptor_Type, String typePDescriptor_Value, String slotType, String slotParameter, BufferedReader systemInReader, HiResTimer hiResTimer){

	/* Random variable instantiation */
	rand = new Random();

	/* Server address */
	String address = serverAddress.trim();
	// This constructor parses command-line settings into request slot 0 and ends the process with
	// status 1 at the first invalid value, instead of returning an error. addressAux keeps the
	// trimmed text before the port is cut off, so error messages show what the user typed.
	String addressAux = address;
	// This is the port used unless the text carries a suffix after ']:' or, for unbracketed text,
	// after the first ':'.
	serverTCPportNumber = DEFAULT_SEVER_PORT;

	// This flag is set by the bracket syntax alone, not by what the name resolves to. It later
	// decides whether a 16-byte or a 4-byte resolved address is accepted.
	boolean IPv6 = false;

	int i = 0;

	// Worked cases: "[v6addr]:4000" gives IPv6, port 4000 and name "v6addr"; "hostA:4000" gives
	// IPv4, port 4000 and name "hostA"; "hostA" keeps the default port. A "[" without a matching
	// "]" makes substring throw, and the generic catch below reports it as an invalid address.
	try{
	
	    /* Check if the address if of IPv6 type */
	    if (address.indexOf("[") != -1){
		// A "[" anywhere in the text marks the address as IPv6 before any lookup is done.
		IPv6 = true;
		/* Define the TCP port number of this address, if it was given */
		if(address.indexOf("]:") != -1)
		    serverTCPportNumber = Integer.parseInt(address.substring(address.indexOf("]:")+2));
		// This keeps only the text between the brackets, so the lookup below never sees the
		// brackets or the port.
		address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
	    }else if (address.indexOf(":") != -1){
		/* Define the TCP port number of this address, if it was given */
		serverTCPportNumber = Integer.parseInt(address.substring(address.indexOf(":")+1));
		// Everything after the first colon is parsed as the port. An unbracketed IPv6 literal such
		// as "a:b:c" therefore sends "b:c" to parseInt, and the NumberFormatException handler
		// reports it.
		address = address.substring(0, address.indexOf(":"));
	    }
	
	    // Valid ports are 0 to 65535 inclusive. Anything outside that range ends the process
	    // before any name lookup is attempted.
	    if (serverTCPportNumber < 0 || serverTCPportNumber >= 65536) {	    
		System.err.println("Error: Sender TCP port number out of range ("+serverTCPportNumber+").");
		System.err.println();
		System.exit(1);
	    }
	
	    // A name may resolve to several addresses of both families. The loop below keeps one of
	    // them.
	    InetAddress[] inetAddress = InetAddress.getAllByName(address);
    
	    // Picks the first resolved address of the wanted family by raw length (16 bytes for IPv6,
	    // 4 for IPv4) and breaks there. The last-index test runs only when the final entry is
	    // reached without a match. For example, a name that resolves only to a 16-byte address,
	    // typed without brackets, exits with the no-valid-IPv4 message.
	    for(i=0; i<inetAddress.length; i++){
	    
		if (IPv6 && inetAddress[i].getAddress().length == 16){
		    this.serverAddress = inetAddress[i];
		    break;
		}else if (!IPv6 && inetAddress[i].getAddress().length == 4){
		    this.serverAddress = inetAddress[i];
		    break;
		}
	    
		if(i == inetAddress.length - 1){
		    System.err.println("Error: There isn't a valid IPv"+(IPv6 ? 6 : 4)+" address for the server address introduced ("+address+").");
		    System.err.println();
		    System.exit(1);
		}
	    }
	    
	}catch(NumberFormatException nfe){
	    // Reached when the port text after the colon is not an integer. The help text lists the
	    // accepted forms.
	    System.err.println("Error: The the server address read is not a valid address ("+addressAux+").");
	    System.err.println("The server address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) \nthe server address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
	    System.err.println();
	    System.exit(1);
	}catch(Exception e){
	    // Covers every other failure in the block, such as an unknown host or a substring error
	    // from unbalanced brackets, with the same help text.
	    System.err.println("Error: The the server address read is not a valid address ("+addressAux+").");
	    System.err.println("The server address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) \nthe server address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
	    System.err.println();
	    System.exit(1);
	}
    
	/* Define a buffer */
	buffer = new byte[112];

	/* Define an array of sockets */
	arrayOfSocketToSender = new Socket[1];

	/* Define an array of sender TCP port numbers */
	arrayOfSenderTCPportNumber = new int[1];

	/* Define an array of objects of RequestSession type which contain the information sent in the RequestSession packet */
	arrayOfdataRS = new RequestSessionToBeSend[1];
	// Slot 0 must exist before its fields are set. numRS is 0 throughout this constructor, so
	// every arrayOfdataRS[numRS] below refers to this one object.
	arrayOfdataRS[0] = new RequestSessionToBeSend();

	/* Define an array of objects of ScheduleSlotDescriptions type which contain the information sent in the ScheduleSlotDescriptions packet(s) */
	arrayOfdataSSD = new ScheduleSlotDescriptionsToBeSend[1][];

	/* Socket TCP to Server instantiation */   
	socketToServer = new Socket();

	/* Information of seed instantiation */
	seed = 0;
	
	/* hiResTimer instantiation */
	this.hiResTimer = hiResTimer;

	/* ------------------------ Packet creation -------------------------- 	*/

	/* Data of StopSessions type to be sent instantiation */
	dataSSs = new StopSessionsToBeSend((short) 0, 0);	
	
	/* Data of StopSessions type to be received instantiation */
	dataSSr = new StopSessionsReceiver();

	/* Instantiation of the BufferedReader passed in the argument, to be used in reading values sended by System.in */
	this.systemInReader = systemInReader;

	/* Number of test sessions */
	numRS = 0;

	/* Mode of operation */
	mode = 1;

	/* ------------------------------------------------------- */
	/* ------------------ Reading Control-Client configuration from the arguments ------------------	*/

	/* ------------------ confSender ------------------ */
	try{
	    // A parse failure is turned into -1 so that one range test rejects both non-numeric text
	    // and numeric values other than 0 or 1.
	    arrayOfdataRS[numRS].confSender = (byte) Integer.parseInt(confSender);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    arrayOfdataRS[numRS].confSender = -1;
	}

	// Only the values 0 and 1 pass here. The rule that at least one of confSender and confReceiver
	// is 1 is checked later in requestSession, not here.
	if (arrayOfdataRS[numRS].confSender != 0 && arrayOfdataRS[numRS].confSender != 1) {	    
	    System.err.println("Error: The value of confSender read is not valid.");
	    System.exit(1);
	}

	/* ------------------ confReceiver ------------------ */
	try{
	    // This uses the same -1 sentinel as confSender, so the check below covers both bad text
	    // and out-of-range values.
	    arrayOfdataRS[numRS].confReceiver = (byte) Integer.parseInt(confReceiver);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    arrayOfdataRS[numRS].confReceiver = -1;
	}

	if (arrayOfdataRS[numRS].confReceiver != 0 && arrayOfdataRS[numRS].confReceiver != 1) {	    
	    System.err.println("Error: The value of confReceiver read is not valid.");
	    System.exit(1);
	}

	/* ------------------ numberOfScheduleSlots ------------------ */
	try{
	    // Zero slots is accepted here. It produces an empty slot array below and skips the
	    // slot-reading loop.
	    arrayOfdataRS[numRS].numberOfScheduleSlots = Integer.parseInt(numberOfScheduleSlots);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    arrayOfdataRS[numRS].numberOfScheduleSlots = -1;
	}

	// Negative counts, including the -1 parse sentinel, end the process.
	if (arrayOfdataRS[numRS].numberOfScheduleSlots < 0) {	    
	    System.err.println("Error: The value of numberOfScheduleSlots read is not valid.");
	    System.exit(1);
	}

	/* ------------------ numberOfPackets ------------------ */
	try{
	    // A parse failure sets -1, which the equality test below catches.
	    arrayOfdataRS[numRS].numberOfPackets = Integer.parseInt(numberOfPackets);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    arrayOfdataRS[numRS].numberOfPackets = -1;
	}

	// Only the -1 sentinel is tested here; no other bound is applied to the packet count.
	if (arrayOfdataRS[numRS].numberOfPackets == -1) {	    
	    System.err.println("Error: The value of numberOfPackets read is not valid.");
	    System.exit(1);
	}

	/* ------------------ senderPort ------------------ */
	try{
	    // A non-numeric port exits at once instead of going through a sentinel. The value 0 is
	    // accepted, and requestSession later replaces a zero senderPort with the port from the
	    // sender's Accept-Session.
	    arrayOfdataRS[numRS].senderPort = Integer.parseInt(senderPort);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    System.err.println("Error: The value of senderPort read is not valid.");
	    System.err.println();
	    System.exit(1);
	}

	// The range check is 0 to 65535, the same as for the TCP ports.
	if (arrayOfdataRS[numRS].senderPort < 0 || arrayOfdataRS[numRS].senderPort >= 65536) {	    
	    System.err.println("Error: Sender port number out of range "+arrayOfdataRS[numRS].senderPort);
	    System.exit(1);
	}

	/* ------------------ receiverPort ------------------ */
	try{
	    // A zero receiverPort is later filled from the Server's Accept-Session when confReceiver
	    // is 1 and confSender is 0.
	    arrayOfdataRS[numRS].receiverPort = Integer.parseInt(receiverPort);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    System.err.println("Error: The value of receiverPort read is not valid.");
	    System.err.println();
	    System.exit(1);
	}

	// Out-of-range receiver ports end the process with the bad value in the message.
	if (arrayOfdataRS[numRS].receiverPort < 0 || arrayOfdataRS[numRS].receiverPort >= 65536) {	    
	    System.err.println("Error: Receiver port number out of range "+arrayOfdataRS[numRS].receiverPort);
	    System.exit(1);
	}

	/* ------------------ senderAddress ------------------ */
	address = senderAddress;

	// This TCP port is for the OWAMP-Control connection to the Session-Sender. It is separate from
	// senderPort above, which goes into the request itself.
	int senderTCPportNumber = DEFAULT_SENDER_PORT;

	// The flag is reset because it still holds the result for the server address.
	IPv6 = false;

	// The sender text uses the same three forms as the server address, with DEFAULT_SENDER_PORT
	// when no port is given.
	try{
	    /* Check if the address if of IPv6 type */
	    if (address.indexOf("[") != -1){
		IPv6 = true;
		/* Define the TCP port number of this address, if it was given */
		if(address.indexOf("]:") != -1)
		    senderTCPportNumber = Integer.parseInt(address.substring(address.indexOf("]:")+2));
		address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
	    }else if (address.indexOf(":") != -1){
		/* Define the TCP port number of this address, if it was given */
		senderTCPportNumber = Integer.parseInt(address.substring(address.indexOf(":")+1));
		address = address.substring(0, address.indexOf(":"));
	    }
	
	    if (senderTCPportNumber < 0 || senderTCPportNumber >= 65536) {	    
		System.err.println("Error: Sender TCP port number out of range ("+senderTCPportNumber+").");
		System.err.println();
		System.exit(1);
	    }

	    // The port is stored under the request's index so that requestSession can open the control
	    // connection to this sender.
	    arrayOfSenderTCPportNumber[numRS] = senderTCPportNumber;

	    // After this lookup, the same first-match-by-length rule as for the server picks the
	    // address.
	    InetAddress[] inetAddress = InetAddress.getAllByName(address);

	    // The raw bytes are kept rather than the InetAddress, because they are copied into the
	    // request and their length (4 or 16) is compared with the receiver's below.
	    for(i=0; i<inetAddress.length; i++){
	    
		if (IPv6 && inetAddress[i].getAddress().length == 16){
		    this.senderAddress = inetAddress[i].getAddress();
		    break;
		}else if (!IPv6 && inetAddress[i].getAddress().length == 4){
		    this.senderAddress = inetAddress[i].getAddress();
		    break;
		}
	    
		// This is the fallback when no resolved address has the family chosen by the bracket
		// syntax.
		if(i == inetAddress.length - 1){
		    System.err.println("Error: There isn't a valid IPv"+(IPv6 ? 6 : 4)+" address for the sender address introduced ("+address+").");
		    System.err.println();
		    System.exit(1);
		}
	    }

	    /* A loopback sender address is only allowed if the Server is on this machine */
	    if(InetAddress.getByAddress(this.senderAddress).isLoopbackAddress() && !isAnyLocalAddress(this.serverAddress)){
		// Reached when the sender resolves to a loopback address while isAnyLocalAddress reports
		// the server address as not local to this machine.
		System.err.println("Error: The sender address can only be loopback address if the Control-Client is on the same machine were the Server is running.");
		System.err.println();
		System.exit(1);
	    }
	
	    // Copies the 4 or 16 resolved bytes to the start of the request's senderAddress field.
	    System.arraycopy(this.senderAddress, 0, arrayOfdataRS[numRS].senderAddress, 0, this.senderAddress.length);
		
	}catch(NumberFormatException nfe){
	    // A non-numeric port after the colon or "]:" lands here. The original argument text is
	    // echoed back.
	    System.err.println("Error: The the sender address read is not a valid address ("+senderAddress+").");
	    System.err.println("The sender address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Sender. If the user wants to use the default TCPportNumber \nthe sender address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
	    System.err.println();
	    System.exit(1);
	}catch(Exception e){
	    System.err.println("Error: The the sender address read is not a valid address ("+senderAddress+").");
	    System.err.println("The sender address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Sender. If the user wants to use the default TCPportNumber \nthe sender address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
	    System.err.println();
	    System.exit(1);
	}

	/* ------------------ receiverAddress ------------------ */
	address = receiverAddress;

	// The receiver takes no TCP port, so only the family flag needs resetting.
	IPv6 = false;

	// The receiver text is either "[v6addr]" or a bare name. Any port suffix ends the process,
	// because that port is set when the Server is run.
	try{	
	    /* Check if the address if of IPv6 type */
	    if (address.indexOf("[") != -1){
		// Bracket syntax also sets the version field sent in the request, as shown below.
		IPv6 = true;
		// mbz_iPVN records 6 or 4 from the bracket syntax. requestSession passes it with the raw
		// sender bytes to determineSeReAddress to rebuild the sender's address.
		arrayOfdataRS[numRS].mbz_iPVN = 0x6;
		/* A TCP port number isn't allowed in the receiver address */
		if(address.indexOf("]:") != -1){
		    System.err.println("Error: The TCP port to be used in OWAMP-Control communication between the Server and receiver should be defined when running OWAMP_Server.");
		    System.err.println();
		    System.exit(1);
		}
		// Strips the brackets before the lookup.
		address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
	    }else{
		// Without brackets the version is 4, so an unbracketed IPv6 literal fails the colon test
		// just below.
		arrayOfdataRS[numRS].mbz_iPVN = 0x4;
		// Any colon at all is rejected for IPv4, including a port suffix.
		if(address.indexOf(":") != -1){
		    System.err.println("Error: The TCP port to be used in OWAMP-Control communication between the Server and receiver should be defined when running OWAMP_Server.");
		    System.err.println();
		    System.exit(1);
		}
	    }
		
	    // Resolution and selection mirror the sender address; only the error text differs.
	    InetAddress[] inetAddress = InetAddress.getAllByName(address);

	    for(i=0; i<inetAddress.length; i++){
	    
		if (IPv6 && inetAddress[i].getAddress().length == 16){
		    this.receiverAddress = inetAddress[i].getAddress();
		    break;
		}else if (!IPv6 && inetAddress[i].getAddress().length == 4){
		    this.receiverAddress = inetAddress[i].getAddress();
		    break;
		}
	    
		// No address of the chosen family was found for the receiver.
		if(i == inetAddress.length - 1){
		    System.err.println("Error: There isn't a valid IPv"+(IPv6 ? 6 : 4)+" address for the receiver address introduced ("+address+").");
		    System.err.println();
		    System.exit(1);
		}
	    }

	    /* Sender and receiver addresses should both be loopback addresses or neither */
	    if((InetAddress.getByAddress(this.senderAddress).isLoopbackAddress() && !InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress()) || (!InetAddress.getByAddress(this.senderAddress).isLoopbackAddress() && InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress())){
		// Inside this branch exactly one side is loopback, so exactly one of the two messages
		// prints.
		if(InetAddress.getByAddress(this.senderAddress).isLoopbackAddress())
		    System.err.println("Error: The sender address is loopback address and receiver address isn't.");
		if(InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress())
		    System.err.println("Error: The receiver address is loopback address and sender address isn't.");
		System.err.println();
		System.exit(1);
	    }
	
	    // Comparing byte lengths compares families: 4 against 16 means one IPv4 and one IPv6
	    // address, which this check refuses.
	    if(this.senderAddress.length != this.receiverAddress.length){
		System.err.println("Error: The sender and receiver address should have the same IP version.");
		System.err.println();
		System.exit(1);
	    }

	    // Copies the resolved receiver bytes into the request, as was done for the sender.
	    System.arraycopy(this.receiverAddress, 0, arrayOfdataRS[numRS].receiverAddress, 0, this.receiverAddress.length);
		
	}catch(NumberFormatException nfe){
	    // The receiver format help omits ports because receiver ports are not accepted.
	    System.err.println("Error: The the receiver address read is not a valid address ("+receiverAddress+").");
	    System.err.println("The receiver address should be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
	    System.err.println();
	    System.exit(1);
	}catch(Exception e){
	    System.err.println("Error: The the receiver address read is not a valid address ("+receiverAddress+").");
	    System.err.println("The receiver address should be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
	    System.err.println();
	    System.exit(1);
	}

	/* ------------------ paddingLenght ------------------ */
	try{
	    // Parse failures become -1 for the check below.
	    arrayOfdataRS[numRS].paddingLenght = Integer.parseInt(paddingLenght);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    arrayOfdataRS[numRS].paddingLenght = -1;
	}

	// Only -1 is tested, the same as for the packet count.
	if (arrayOfdataRS[numRS].paddingLenght == -1) {	    
	    System.err.println("Error: The value of paddingLenght read is not valid.");
	    System.exit(1);
	}

	/* ------------------ startTime ------------------ */
	arrayOfdataRS[numRS].startTime = new Timestamp(seconds, (short) 1);

	/* ------------------ timeOut ------------------ */
	double timeOut2 = 0;
	// The timeout is read as a double number of seconds, matching the seconds-to-milliseconds
	// conversion main applies to the same argument.
	try{
	    timeOut2 = Double.parseDouble(timeOut);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    timeOut2 = -1;
	}

	// Negative values and the -1 parse sentinel end the process.
	if (timeOut2 < 0) {	    
	    System.err.println("Error: The value of timeOut read is not valid.");
	    System.exit(1);
	}
	
	// Durations are built from double seconds with flag 0, unlike the start time, which is built
	// from epoch milliseconds with flag 1.
	arrayOfdataRS[numRS].timeout = new Timestamp(timeOut2, (short) 0);

	/* ------------------ typePDescriptor ------------------ */
	byte typePDescriptor_Type2 = 0;
	// The typeP descriptor type is parsed to a byte, and the -1 sentinel marks a parse failure.
	try{	
	    typePDescriptor_Type2 = (byte) Integer.parseInt(typePDescriptor_Type);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    typePDescriptor_Type2 = -1;
	}

	// Only types 0 and 1 are accepted. They select the two layouts in generateTypeP_Descriptor.
	if (typePDescriptor_Type2 == -1 || ((typePDescriptor_Type2 != 0) && (typePDescriptor_Type2 != 1))) {	    
	    System.err.println("Error: The type of typePDescriptor read is not valid.");
	    System.exit(1);
	}

	// The typeP value is the number packed into the descriptor.
	int typePDescriptor_Value2 = 0;
	try{	
	    typePDescriptor_Value2 = Integer.parseInt(typePDescriptor_Value);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    typePDescriptor_Value2 = -1;
	}

	// Only the -1 sentinel is rejected here; the value is not range-checked against the descriptor
	// layout.
	if (typePDescriptor_Value2 == -1) {	    
	    System.err.println("Error: The value of typePDescriptor read is not valid.");
	    System.exit(1);
	}
	// Packs type and value into four bytes. For example, type 0 with value 5 gives {0,0,20,0}.
	arrayOfdataRS[numRS].typeP_Descriptor = generateTypeP_Descriptor(typePDescriptor_Type2, typePDescriptor_Value2);

	/* ------------------ ScheduleSlotDescriptions ------------------ */
	arrayOfdataSSD[numRS] = new ScheduleSlotDescriptionsToBeSend [arrayOfdataRS[numRS].numberOfScheduleSlots];

	// Every slot receives the same slotType and slotParameter argument. For type 0, each slot
	// still gets its own random value, because generateSlotParameter draws afresh on each call.
	for(i=0; i<arrayOfdataRS[numRS].numberOfScheduleSlots; i++){
	    arrayOfdataSSD[numRS][i] = new ScheduleSlotDescriptionsToBeSend();

	
	    /* Reading slot descriptions */
	    /* -------------------------- */
	
	    /* Slot type */
	    try{
		// The slot type is parsed once per slot from the same argument text.
		arrayOfdataSSD[numRS][i].slotType = (byte) Integer.parseInt(slotType);
	    }
	    catch (NumberFormatException nfe){
		System.err.println(nfe);
		arrayOfdataSSD[numRS][i].slotType = -1;
	    }

	    // The message carries the slot index to identify the failing slot, even though all slots
	    // share one value.
	    if (arrayOfdataSSD[numRS][i].slotType != 0 && arrayOfdataSSD[numRS][i].slotType != 1) {	    
		System.err.println("Error: The value of slotType "+i+" read is not valid.");
		System.exit(1);
	    }

	    /* Slot parameter */
	    double slotParameter2 = 0;
	    try{
		// The slot parameter is in seconds. For type 0 it is the mean of the exponential draw; for
		// type 1 it is the fixed value.
		slotParameter2 = Double.parseDouble(slotParameter);
	    }
	    catch (NumberFormatException nfe){
		System.err.println(nfe);
		slotParameter2 = - 1;
	    }

	    // Negative values end the process; zero is accepted.
	    if (slotParameter2 < 0) {	    
		System.err.println("Error: The value of slot parameter "+i+" read is not valid.");
		System.exit(1);
	    }


	    /* Slot parameter */
	    if(arrayOfdataSSD[numRS][i].slotType == 0){
		// Type 0 replaces the given mean with one exponential draw. For example, a mean of 0.5 and
		// a uniform draw of 0.5 give about 0.347 seconds.
		arrayOfdataSSD[numRS][i].slotParameter = generateSlotParameter(slotParameter2);
	    }else{
		// Type 1 stores the value unchanged as a duration.
		arrayOfdataSSD[numRS][i].slotParameter = new Timestamp(slotParameter2, (short) 0);
	    }
	}
	
	/* END of reading values from the arguments */
	/* ------------------------------------------------------- */

	try{
	    
	    /* Server Socket TCP instantiation */        
	    serverSocket = new ServerSocket();
	    
	}catch (IOException e1){
	    
	    // As in the other constructor, a failure to create the ServerSocket is only printed.
	    System.err.println(e1);
	    
	}
	    
    }



    /* ------------------------------------------ PROTECTED VARIABLES ------------------------------------------ */

    /* Socket TCP to Server */
    protected Socket socketToServer;

    /* ------------------------------------------ PRIVATE VARIABLES ------------------------------------------ */

    /* Sender address */
    private byte[] senderAddress = new byte[16];

    /* Receiver address */
    private byte[] receiverAddress = new byte[16];
   
    
    /* Array of sockets */
    private Socket[] arrayOfSocketToSender;

    /* Array TCP port numbers of Sender */
    private int[] arrayOfSenderTCPportNumber;
   
    /* Array of objects of RequestSession type */
    private RequestSessionToBeSend[] arrayOfdataRS;

    /* Server address */
    private InetAddress serverAddress;

    /* Server TCP port number */
    private int serverTCPportNumber;

    /* Option */
    private int option;

    /* File named clientRSdir */
    private static File clientRSdir = new File("clientRSdir");

    /* Variable for the seed */
    private long seed;
   
    /* Data of AcceptSession type to be received instantiation */
    private AcceptSessionReceiver dataASr = new AcceptSessionReceiver();

    /* Data of StartingTestSessions type to be sent instantiation */
    private StartingTestSessionsToBeSend dataSTS = new StartingTestSessionsToBeSend();

    /* Data of Start_Ack type to be received instantiation */
    private Start_AckReceiver dataSA = new Start_AckReceiver();

    /* Data of SessionDescriptionRecord type to be received instantiation */
    private SessionDescriptionRecordReceiver[] arrayOfdataSDRr;
    
    /* Data of SessionDescriptionRecord type to be sent instantiation */
    private SessionDescriptionRecordToBeSend[] arrayOfdataSDRs;

    /* Number of SessionDescriptionRecord entries */
    private int numSDR = 0;

    /* Array of objects of ScheduleSlotDescriptions type */
    private ScheduleSlotDescriptionsToBeSend[][] arrayOfdataSSD;

    /* BufferedReader instantiation to be used in reading values sended by System.in */
    private BufferedReader systemInReader;
    

//****************************************************************************
//methods
//****************************************************************************

  public void showMenu(){
    // Prints the top-level menu and loops until the option field holds a value from 0 to 5. The
    // choice is left in the field, not returned, so main reads session.option after the call.
    // Options 6 and end of input never return; they stop requested sessions and exit.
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
        // readLine returns null at end of standard input. That case is turned into an IOException
        // so the handler below can stop open sessions and exit.
        line = systemInReader.readLine();
        // The explicit throw keeps a null line away from trim and parseInt.
        if (line == null) throw new IOException("End of standard input.");
        line = line.trim();
        // The parsed choice goes into the field that main and startingTestSessions read later.
        option = Integer.parseInt(line);
      } catch(NumberFormatException e){
        // An empty line selects 0, Connection-Setup, as the default.
        if (line.length()==0)
          option = 0;
        else{
          // Any other non-numeric text becomes -1. That fails the range test below and triggers
          // the retry prompt.
          System.err.println(e);
          option = -1;}
      } catch(IOException e){
        // A read failure ends the program, but first it stops the sessions requested so far so
        // that peers are told.
        System.err.println(e);
        //Finish all sessions.
        if (numRS!=0){
          // stopAllSessions receives the Server socket, the sender sockets and the count numRS of
          // accepted requests.
          System.out.println("All sessions requested so far " +
                             "will be finished.");
          System.err.println();
          StopSessions.stopAllSessions
            (socketToServer,arrayOfSocketToSender,numRS,true);}
        System.exit(1);}

      //Finish all sessions.
      if (option==6){
        // On Finish, sessions are stopped only while the Server connection is still up. Exit
        // status is 1 in both cases.
        if ((numRS!=0) && (isSocketConnected(socketToServer))){
          System.out.println("All sessions requested so far " +
                             "will be finished.");
          StopSessions.stopAllSessions
            (socketToServer,arrayOfSocketToSender,numRS,true);}
        // The program exits here, so option 6 never reaches the switch in main.
        System.exit(1);}

      // Values 0 to 5 end the loop. Anything else prints the list again after the user presses
      // Enter.
      if ((0<=option) && (option<=5)) test=false;
      else{
        System.out.println("You have to choose one of the listed options.");
        System.out.println("Press Enter to continue...");
        try{ systemInReader.readLine();}
        catch(IOException e){System.err.println(e);}}

      // Start-session and Fetch handles a single request, so with two or more requests the loop
      // repeats by setting test back to true.
      if((option==5)&&(numRS>1)){
        test = true;
        System.out.println("This option is only available if you make just one RS.");
        System.out.println("With more than one RS you should choose option 2.");
        System.out.println("Press Enter to continue...");
        try{ systemInReader.readLine();}
        catch(IOException e){System.err.println(e);}}

    } while(test);

  }

  /**
   * Negotiates the request stored at index numRS. It first contacts the request's Session-Sender
   * over a new control connection, then sends the full request to the Server, then resends it to
   * the sender with the Server's ports and SID. On success it increments numRS and grows the
   * per-session arrays by one. closeConnection decides whether a Server refusal stops every
   * earlier session or only closes this sender's socket.
   */
  public boolean requestSession(boolean closeConnection){
    //Verify if startTime is less than the present time + Timeout.
    if (arrayOfdataRS[numRS].startTime.timeInMillisecondsSince1970() +
       arrayOfdataRS[numRS].timeout.timeInMillisecondsSince1900() < (long) hiResTimer.milliTime()){
      // Reached when startTime plus the timeout lies before the timer's current time. A start 30 s
      // ago with a 10 s timeout fails; a start 5 s ago with the same timeout passes.
      System.err.println("Error: The startTime is in the past, and separated from the " +
                         "present by more than Timeout.");
      System.err.println();
      return false;}

    //Verify if the socket to the server is open.
    if (!isSocketConnected(socketToServer)){
        System.err.println("Error: You should connect to a server first, before " +
                           "trying this operation.");
        System.err.println();
        // Earlier accepted sessions are stopped because their Server control link is gone. The
        // false flag is passed since that socket is not connected.
        if (numRS!=0){
          StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,false);}
        return false;}

    //Verify if at least one of Conf-Sender and Conf-Receiver is 1.
    if ((arrayOfdataRS[numRS].confSender == 0)&&
        (arrayOfdataRS[numRS].confReceiver == 0)){
       // This enforces the rule that the constructors and readConfigFile leave to this method.
       System.err.println("Error: At least one of Conf-Sender and Conf-Receiver MUST be 1.");
       System.err.println();
       return false;}

    //If the receiver is client-configured, the Control-Client generates the SID.
    if (arrayOfdataRS[numRS].confReceiver==0){
      // With a client-configured receiver the client makes the SID. Otherwise the SID arrives in
      // the Server's Accept-Session and is copied in the switch below.
      arrayOfdataRS[numRS].sid = generateSid();}

    //Send a Connection Set-Up request to the Session-Sender.
    arrayOfSocketToSender[numRS] =
      connectionSetupRequest(mode,
                             determineSeReAddress
                               (arrayOfdataRS[numRS].mbz_iPVN,
                                arrayOfdataRS[numRS].senderAddress),
                             arrayOfSenderTCPportNumber[numRS], TIMEOUT);

    // A null socket means connectionSetupRequest could not set up the control connection to this
    // sender, using mode, the rebuilt sender address and its TCP port.
    if (arrayOfSocketToSender[numRS] == null){
      System.err.println("Error: The Session-Sender specified doesn't exist.");
      System.err.println();
      return false;}

    //Send Request-Session.
    arrayOfdataRS[numRS].sendRequestSession(arrayOfSocketToSender[numRS]);

    //Receive the Accept-Session.
    if (!dataASr.receiveAS(arrayOfSocketToSender[numRS])){
      // The sender socket is closed so it does not stay open for a request that was never counted
      // in numRS.
      System.err.println("Error: Error receiving packet AcceptSession from sender, "+
                         "in operation Request session.");
      System.err.println();
      closeSocket(arrayOfSocketToSender[numRS]);
      return false;}

    //Verify the contents of Accept-Session.
    if (dataASr.accept==1){
      // An accept value of 1 from the sender is treated as a refusal of the test port. The listed
      // causes are hints printed for the user.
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
      closeSocket(arrayOfSocketToSender[numRS]);
      return false;}

    //If the sender is not configured, the Control-Client copies
    //the port number from Accept-Session.
    if (arrayOfdataRS[numRS].senderPort == 0){
      // When no sender port was configured, the sender's chosen port is copied in, so the request
      // sent to the Server carries a concrete port.
      arrayOfdataRS[numRS].senderPort = dataASr.port;}

    //Send (Complete)RS and SSDs.
    arrayOfdataRS[numRS].sendCompleteRequestSession(arrayOfdataSSD[numRS],
                                                    socketToServer);

    //Receive the Accept-Session.
    if (!dataASr.receiveAS(socketToServer)){
      // stopAllSessions gets numRS+1 so it also covers this sender's socket, which is open but not
      // yet counted.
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
    // verifyAcceptValue returning true marks a refusal. The error hint lists possible causes on
    // the Server and receiver side.
    if (verifyAcceptValue(dataASr.accept, "Server", socketToServer, errorStr)){
      System.err.println("The server rejected the requested session.");
      System.err.println();
      // With closeConnection false (as in both batch paths and the menu), a refusal closes only
      // this sender's socket and earlier sessions stay requested.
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
      // With a client-configured receiver, the Server's port is copied into senderPort only when
      // the sender is server-configured.
      case 0: //Client-configured
        if (arrayOfdataRS[numRS].confSender == 1)
          arrayOfdataRS[numRS].senderPort = dataASr.port;
        break;
      // With a server-configured receiver, the Server's port fills receiverPort when the sender is
      // client-configured, and the Server's SID replaces the request's SID.
      case 1: //Server-configured
        if (arrayOfdataRS[numRS].confSender == 0)
          arrayOfdataRS[numRS].receiverPort = dataASr.port;
        // Copies as many SID bytes as the Accept-Session holds into the start of the request's sid
        // field.
        System.arraycopy(dataASr.sid,0,arrayOfdataRS[numRS].sid,0,dataASr.sid.length);
        break;
    }

    //Request Session to Session-Sender.
    if (!requestSessionToSender(numRS)){
      // requestSessionToSender resends the request, now carrying the negotiated ports and SID, to
      // the same sender socket.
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
    // After the increment, each array gets length numRS+1 with the old entries copied and a null
    // slot at index numRS. For example, the first success takes numRS from 0 to 1, gives arrays of
    // length 2, and leaves index 1 empty for the next configuration.
    System.arraycopy(arrayOfSocketToSender,0,arrayOfSocketToSenderAux,0,numRS);
    arrayOfSocketToSender = arrayOfSocketToSenderAux;

    //Alter arrayOfSenderTCPportNumber
    int[] arrayOfSenderTCPportNumberAux = new int[numRS+1];
    // The sender TCP port array grows in step, so its index numRS is free for the next request.
    System.arraycopy(arrayOfSenderTCPportNumber,0,
                     arrayOfSenderTCPportNumberAux,0,numRS);
    arrayOfSenderTCPportNumber = arrayOfSenderTCPportNumberAux;

    //Alter arrayOfdataRS
    RequestSessionToBeSend[] arrayOfdataRSAux = new RequestSessionToBeSend[numRS+1];
    // The new request slot is null, so callers must assign arrayOfdataRS[numRS] before calling
    // again.
    System.arraycopy(arrayOfdataRS,0,arrayOfdataRSAux,0,numRS);
    arrayOfdataRS = arrayOfdataRSAux;

    //Alter arrayOfdataSSD
    ScheduleSlotDescriptionsToBeSend[][] arrayOfdataSSDAux
      = new ScheduleSlotDescriptionsToBeSend[numRS+1][];
    for (int i=0;i<numRS;i++){
      // Each slot-description row gets a new array holding the same slot objects, since arraycopy
      // on object arrays copies references.
      arrayOfdataSSDAux[i] = new ScheduleSlotDescriptionsToBeSend[arrayOfdataSSD[i].length];
      System.arraycopy(arrayOfdataSSD[i],0,arrayOfdataSSDAux[i],0,arrayOfdataSSD[i].length);
    }
    arrayOfdataSSD = arrayOfdataSSDAux;

    // Returning true means the request at the old numRS was accepted by the Server and the sender.
    return true;
  }

  /**
   * Starts every requested session. It sends Starting-Test-Sessions to each Session-Sender and
   * checks its Start-Ack, then does the same with the Server. It then waits in waitTotalTimeToWait
   * for the sessions to end and may fetch results, depending on the option chosen before the wait.
   * With saveArrayOfRStoFiles set, each open session's request is first written under clientRSdir.
   * Any failure stops the sessions so far and returns false.
   */
  public boolean startingTestSessions(boolean saveArrayOfRStoFiles){
    byte accept =0;
    String errorStr;
    boolean error = false;

    //Verify if the socket to the server is open and a session was accepted.
    if (!isSocketConnected(socketToServer)){
        System.err.println("Error: You should connect to a server first and request " +
                           "a session, before trying this operation.");
        // The sessions are stopped with the false flag because the Server socket is not connected.
        if (numRS!=0){
          StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,false);
          System.runFinalization();
          System.gc();}
        return false;}
    // At least one accepted request is required; numRS counts only requests that succeeded.
    if (numRS<1){
        System.err.println("Error: You should request a session to a server first and " +
                           "wait for an accept message, before trying this operation.");
        System.err.println();
        return false;}

    //Verify if the socket to the senders are open and send Starting-Test-Sessions.
    for (int i=0;i<numRS;i++){
      // Each sender's control socket is checked just before its Starting-Test-Sessions is sent.
      if (!isSocketConnected(arrayOfSocketToSender[i])){
        System.err.println("Error: Error in Starting Test Session operation.");
        System.err.println("Error: The socket connection to sender nº" + (i+1) +
                           " on "+ arrayOfSocketToSender[i]+ " is closed.");
        System.err.println();
        // accept is set to 1 as a failure marker, and the break leaves later senders unstarted
        // before everything is stopped below.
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
          // verifyAcceptValue returning true means this sender refused to start.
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
    // Any sender failure stops the sessions and returns false before the Server is told to start.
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
        // No Start-Ack from the Server means the sessions are stopped with the true flag.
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
      // A Server refusal stops the sessions before the messages are printed.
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
    // Finds the session with the largest expected duration and keeps that session's timeout for
    // the final sleep. Durations of 8000 and 12000 with timeouts of 2000 and 3000 give 12000 and
    // 3000.
    for (int i=0;i<numRS;i++){
      ti = totalTimeToWait(arrayOfdataRS[i],arrayOfdataSSD[i],hiResTimer);
      if (totalTimeToWait < ti){
        totalTimeToWait = ti;
        // This keeps the timeout of the same session whose duration won, not the largest timeout
        // overall.
        timeOutOfLongestSession = arrayOfdataRS[i].timeout.timeInMillisecondsSince1900();}}
    // The request files are written only for sessions whose sender socket is still open.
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
      // waitTotalTimeToWait has already stopped or closed what it needed to before returning
      // false.
      System.runFinalization();
      System.gc();
      return false;}
    System.out.println("End of all Test Sessions started.");
    System.out.println();

    // The option is read from start_option, because waitTotalTimeToWait overwrites the option
    // field while reading commands. The value -1 is set by the batch paths, which fetch on their
    // own, so the Server socket is left open here for them.
    if (start_option==-1){
        System.runFinalization();
        System.gc();
        return true;}
    //If the user chooses Start-Session and Fetch or Stop-Sessions option, the fetch
    //method is moved to OWAMP_FetchClient class.
    else{
      // For menu option 2, the fetch client gets every request and slot array and loops
      // processFetchSession(false) until it returns false. The break after the first session whose
      // start time has passed means the fetch runs once.
      if (start_option==2){
        for (int i=0;i<numRS;i++){
            if (arrayOfdataRS[i].startTime.timeInMillisecondsSince1970()<hiResTimer.milliTime()){
              // The fetch client reuses socketToServer, which is closed right after the fetch
              // loop.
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
        // For other options (from the menu, option 5), only session 0 is fetched, and only once
        // its start time has passed.
        if (arrayOfdataRS[0].startTime.timeInMillisecondsSince1970()<hiResTimer.milliTime()){
          System.out.println(" Option was Start-session and Fetch: ");
          System.out.println();
          OWAMP_FetchClient fetch = new OWAMP_FetchClient
            (serverAddress,serverTCPportNumber,arrayOfdataRS[0],socketToServer,
                             systemInReader,hiResTimer);
          // When the fetch fails, the session's request file under clientRSdir, named from the hex
          // SID plus ".rs", is deleted if it exists.
          if (!fetch.fetchSession(0,-1,0)){
            System.err.println("Error: Error processing Fetch Session.");
            // The file name matches the one arrayOfRStoFiles writes for the same SID.
            File sessionFileName = new File(clientRSdir.getPath()+File.separator+
                                   owampHexEncode(arrayOfdataRS[0].sid)+".rs");
            if (sessionFileName.exists()){
              sessionFileName.delete();}}}}}

    // The fetch paths end by closing the Server connection. Only the -1 path above skips this.
    closeSocket(socketToServer);
    System.runFinalization();
    System.gc();
    return true;
  }

  /**
   * Sends the complete request, with slot descriptions, for session index to its Session-Sender
   * over the control socket opened in requestSession, and reads the Accept-Session. It runs after
   * the Server has accepted, so the sender learns the final ports and SID. The sender socket is
   * closed on a read failure or refusal, but the caller decides about other sessions.
   */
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
      // The sender socket is closed on a read failure; requestSession then stops the remaining
      // sessions.
      System.err.println("Error: Error receiving packet AcceptSession in operation "+
                         "Request session.");
      System.err.println();
      closeSocket(arrayOfSocketToSender[index]);
      return false;}

    //Verify the contents of the Accept-Session.
    boolean error = false;
    // No hint text is given to verifyAcceptValue for sender refusals.
    String errorStr = "";
    error = verifyAcceptValue
              (dataASr.accept, "Session-Sender", arrayOfSocketToSender[index],errorStr);
    if (error){
      System.err.println("The Session-Sender rejected the requested session.");
      System.err.println();
      closeSocket(arrayOfSocketToSender[index]);
      return false;}

    // Success leaves the sender socket open for Starting-Test-Sessions and Stop-Sessions.
    return true;
  }

    /**
    * The method which corresponds to the client's state related-to the operation
    * of end of the test sessions (Primitive Stop-Sessions and Simple primitive Stop-Session-Sender)
    * for the OWAMP-Test sessions protocol of Control-Client.
    * 
    * @return boolean value.
    */
    public boolean waitTotalTimeToWait(long startTime,double totalTimeToWait, double timeOutOfLongestSession) {
        // Polls standard input with ready() so that it never blocks, and calls testStopSession on
        // each pass. That call waits 3000 ms on the Server socket when no command was typed and
        // 1000 ms once one was read. The loop ends when every session has sent its record (numSDR
        // equals numRS) or when startTime plus totalTimeToWait has passed.
        try{
            boolean endTotalTimeToWait=false;
            double timeOutToWait=0.0;
            // This holds the last set of records received from a sender; testStopSession and
            // stopSessionToSender overwrite it.
            arrayOfdataSDRr=new SessionDescriptionRecordReceiver[1];
			// One slot per session, filled in the order the senders stop. numSDR counts the filled
			// slots and indexes the next one.
			arrayOfdataSDRs=new SessionDescriptionRecordToBeSend[numRS];
            // The count restarts for each wait, because the batch loop in processCIsession reuses
            // the object.
            numSDR=0;
            int numOfSS=0; // Number of sessions stopped by the user
            do{
	            System.out.println("The only commands available now are: ");
	            System.out.println();
	            System.out.println("3  -  Stop-session ");
                System.out.println("6  -  Finish ");                
                System.out.println(" ");
                System.out.print("Choose one of the options: ");
	            // Resetting option to 0 keeps the inner loop polling until 3 or 6 is read.
	            option=0;
                // This is the idle poll length handed to testStopSession.
                timeOutToWait=3000.0; // Default value
	            do{
                
                    // ready() checks for buffered input, so polling continues without waiting for
                    // a full line.
                    if (systemInReader.ready()) {
                        // Read Command from user
                        try {
                            // Text that is not a number leaves option at 0, so polling simply
                            // continues.
                            option=Integer.parseInt(systemInReader.readLine().trim());
                        }
                        catch(NumberFormatException nfe) {
                            System.err.println(nfe);
                            option=0;
                        }
                        // Any other number reprints the two allowed commands and keeps polling.
                        if (option!=3 && option!=6) {
                            System.err.println("Error: The only command available is Stop-Sessions or Finish.");
                            System.out.println(" ");
                            System.out.println("3  -  Stop-session ");
                            System.out.println("6  -  Finish ");		
                            System.out.println(" ");			
				            System.out.print("Choose one of the options: ");
                        }
                    }
                    // A command shortens the Server wait so the choice is acted on sooner.
                    if (option==3 || option==6) {
                        timeOutToWait=1000; // Default value
                    }
                    // A false return means testStopSession has already stopped or closed the
                    // sessions, so the method returns without more cleanup.
                    if(!testStopSession(timeOutToWait)) return false;
                    // Control of stop-time 
                    if (numSDR==numRS || (startTime + totalTimeToWait) < (long)hiResTimer.milliTime()) {
						// Timeout. The loop must be ended
						if (numSDR!=numRS) {
                            // The deadline passed before every sender reported, so results are
                            // discarded and everything is stopped.
                            System.err.println("Error: Total time to wait occurred and not all the Senders sent the Session Description Record.");
                            System.err.println("Error: All the results will be invalidated.\n");
                            StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                            return false;
						}
						else { // numSDR==numRS. All the Senders sent the Session Description Records
							// Sleep for the longest timeout time
							try {
								// With every record in, it sleeps for the longest session's
								// timeout before ending the wait. Any interruption is ignored.
								sleep((long)timeOutOfLongestSession);
							}
							catch(Exception ie) {}
							// endTotalTimeToWait skips the command handling below and ends the
							// outer loop.
							endTotalTimeToWait=true;
							break;
						}
                    } // End of stop-time control
                    
                }while (option!=3 && option!=6);

	            // The possible commands are 3 or 6
				if (!endTotalTimeToWait) {
					// j counts sessions whose sender socket is still open. selectedIndexes maps a
					// displayed choice minus one to the session index.
					int j=0,i=0;
					// The array has one entry per session, enough for every open one.
					int selectedIndexes[]=new int[numRS];
					// Prepare the possible options
					if (option==3) {
						// Print the options to stop sessions
						String senderStrAddress="";
						// maxLength is the width of the longest sender host name, used to align
						// the table columns.
						int maxLength=0;
						do {
							System.out.println("Choose which session do you want to stop: ");
							System.out.println();
							maxLength=0;
							// A closed sender socket marks a finished session, so only open ones
							// are listed.
							for (i=0; i<numRS; i++) {
								if (!arrayOfSocketToSender[i].isClosed()) {
									// The raw sender bytes and the version field are turned back
									// into an address to show its host name.
									senderStrAddress=determineSeReAddress(arrayOfdataRS[i].mbz_iPVN,arrayOfdataRS[i].senderAddress).getHostName();
									// Check on the length of sender address
									maxLength=(senderStrAddress.length()>maxLength)?senderStrAddress.length():maxLength;
								}
							}
							// Print the header padded to the longest sender address
							j=0;
							// The header is padded to the longest name: with a 20-character name,
							// six spaces follow the 14-character "Sender Address".
							System.out.print("index\tSender Address");
							for (int c=0; c<maxLength-"Sender Address".length(); c++) {
								System.out.print(" ");
							}
							System.out.print("\t-->\tReceiver Address\n\n");
							// The second pass prints the rows and fills selectedIndexes in the
							// same order as the numbering.
							for (i=0; i<numRS; i++) {
								if (!arrayOfSocketToSender[i].isClosed()) {
									senderStrAddress=determineSeReAddress(arrayOfdataRS[i].mbz_iPVN,arrayOfdataRS[i].senderAddress).getHostName();
									// Rows are numbered from 1, so choice k refers to
									// selectedIndexes[k-1].
									System.out.print((j+1)+"º\t"+senderStrAddress);
									// Print the offset
									for (int c=0; c<maxLength-senderStrAddress.length(); c++) {
										System.out.print(" ");
									}
									System.out.print("\t-->\t"+determineSeReAddress(arrayOfdataRS[i].mbz_iPVN,arrayOfdataRS[i].receiverAddress).getHostName()+"\n");
									// Save the sessions with open socket
									selectedIndexes[j]=i;									
									j+=1;
								}
							}
							// The extra choice j+1 stops every listed session. With three open
							// sessions, choices 1 to 3 pick one and 4 picks all.
							System.out.println((j+1)+"º\tClose all sessions.  ");
                            // 0 means no choice has been typed yet, which keeps the inner loop
                            // polling.
                            option=0;
							do {// Wait for the user's choice
                                timeOutToWait=3000.0; // Default
								// The loop polls without blocking, just like the command loop
								// above.
								if (systemInReader.ready()) {
                                    // Read Command from user
									try {
										option=Integer.parseInt(systemInReader.readLine().trim());
									}
									catch(NumberFormatException nfe) {
										System.err.println(nfe);
										// A non-number becomes -1. That leaves the inner loop,
										// fails the range test below and reprints the list.
										option=-1;
									}
                                    timeOutToWait=1000; // Default
								}
                                // Sessions may end on their own while the user is choosing, so
                                // Stop-Sessions polling continues here.
                                if(!testStopSession(timeOutToWait)) return false;
                                // Control of stop-time 
                                if (numSDR==numRS || (startTime + totalTimeToWait) < (long)hiResTimer.milliTime()) {
                                    // Timeout. The loop must be ended
                                    if (numSDR!=numRS) {
                                        System.err.println("Error: Total time to wait occurred and not all the Senders sent the Session Description Record.");
                                        System.err.println("Error: All the results will be invalidated.\n");
                                        StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                                        return false;
                                    }
                                    else { // numSDR==numRS. All the Senders sent the Session Description Records
                                        // Sleep for the longest timeout time
                                        try {
                                            sleep((long)timeOutOfLongestSession);
                                        }
                                        catch(Exception ie) {}
                                        endTotalTimeToWait=true;
                                        // This break leaves the choice loop; the test after it
                                        // then leaves the list loop as well.
                                        break;
                                    }
                                } // End of stop-time control
                            } // End of do while: waiting for the user's choice
							while(option==0);
							
							// Every session already sent its record, so no user choice is acted
							// on.
							if (endTotalTimeToWait) { // All sessions stopped
								break;
							}
							// Choosen option must be a valid session 
							if (option>j+1 || option<0) {
								System.err.println();
								System.err.println("Error: The option entered is not valid.");
								System.err.println();
							}
						} while(option>j+1 || option<0);
					}
					else { // option==6
						// Stop all the sessions
						j=0;
						// For Finish, every open session is selected.
						for (i=0; i<numRS; i++) {
							if (!arrayOfSocketToSender[i].isClosed()) {
								// Save the sessions with open socket
								selectedIndexes[j]=i;									
								j+=1;
							}
						}
						// Setting option to j+1 reuses the stop-all branch below.
						option=j+1;
					}
					
					// This skip matters when every record arrived during the choice loop.
					if (!endTotalTimeToWait) {// Must stop some sessions
						// begin and end bound the slice of selectedIndexes to stop. With j = 3,
						// choice 2 gives begin 1 and end 2, stopping selectedIndexes[1]. Choice 4
						// gives begin 0 and end 3.
						int begin=0,end=option;
						// Any single choice narrows the slice to one entry.
						if (option!=j+1) { //j+1 is the last index
							begin=end-1;
						}
						else {
							// The close-all choice covers entries 0 to j-1.
							end=option-1; // all sessions
						}
						// Send and receive the Stop-Sessions to send and receive
						int index=0;
						// Each chosen session is stopped with the sender first, then reported to
						// the Server, one at a time.
						for (i=begin; i<end; i++) {
							// On success stopSessionToSender has stored the sender's record at
							// numSDR-1. On failure it has already stopped everything.
							if(!stopSessionToSender(selectedIndexes[i])) {
								return false;
							}
							// One Stop-Sessions goes to the Server per stopped session. It is
							// built with 1 here, while the final message uses the count of records
							// not yet forwarded.
							dataSSs=new StopSessionsToBeSend((short)0,1);//Accept always is correct
							// The record just added, at numSDR-1, travels with this message.
							dataSSs.sendCompleteSS(arrayOfdataSDRs[numSDR-1],socketToServer);
							// Clearing the slot keeps the final Stop-Sessions from sending this
							// record a second time.
							arrayOfdataSDRs[numSDR-1]=null;
							// Waits up to 120000 ms for the Server's reply.
							short stopVal=dataSSr.receiveSS(socketToServer,120000.0);
							// A reply with a nonzero accept is treated as the Server refusing. The
							// results are discarded and the sessions are stopped.
							if (stopVal==1 && dataSSr.accept!=0) {
								verifyAcceptValue(dataSSr.accept,"Server",socketToServer,"Error: All results will be invalidated.");
								StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,false);
								return false;
							}
							else if(stopVal!=1) {
								// 0 means no reply arrived within the wait.
								if(stopVal==0) {
									System.err.println("Error: The Server didn't response the StopSession.\n");
								}
								System.err.println("Error: All results will be invalidated.");
								System.err.println();
								// -2 stops with the false flag, as in testStopSession's
								// socket-error case. Other codes use true.
								if(stopVal==-2) {
									StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,false);
									return false;
								}
								// This path covers 0, the reply timeout, and other codes besides 1
								// and -2.
								StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
								return false;
							}
							// index counts sessions stopped in this round. numOfSS counts them
							// across rounds and later sizes the final message.
							index+=1;
							numOfSS+=1;
						}
						// With every record collected, the wait ends. When something was stopped
						// this round, it first sleeps for the timeout of the first chosen session.
						if (numSDR==numRS) {
							// It is needed receive all stop-Session in arrayOfdataSDR
							// Wait the timeout to be sure that all data has arrived
							if (index!=0) {// Not necessary sleep when all the sessions have been finished before
								// sleepTime gets that timeout truncated to an int.
								sleepTime((int)arrayOfdataRS[selectedIndexes[begin]].timeout.
										timeInMillisecondsSince1900());
								// If the user stopped every session, each record has already gone
								// to the Server, so no final Stop-Sessions is needed.
								if (numOfSS==numRS) { //all Stop-Session
									return true;
								}
							}
							// Otherwise the loop exits and the remaining records are sent below.
							endTotalTimeToWait=true;
						}
						else {
							// Calculate the totalTimeToWait again 
							if (index!=0) {// Not necessary when all the sessions have been finished before
								// Some sessions are still running, so the deadline is recomputed
								// from those with open sockets. It is still measured from the
								// original startTime.
								double ti=0.0;
								totalTimeToWait=0.0;
								// Only sessions whose sender socket is still open count toward the
								// new duration.
								for (i=0; i<numRS; i++) {
									if (!arrayOfSocketToSender[i].isClosed()) {
										// Stop-Session not received.
										ti=totalTimeToWait(arrayOfdataRS[i],arrayOfdataSSD[i],hiResTimer);
										totalTimeToWait=(totalTimeToWait<ti)?ti:totalTimeToWait;
									}
								}
								// The same 120000 ms margin that startingTestSessions adds is
								// applied again.
								totalTimeToWait+=120000.0;
							}
						}
					}
				} // End of if end total time to wait not occurred
			}while(!endTotalTimeToWait);
            // All the receivers has sent the Stop-Sessions
            System.out.println("All Test Session finished");
            // The final message carries the records not yet forwarded. Three sessions with one
            // stopped by the user give a count of 2.
            dataSSs=new StopSessionsToBeSend((short)0,numRS-numOfSS);//Only the Stop-Sessions unsent
            dataSSs.sendCompleteSS(arrayOfdataSDRs,socketToServer);
			// The maximum time is performed to receive all the data 120 seconds for each the Stop-Session message
			short stopVal=dataSSr.receiveSS(socketToServer,(numRS-numOfSS)*120000);
            // A refusal or a failed reply closes the Server socket and returns false.
            if (stopVal==1 && dataSSr.accept!=0) {
				verifyAcceptValue(dataSSr.accept,"Server",socketToServer,"Error: All results will be invalidated.");
				closeSocket(socketToServer);
                return false;
            }
            else if(stopVal!=1) {
				// As with the per-session messages, 0 means no reply arrived.
				if(stopVal==0) {
					System.err.println("Error: The Server didn't response the StopSession.\n");
				}
				closeSocket(socketToServer);
                return false;
			}
			// The data for all the Receivers have been sent and the Server replies the 
			// Stop-Sessions messages
			// Not necessary to close the socket
            return true;
        }
        catch (IOException ioe) {
            // An IOException from ready or readLine stops every session.
            System.err.println(ioe);
            System.err.println();
            System.err.println("All sessions requested so far will be finished.");
            System.err.println();
            StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
        }
        // This is reached only after the IOException handler.
        return false;
    }
    
    /**
    * Checks whether the Server or any Session-Sender has sent a Stop-Sessions
    * message and collects the Session-Description-Records of the stopped sessions.
    * 
    * @param timeOutToWait time to wait for a Stop-Sessions message from the Server.
    * @return false if all the sessions have been finished.
    */
    public boolean testStopSession(double timeOutToWait) {
        // A lost Server connection is treated as the end of every session. It is stopped with the
        // false flag because the socket is unusable.
        if (!isSocketConnected(socketToServer)) {
            System.err.println("Error: The socket connection to Server is no longer available. All sessions will be finished.");
            System.err.println();
            StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,false);
            return false;
        }
        else {
            // dataSSr is the object to perform receive operation of Stop sessions 
            short stopVal=dataSSr.receiveSS(socketToServer,timeOutToWait);
            // receiveSS codes as handled here: -2 is a socket error, -1 and 1 with a nonzero
            // accept end everything, 1 with accept 0 is an error, and 0 is a timeout that lets
            // polling go on.
            if (stopVal==-2) { // Error in socket
                StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,false);
                System.err.println("All sessions will be finished.");
                System.err.println();
                return false;
            }
            else if (stopVal==-1 || (stopVal==1 && dataSSr.accept!=0)) {
                //The Server decided to finish all the sessions
                if (stopVal!=-1) {
                    // A Server Stop-Sessions with a nonzero accept is explained through
                    // verifyAcceptValue before stopping with the false flag.
                    System.out.println("StopSession from Server on "+socketToServer);
                    verifyAcceptValue(dataSSr.accept,"Server",socketToServer,"");
                    StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,false);
                }
                else {
                    // -1 stops the sessions with the true flag.
                    StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                }
                System.err.println("All sessions will be finished.");
                System.err.println();
                return false;
            }
            else if(stopVal==1) { // 1) StopSession from Server with accept zero
                // A Stop-Sessions the client did not ask for, with accept zero, is treated as an
                // error that ends everything.
                System.out.println("StopSession from Server on "+socketToServer);
                System.err.println("Error: Error in StopSession operation from Server.");
                System.err.println();
                System.err.println("  Possible errors:");
                System.err.println("  i)   The Server is trying to stop sessions that it didn't initiate.");
                System.err.println();
                System.err.println("All sessions will be finished.");
                System.err.println();
                StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                return false;
            }
            // 2) 0 Timeout has occurred without receiving the message. Continue.
        }
        // Reached only when the Server wait timed out with nothing received.
        int i=0;
        // The Server didn't finish the sessions
        for (i=0; i<numRS; i++) {
            // Each open sender is polled for 1000 ms, so with three open senders one pass can take
            // up to 3000 ms on top of the Server wait.
            if (!arrayOfSocketToSender[i].isClosed()) {
                // Check if received StopSession message from Session-sender.
                // The Stop-Session can be notified , in general, when the timeout of RS occurs.
                // A short wait is used because the Stop-Session is expected immediately
                // once the timeout of RS has occurred.
                short stopVal=dataSSr.receiveSS(arrayOfSocketToSender[i],1000.0);
                // A socket error on one sender closes it and stops every session.
                if (stopVal==-2) { // Error in socket of Sender
                    closeSocket(arrayOfSocketToSender[i]);
                    StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                    System.err.println("All sessions will be finished.");
                    System.err.println();
                    return false;
                }
                else if (stopVal==-1 || (stopVal==1 && dataSSr.accept!=0)) {
                    // If sender doesn't finish sessions, all the sessions will be stopped 
                    // and will be notified to the Server already
                    if (stopVal!=-1) {    
                        // A sender refusal is printed with its likely cause, and its socket is
                        // closed before everything is stopped.
                        System.out.println("StopSession from Session-sender on "+arrayOfSocketToSender[i]);
                        System.out.println();
                        String error="  Possible errors:\n\n"+
                            "  i)   The Sender can not bind the datagram socket to the port especified in RS datagram because this port is already taken.\n";
                        // The hint text names the usual cause of a sender refusing.
                        verifyAcceptValue(dataSSr.accept,"Session-sender",arrayOfSocketToSender[i],error);
                        closeSocket(arrayOfSocketToSender[i]);
                    }
                    // -1 from a sender also lands here; its socket is closed later by
                    // stopAllSessions.
                    System.err.println("Error: Error in StopSession operation from Session-Sender.");
                    System.err.println("All sessions will be finished.");
                    System.err.println();
                    StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                    return false;
                }
                else if (stopVal==1) // 1 Session stopped
				{
                    // The StopSession message indicates that Session-sender has stopped its session
                    // The Session-Description-Record will be sent to the Server
                    // -> The Session-Description-Record message is on the data of StopSession
                    arrayOfdataSDRr=dataSSr.receiveCompleteSS(arrayOfSocketToSender[i]);
                    // A null result means the record that follows the Stop-Sessions could not be
                    // read.
                    if (arrayOfdataSDRr==null) {
                        System.err.println("Error: Error in StopSession operation from Sender "+arrayOfSocketToSender[i]);
                        System.err.println("All sessions will be finished.");
                        System.err.println();
                        StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                        return false;
                    }
                    // The StopSessions will be sent to the sender and then all the sessions will be closed
                    // The Session-Description-Record will be send to Control-Client at once
                    // The Stop-Session message will contain the Session-Description-Record
                    arrayOfdataSDRs[numSDR]=new SessionDescriptionRecordToBeSend(arrayOfdataSDRr[0].sid,
                        arrayOfdataSDRr[0].nextSeqno,
                        arrayOfdataSDRr[0].numberOfSkipRanges,
                        arrayOfdataSDRr[0].skipRangeDescriptions);
                    // numSDR moves on, so the next stopped session fills the next slot of
                    // arrayOfdataSDRs.
                    numSDR+=1;
                    // The reply to the sender carries accept 0. Closing the socket afterwards
                    // marks the session as finished, which is how the listing and polling loops
                    // skip it.
                    dataSSs=new StopSessionsToBeSend((short)0,0);//Accept always is correct
                    // The records are sent to the Server later, by waitTotalTimeToWait.
                    dataSSs.sendSS(arrayOfSocketToSender[i]);                    
                    // The data will be sent to Server at the end.
                    closeSocket(arrayOfSocketToSender[i]);
                }
            }
        }//End of for loop
        // All sessions have been reported using its StopSessions
        // The Server doesn't need to receive the StopSessions
        return true;
	}// End method testStopSession
    
    
    /**
     * Returns true when no sender socket is open; the loop breaks at the first open one, so j is 0
     * or 1. With numRS 0 it returns true too. In the true case it also closes the Server socket.
     */
    public boolean isAllSessionsFinished() {
        // Check if all he Sender have been finished
        int j=0;
        for (int i=0; i<numRS; i++) {
            if (!arrayOfSocketToSender[i].isClosed()) {
                j++;
                break;
            }
        }
        // j equal to 0 means no open sender socket was found.
        if (j==0) {
            closeSocket(socketToServer);
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
    * The method which corresponds to the client's state related-to the sessions 
	* transmission operation of Primitive Stop-Session
    * for the OWAMP-Test sessions protocol of Control-Client.
    *
    * @param index is the index of the session data
    * @return boolean value.
    */
    public boolean stopSessionToSender(int index) {
        // A closed sender socket is treated as fatal for every session, not just this one.
        if (!isSocketConnected(arrayOfSocketToSender[index])) {
            System.err.println("Error: The socket connection to the sender "+arrayOfSocketToSender[index]+" is no longer available. This session is finished.");
            System.err.println("All sessions will be finished.");
            System.err.println();
            StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
            return false;
        }
        else {
            // Asks the sender to stop, with accept 0.
            dataSSs=new StopSessionsToBeSend((short)0,0);//Accept always is correct
            // The sender is expected to answer with its own Stop-Sessions, followed by its session
            // record.
            dataSSs.sendSS(arrayOfSocketToSender[index]);
            // The maximum time is performed to receive the data 120 seconds
            short stopVal=dataSSr.receiveSS(arrayOfSocketToSender[index],120000.0);
            // A socket error closes this sender and stops every session.
            if (stopVal==-2) { // Error in socket of Sender
                closeSocket(arrayOfSocketToSender[index]);
                StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                System.err.println("All sessions will be finished.");
                System.err.println();
                return false;
            }
            else if (stopVal==-1 || (stopVal==1 && dataSSr.accept!=0)) {
                // A refusal from the sender is printed and its socket is closed before everything
                // is stopped.
                if (stopVal!=-1) { 
                    System.out.println("StopSession from Session-sender on "+arrayOfSocketToSender[index]);
                    String error="  Possible errors:\n\n"+
                            "  i)   The Sender can not bind the datagram socket to the port especified in RS datagram because this port is already taken.\n";
                    verifyAcceptValue(dataSSr.accept,"Session-sender",arrayOfSocketToSender[index],error);
                    closeSocket(arrayOfSocketToSender[index]);
                }
                // -1 and refusals end the same way.
                System.err.println("All sessions will be finished.");
                System.err.println();
                StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                return false;
            }
            else if (stopVal==1) // 1 Session stopped 
            {
                // The StopSession message indicates that Session-sender has stopped its session
                // The Session-Description-Record will be sent to the Server
                arrayOfdataSDRr=dataSSr.receiveCompleteSS(arrayOfSocketToSender[index]);
                // A null result means the record could not be read from the sender.
                if (arrayOfdataSDRr==null) {
                    System.err.println("Error: Error in StopSession operation from Sender "+arrayOfSocketToSender[index]);
                    System.err.println("All sessions will be finished.");
                    System.err.println();
                    StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                    return false;
                }
                // The StopSessions will be sent to the sender and then all the sessions will be closed
                // The Session-Description-Record will be send to Control-Client at once
                // The Stop-Session message will contain the Session-Description-Record
                arrayOfdataSDRs[numSDR]=new SessionDescriptionRecordToBeSend(arrayOfdataSDRr[0].sid,
						arrayOfdataSDRr[0].nextSeqno,
						arrayOfdataSDRr[0].numberOfSkipRanges,
						arrayOfdataSDRr[0].skipRangeDescriptions);
                // The new record is at numSDR-1 after this increment, and that is the slot
                // waitTotalTimeToWait forwards to the Server.
                numSDR+=1;
                // Closing the socket marks the session as finished for the loops that test
                // isClosed.
                closeSocket(arrayOfSocketToSender[index]);
                return true;
            }
            else { // Timeout without answer
				// Reached on 0, a timeout with no answer within 120000 ms.
				System.err.println("Error: Error in StopSession operation from Session-Sender. The Sender didn't answer to the StopSession message.");
				System.err.println("All sessions will be finished.");
				System.err.println();
                StopSessions.stopAllSessions(socketToServer,arrayOfSocketToSender,numRS,true);
                return false;
            }
        }
    }
    
    /**
    * The method to generate the TypeP Descriptor according to the type 
    * of the TypeP (zero or a custom type).
    *
    * @param typePDescriptor is 0 or 1 depending on the type of the TypeP
    *        (0: numerical value zero , 1: custom type)
    * @param typePvalue is the value of zeroPadding or customType value.
    */
    
    // generate the binary TypeP descriptor
    public byte[] generateTypeP_Descriptor(byte typePDescriptor, int typePvalue)
    {
        // Packs a type and a value into four bytes. The callers check that the type is 0 or 1, so
        // the default branch serves other input.
        byte[] typeP_Descriptor= new byte[4];
	    switch(typePDescriptor)
	    {
			// Type 0 shifts the value left two bits into the third byte: value 5 gives {0,0,20,0}.
			case 0: // typePDescriptor=0
				// bit 0 and bit 1 are 0
				typeP_Descriptor[0]=(byte)0x00;
				typeP_Descriptor[1]=(byte)0x00;
				// The value goes shifted by two bits into the third byte
				typeP_Descriptor[2]=(byte)(typePvalue <<2);
				break;
			// Type 1 stores the value big-endian in the last two bytes: 300 (0x012C) gives
			// {0,1,1,44}.
			case 1: // typePDescriptor=1
				// bit 0 is 0 and bit 1 is 1
				typeP_Descriptor[0]=(byte)0x00;
				typeP_Descriptor[1]=(byte)0x01;
				// The customType value fills the last two bytes
				typeP_Descriptor[2]=(byte)((typePvalue >>8)&0xFF);
				typeP_Descriptor[3]=(byte)(typePvalue & 0xFF);
				break;
			// A new byte array is already zero-filled; the loop writes the zeros explicitly.
			default:
				// From bit 0 to 31 are zeros
				for (int i=0; i<typeP_Descriptor.length; i++) {
					typeP_Descriptor[i]=(byte)0x00;
				}
	    }
	    // The caller stores the array in the request's typeP_Descriptor field.
	    return typeP_Descriptor;
    }
    
	/**
	 * The method that transforms RS and SSD received into files. Each RS file contains all the SSD response to this.
	 *
	 */
	public boolean arrayOfRStoFiles() {
		// Writes one file per session whose sender socket is still open, under clientRSdir
		// relative to the working directory. A failure returns false, and startingTestSessions
		// then stops the sessions.
		try { 
			// mkdir creates only the last directory level.
			if (!OWAMP_ControlClient.clientRSdir.exists()) {
				OWAMP_ControlClient.clientRSdir.mkdir();
			}
			for (int i=0; i<numRS; i++) {
				// Sessions whose sender socket is closed get no file.
				if (!arrayOfSocketToSender[i].isClosed()) {				
					File outputFileName = new File(OWAMP_ControlClient.clientRSdir.getPath() + File.separator +
						owampHexEncode(arrayOfdataRS[i].sid) + ".rs");
					// The old file is deleted first because RandomAccessFile in "rw" mode does not
					// truncate an existing file, so shorter new content would leave old bytes at
					// the end.
					if (outputFileName.exists()) {
						outputFileName.delete();
					}
					// The file name is the hex-encoded SID plus ".rs", the same name
					// startingTestSessions deletes when a fetch fails.
					RandomAccessFile outputFile=new RandomAccessFile(outputFileName,"rw");
					// saveRStoFile writes the request and its slot descriptions. The file is
					// closed on both paths.
					if (!saveRStoFile(arrayOfdataRS[i],arrayOfdataSSD[i],outputFile)) {
						outputFile.close();
						return false;
					}
					outputFile.close();
				}
			}
		}
		catch (IOException ex) {
			System.err.println(ex);
			return false;
		}
		// Reached when every open session's file has been written.
		return true;
	}
	
	/**
	 * Class to generate slot times from an exponential distributed random values.
	 */
	public class RandomExponentialDistribution {
		/**
		 * A non-static inner class, so the one-argument constructor can read the enclosing
		 * client's hiResTimer and seed.
		 */
		private Random rand; // a random number generator
		/**
		 * The mean is the reciprocal of the rate and scales each draw.
		 */
		private double mean; // mean, same as reciprocal of lambda
		
		/**
		 * Very short constructor: mean=1.0 and seed default.
		 */
		public RandomExponentialDistribution() {
			// Uses mean 1.0 and an unseeded generator.
			this(1.0,new Random());
		}
		
		/**
		 * Short constructor: the seed comes from the timer and the seed counter.
		 */
		public RandomExponentialDistribution(double mean) {
			// The seed is the timer's nanoTime plus seed, post-incremented. Successive generators
			// get offsets 0, 1, 2 and so on, so two made at the same timer reading still differ.
			// processCIsession resets seed to 0 before each test.
			this(mean,new Random((long)hiResTimer.nanoTime()+seed++));
		}
		
		/**
		 * Power constructor: it is possible to use any type of random number generator and use a seed
		 * to have a sequence of slot times.
		 */
		public RandomExponentialDistribution(double mean, Random randgen) {
			// Any Random can be injected, which gives a repeatable sequence when the seed is
			// fixed.
			this.mean=mean;
			rand=randgen;
		}
		
		/**
		 * Generates the next random exponetial distributed double 
		 * given the mean value.
		 */
		public double nextDouble() {
			double val;
			// Zero is skipped since log(0) is undefined
			do {
				// Random.nextDouble returns values in [0,1). Zero is redrawn because log(0) is
				// undefined.
				val=rand.nextDouble();
			} while (val==0.0);
			// Inverse-transform sampling gives mean times -ln(U). With mean 2 and U = 0.25 the
			// result is about 2.77.
			return mean * -Math.log(val);
		}
	}
	
	/**
	 * Generates the slot parameter with an exponential distribution.
	 * With zero as last parameter.
	 */
	// The mean in exponential distribution function is the reciprocal of lambda (l)
	// so if l = 2 the mean = 0.5
	public Timestamp generateSlotParameter(double mean) {
		// A fresh generator is built on each call, which also advances the seed counter.
		RandomExponentialDistribution exponential=new RandomExponentialDistribution(mean);
		// The draw is in seconds and is wrapped as a duration with flag 0, like the fixed slot
		// values.
		Timestamp slotParameter=new Timestamp(exponential.nextDouble(),(short)0);
		return slotParameter;
	}
	

    /**
     * Loads one request's settings from RSconfigFile.txt in the working directory into
     * arrayOfdataRS[index], arrayOfSenderTCPportNumber[index] and arrayOfdataSSD[index]. The file
     * has one value per line in this order: confSender, confReceiver, slot count, packet count,
     * sender port, receiver port, sender address, receiver address, padding, year, month, date,
     * hour, minute, second, timeout, typeP type and value, then a type and a parameter per slot.
     * Lines starting with '#' are skipped before each value. It returns false at the first bad
     * value instead of exiting.
     */
    public boolean readConfigFile(int index) {

        boolean IPv6;
        int i = 0;

        // try-with-resources closes the file on every return path.
        try (RandomAccessFile configFile = new RandomAccessFile("RSconfigFile.txt", "r")) {
            // A fresh request object replaces whatever slot index held.
            this.arrayOfdataRS[index] = new RequestSessionToBeSend();
            
            // Comment skipping: a line whose first byte is '#' is consumed with readLine. For "#
            // note\n1\n", the '#' line is eaten, then '1' is read and ends the loop.
            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            // Stepping back one byte returns the first character of the value line, which the
            // loop's last readByte consumed, so readLine sees "1" rather than an empty remainder.
            configFile.seek(configFile.getFilePointer() - 1);

            try {
                // End of file while skipping raises EOFException, an IOException, which the final
                // handler reports.
                this.arrayOfdataRS[index].confSender = (byte) Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                this.arrayOfdataRS[index].confSender = -1;
            }

            // The same 0-or-1 rule as the argument constructor, but this one returns false.
            if (this.arrayOfdataRS[index].confSender != 0 && this.arrayOfdataRS[index].confSender != 1) {
                System.err.println("Error: The value of confSender read is not valid.");
                System.err.println();
                return false;
            }

            // Each field repeats the skip-and-step-back sequence.
            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);
            
            try {
                this.arrayOfdataRS[index].confReceiver = (byte) Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                this.arrayOfdataRS[index].confReceiver = -1;
            }

            if (this.arrayOfdataRS[index].confReceiver != 0 && this.arrayOfdataRS[index].confReceiver != 1) {
                System.err.println("Error: The value of confReceiver read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);
            
            try {
                // A negative slot count, including the -1 parse sentinel, is rejected below.
                this.arrayOfdataRS[index].numberOfScheduleSlots = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                this.arrayOfdataRS[index].numberOfScheduleSlots = -1;
            }

            // Zero slots gives an empty slot array at the end.
            if (this.arrayOfdataRS[index].numberOfScheduleSlots < 0) {
                System.err.println("Error: The value of numberOfScheduleSlots read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);
            
            try {
                // A parse failure sets the -1 sentinel.
                this.arrayOfdataRS[index].numberOfPackets = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                this.arrayOfdataRS[index].numberOfPackets = -1;
            }

            // Only -1 is tested, as in the constructor.
            if (this.arrayOfdataRS[index].numberOfPackets == -1) {
                System.err.println("Error: The value of numberOfPackets read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);

            try {
                // A non-numeric sender port returns false immediately.
                this.arrayOfdataRS[index].senderPort = Integer.parseInt(configFile.readLine().trim());
            } catch(NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading Sender port number.");
                System.err.println();
                return false;
            }

            // Range 0 to 65535; 0 is filled later from the sender's Accept-Session.
            if (this.arrayOfdataRS[index].senderPort < 0 || this.arrayOfdataRS[index].senderPort >= 65536) {
                System.err.println("Error: Sender port number out of range (" + this.arrayOfdataRS[index].senderPort + ").");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);

            try {
                // The receiver port follows the same rules.
                this.arrayOfdataRS[index].receiverPort = Integer.parseInt(configFile.readLine().trim());
            } catch(NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading Receiver port number.");
                System.err.println();
                return false;
            }

            if (this.arrayOfdataRS[index].receiverPort < 0 || this.arrayOfdataRS[index].receiverPort >= 65536) {
                System.err.println("Error: Receiver port number out of range (" + this.arrayOfdataRS[index].receiverPort + ").");
                System.err.println();
                return false;
            }

            // read sender address
            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);

            {
                // The braces scope the local address variables so the receiver block can reuse the
                // same names.
                String address = configFile.readLine().trim();
                String addressAux = address;
                // This is the OWAMP-Control TCP port for the sender, overridden by a ":port" or
                // "]:port" suffix.
                int senderTCPportNumber = DEFAULT_SENDER_PORT;
                IPv6 = false;

                try {
                    // The bracket parsing is the same as in the constructors; see the worked cases
                    // there.
                    if (address.indexOf("[") != -1) {
                        IPv6 = true;
                        if (address.indexOf("]:") != -1) {
                            senderTCPportNumber = Integer.parseInt(address.substring(address.indexOf("]:")+2));
                        }
                        address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
                    } else if (address.indexOf(":") != -1) {
                        // Everything after the first colon is parsed as the port, so an
                        // unbracketed IPv6 literal fails here.
                        senderTCPportNumber = Integer.parseInt(address.substring(address.indexOf(":")+1));
                        address = address.substring(0, address.indexOf(":"));
                    }

                    // Check if the value of this.arrayOfSenderTCPportNumber read from configuation file is valid
                    if (senderTCPportNumber < 0 || senderTCPportNumber >= 65536) {
                        System.err.println("Error: Sender TCP port number out of range (" + senderTCPportNumber + ").");
                        System.err.println();
                        return false;
                    } else {
                        // Stored under index so requestSession connects to this sender port.
                        this.arrayOfSenderTCPportNumber[index] = senderTCPportNumber;
                    }

                    // Get sender IP address in byte form
                    InetAddress[] inetAddress = InetAddress.getAllByName(address);
                    
                    // First match by raw length: 16 bytes for IPv6, 4 for IPv4.
                    for (i = 0; i < inetAddress.length; i++) {
                        if (IPv6 && inetAddress[i].getAddress().length == 16){
                            this.senderAddress = inetAddress[i].getAddress();
                            break;
                        } else if (!IPv6 && inetAddress[i].getAddress().length == 4) {
                            this.senderAddress = inetAddress[i].getAddress();
                            break;
                        }
                        if (i == inetAddress.length-1) {
                            System.err.println("Error: There isn't a valid IPv" + ((IPv6) ? 6 : 4) + " address for the sender address introduced (" + address + ").");
                            System.err.println();
                            return false;
                        }
                    }
                    
                    // If the sender address is a loopback address, then the OWAMP-Control connection will only be
                    // possible if the Server is on the same machine
                    if (InetAddress.getByAddress(this.senderAddress).isLoopbackAddress()) {
                        // A loopback sender is accepted only when the server address is local.
                        if (!isAnyLocalAddress(this.serverAddress)) {
                            System.err.println("Error: The sender address can only be loopback address if the " +
                                               "Control-Client is on the same machine were the Server is running.");
                            System.err.println();
                            return false;
                        }
                    }

                    // Copies the 4 or 16 resolved bytes to the start of the request's
                    // senderAddress.
                    System.arraycopy(this.senderAddress, 0, this.arrayOfdataRS[index].senderAddress, 0, this.senderAddress.length);
                } catch(NumberFormatException e) {
                    // A non-numeric port lands here, and the original line is echoed back.
                    System.err.println("Error: The the sender address read is not a valid address (" + addressAux + ").");
                    System.err.println("The sender address should be in the following format:\n\n" +
                                       "    IPv4_address:TCPportNumber    // for IPv4 address\n" +
                                       "    [IPv6_address]:TCPportNumber  // for IPv6 address\n\n" +
                                       "The TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \n" +
                                       "Control-Client and the respective OWAMP-Sender. If the user wants to use the default TCPportNumber \n" +
                                       "the sender address can be in the following format:\n\n" +
                                       "    IPv4_address    // for IPv4 address\n" +
                                       "    [IPv6_address]  // for IPv6 address\n");
                    System.err.println();
                    return false;
                } catch(Exception e) {
                    // Other failures, such as an unknown host or unbalanced brackets, print the
                    // same help.
                    System.err.println("Error: The the sender address read is not a valid address (" + addressAux + ").");
                    System.err.println("The sender address should be in the following format:\n\n" +
                                       "    IPv4_address:TCPportNumber    // for IPv4 address\n" +
                                       "    [IPv6_address]:TCPportNumber  // for IPv6 address\n\n" +
                                       "The TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \n" +
                                       "Control-Client and the respective OWAMP-Sender. If the user wants to use the default TCPportNumber \n" +
                                       "the sender address can be in the following format:\n\n" +
                                       "    IPv4_address    // for IPv4 address\n" +
                                       "    [IPv6_address]  // for IPv6 address\n");
                    System.err.println();
                    return false;
                }
            }

            // read receiver address
            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);

            {
                // The receiver line takes no port at all.
                String address = configFile.readLine().trim();
                String addressAux = address;
                IPv6 = false;

                try {
                    if (address.indexOf("[") != -1) {
                        IPv6 = true;
                        // The version field comes from the bracket syntax, as in the constructor.
                        this.arrayOfdataRS[index].mbz_iPVN = 6;
                        if(address.indexOf("]:") != -1) {
                            System.err.println("Error: The TCP port to be used in OWAMP-Control communication between " +
                                               "the Server and receiver should be defined when running OWAMP_Server.");
                            System.err.println();
                            return false;
                        }
                        address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
                    } else {
                        // Without brackets any colon is refused, which also rejects unbracketed
                        // IPv6 literals.
                        this.arrayOfdataRS[index].mbz_iPVN = 4;
                        if (address.indexOf(":") != -1) {
                            System.err.println("Error: The TCP port to be used in OWAMP-Control communication between " +
                                               "the Server and receiver should be defined when running OWAMP_Server.");
                            System.err.println();
                            return false;
                        }
                    }

                    // Get receiver IP address in byte form
                    InetAddress[] inetAddress = InetAddress.getAllByName(address);
                    
                    // The same selection rule as for the sender.
                    for (i = 0; i < inetAddress.length; i++) {
                        if (IPv6 && inetAddress[i].getAddress().length == 16){
                            this.receiverAddress = inetAddress[i].getAddress();
                            break;
                        } else if (!IPv6 && inetAddress[i].getAddress().length == 4) {
                            this.receiverAddress = inetAddress[i].getAddress();
                            break;
                        }
                        if (i == inetAddress.length-1) {
                            System.err.println("Error: There isn't a valid IPv" + ((IPv6) ? 6 : 4) + " address for the receiver address introduced (" + address + ").");
                            System.err.println();
                            return false;
                        }
                    }
                    // If only one of the sender address and the receiver address is a loopback address
                    // then implementation returns error
                    if ((InetAddress.getByAddress(this.senderAddress).isLoopbackAddress()
                            && !InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress())
                            || (!InetAddress.getByAddress(this.senderAddress).isLoopbackAddress()
                            && InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress())) {
                        // Exactly one of these two messages prints inside this branch.
                        if (InetAddress.getByAddress(this.senderAddress).isLoopbackAddress()) {
                            System.err.println("Error: The sender address is loopback address and receiver address isn't.");
                        }
                        if (InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress()) {
                            System.err.println("Error: The receiver address is loopback address and sender address isn't.");
                        }
                        System.err.println();
                        return false;
                    } else if (this.senderAddress.length != this.receiverAddress.length) {
                        System.err.println("Error: The sender and receiver address should have the same IP version.");
                        System.err.println();
                        return false;
                    }

                    // Only reached when both loopback tests and the version test pass.
                    System.arraycopy(this.receiverAddress, 0, this.arrayOfdataRS[index].receiverAddress, 0, this.receiverAddress.length);

                } catch(NumberFormatException e) {
                    System.err.println("Error: The the receiver address read is not a valid address (" + addressAux + ").");
                    System.err.println("The receiver address should be in the following format:\n\n" +
                                       "    IPv4_address    // for IPv4 address\n" +
                                       "    [IPv6_address]  // for IPv6 address\n");
                    System.err.println();
                    return false;
                } catch(Exception e) {
                    System.err.println("Error: The the receiver address read is not a valid address (" + addressAux + ").");
                    System.err.println("The receiver address should be in the following format:\n\n" +
                                       "    IPv4_address    // for IPv4 address\n" +
                                       "    [IPv6_address]  // for IPv6 address\n");
                    System.err.println();
                    return false;
                }
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);
            
            try {
                // Padding uses the -1 parse sentinel like the constructor.
                this.arrayOfdataRS[index].paddingLenght = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                this.arrayOfdataRS[index].paddingLenght = -1;
            }

            // No other bound is applied to the padding length.
            if (this.arrayOfdataRS[index].paddingLenght == -1) {
                System.err.println("Error: The value of paddingLenght read is not valid.");
                System.err.println();
                return false;
            }
            
            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);

            // The start time is read as six separate fields.
            int year = 0;
            try {
                year = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading the year value.");
                System.err.println();
                return false;
            }
            
            // The year must be from 1970 to 2036, the same range main and the keyboard prompts
            // enforce.
            if (year < 1970 || year > 2036) {
                System.err.println("Error: The value of year read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);

            int month = 0;
            try{
                month = Integer.parseInt(configFile.readLine().trim());
                // The file gives months 1 to 12; Calendar counts from 0, so March, written as 3,
                // becomes 2.
                month--;
            } catch (NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading the month value.");
                System.err.println();
                return false;
            }

            // After the shift, valid months are 0 to 11.
            if (month < 0 || month > 11) {
                System.err.println("Error: The value of month read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);

            int date = 0;
            try{
                date = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading the date value.");
                System.err.println();
                return false;
            }

            // Days are checked only against 1 to 31, not against the month's length.
            if (date < 1 || date > 31) {
                System.err.println("Error: The value of date read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);

            int hour = 0;
            try{
                hour = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading the hour value.");
                System.err.println();
                return false;
            }

            // Hours use a 24-hour clock, 0 to 23.
            if (hour < 0 || hour > 23) {
                System.err.println("Error: The value of hour read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);

            int minute = 0;
            try{
                minute = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading the minute value.");
                System.err.println();
                return false;
            }

            if (minute < 0 || minute > 59) {
                System.err.println("Error: The value of minute read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);

            int second = 0;
            try{
                second = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                System.err.println("Error: Error reading the second value.");
                System.err.println();
                return false;
            }

            if (second < 0 || second > 59) {
                System.err.println("Error: The value of second read is not valid.");
                System.err.println();
                return false;
            }

            // The Calendar starts at the current time in the default time zone; set then replaces
            // the six fields.
            Calendar startTime = Calendar.getInstance();
            // Month is already zero-based here.
            startTime.set(year, month, date, hour, minute, second);
            // set with six fields leaves milliseconds from getInstance, so they are cleared to
            // keep the start on a whole second.
            startTime.set(Calendar.MILLISECOND, 0);

            // The start time is epoch milliseconds with flag 1, matching the argument constructor.
            this.arrayOfdataRS[index].startTime = new Timestamp((startTime.getTimeInMillis()), (short) 1);

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);

            // The timeout is a double number of seconds.
            double timeOut = 0.0;
            try {
                timeOut = Double.parseDouble(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                timeOut = -1;
            }

            if (timeOut < 0) {
                System.err.println("Error: The value of timeOut read is not valid.");
                System.err.println();
                return false;
            }
            // Built as a duration with flag 0.
            this.arrayOfdataRS[index].timeout = new Timestamp(timeOut, (short) 0);

            byte typePDescriptor_Type = 0;

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);
            
            try {
                typePDescriptor_Type = (byte) Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                typePDescriptor_Type = -1;
            }

            // Types other than 0 and 1, and the parse sentinel, return false.
            if (typePDescriptor_Type == -1 || typePDescriptor_Type != 0 && typePDescriptor_Type != 1) {
                System.err.println("Error: The type of typePDescriptor read is not valid.");
                System.err.println();
                return false;
            }

            while (configFile.readByte() == '#') {
                configFile.readLine();
            }
            configFile.seek(configFile.getFilePointer() - 1);

            // Only -1 is rejected for the typeP value.
            int typePDescriptor_Value = 0;
            try {
                typePDescriptor_Value = Integer.parseInt(configFile.readLine().trim());
            } catch (NumberFormatException e) {
                System.err.println(e);
                typePDescriptor_Value = -1;
            }

            if (typePDescriptor_Value == -1) {
                System.err.println("Error: The value of typePDescriptor read is not valid.");
                System.err.println();
                return false;
            }

            // See generateTypeP_Descriptor for the byte layout.
            this.arrayOfdataRS[index].typeP_Descriptor = generateTypeP_Descriptor(typePDescriptor_Type, typePDescriptor_Value);

            // One row of slot descriptions per request, sized by the slot count read earlier.
            this.arrayOfdataSSD[index] = new ScheduleSlotDescriptionsToBeSend[this.arrayOfdataRS[index].numberOfScheduleSlots];
            // Unlike the constructor, each slot has its own type and parameter lines in the file.
            for (i = 0; i< this.arrayOfdataRS[index].numberOfScheduleSlots; i++) {
                this.arrayOfdataSSD[index][i] = new ScheduleSlotDescriptionsToBeSend();

                // Comments may sit between slot lines too.
                while (configFile.readByte() == '#') {
                    configFile.readLine();
                }
                configFile.seek(configFile.getFilePointer() - 1);

                try {
                    this.arrayOfdataSSD[index][i].slotType = (byte) Integer.parseInt(configFile.readLine().trim());
                } catch (NumberFormatException e) {
                    System.err.println(e);
                    this.arrayOfdataSSD[index][i].slotType = -1;
                }

                if (this.arrayOfdataSSD[index][i].slotType != 0 && this.arrayOfdataSSD[index][i].slotType != 1) {
                    System.err.println("Error: The value of slotType " + i + " read is not valid.");
                    System.err.println();
                    return false;
                }

                // slot parameter can be meanWaitIR or timestamp value
                while (configFile.readByte() == '#') {
                    configFile.readLine();
                }
                configFile.seek(configFile.getFilePointer() - 1);
                
                double parameter = 0.0;
                // The parameter is in seconds.
                try {
                    parameter = Double.parseDouble(configFile.readLine().trim());
                } catch(NumberFormatException e) {
                    System.err.println(e);
                    parameter = -1;
                }

                // Type 0 treats the parameter as the mean of one exponential draw; type 1 stores
                // it as a fixed value.
                if (parameter < 0) {
                    System.err.println("Error: The value of slot parameter " + i + " read is not valid.");
                    System.err.println();
                    return false;
                } else if (this.arrayOfdataSSD[index][i].slotType == 0) {
                    // if slot_Type is Poisson the parameter specified in configuration file should be the mean value
                    this.arrayOfdataSSD[index][i].slotParameter = generateSlotParameter(parameter);
                } else {
                    // A fixed slot value is stored as a duration with flag 0.
                    this.arrayOfdataSSD[index][i].slotParameter = new Timestamp(parameter, (short) 0);
                }
            }

        } catch (IOException ex) {
            // This handler covers read errors and end of file hit while skipping comments.
            System.err.println(ex);
            System.err.println("Error: Error reading from configurations file.");
            System.err.println();
            System.err.println("Possible error:");
            System.err.println("i)  The format required is not followed.");
            System.err.println("ii) Error reading from file");
            System.err.println();
            return false;
        }
        // All fields for index are set only when this is reached.
        return true;
    }

	/**
	 * Wraps a name in backticks and doubles any backtick inside, so a`b becomes `a``b`.
	 */
	private static String quoteIdentifier(String name) {
		// The result is pasted into the SQL text as the table name.
		return "`" + name.replace("`", "``") + "`";
	}

	/**
	 * Runs one request session unattended from request slot 0, which the argument constructor
	 * fills. It logs the settings in table (creating it if absent), sleeps until two minutes plus
	 * the timeout before the start, connects, and requests. It then rewrites the row with the
	 * negotiated ports, SID and real start time, starts and waits, and has OWAMP_FetchClient store
	 * the results. It returns false at the first failure.
	 */
	public boolean processSingleSession(String userID, String sqlServerAddress, String dataBase, String userName, String passWord, String table, String _senderAddress, String _receiverAddress, double slotParameter) {

		// Check if we are already connected to the server
		if (isSocketConnected(this.socketToServer) == true) {
			// The object must not already hold a live Server connection.
			System.err.println("Error: The client is already connected to this server. You can not process this operation again.");
			System.err.println();
			return false;
		}

		// Connecting to the SQL Server
		MySQLcom MySQLclient = null;
		Connection con = null;
		try {

			// Connection failures return false before anything is written.
			MySQLclient = new MySQLcom(sqlServerAddress, dataBase, userName, passWord);
			con = MySQLclient.getConnection();

		} catch (Exception e) {
			System.out.println(e);
			System.err.println("Error: This session will not be started.");
			System.err.println();
			return false;
		}

		// Creating table (if doesn't exist already)
		try {

			// CREATE TABLE fails when the table already exists; the handler then probes the table
			// and carries on if it answers.
			MySQLclient.executeUpdate(con, "CREATE TABLE " + quoteIdentifier(table) + " (" + 
					"id INT NOT NULL AUTO_INCREMENT, " + 
					"userid VARCHAR(39), " + 
					"mbzIPVN VARCHAR(1) /* IPVN */, " + 
					"confSender TINYINT(1), " + 
					"confReceiver TINYINT(1), " + 
					"numberOfScheduleSlots INT, " + 
					"numberOfPackets INT, " + 
					"senderPort INT, " + 
					"receiverPort INT, " + 
					"senderAddress VARCHAR(47), " + 
					"receiverAddress VARCHAR(41), " + 
					"SID VARCHAR(32), " + 
					"paddingLength INT, " + 
					"startHour INT(2) /*start Hour*/, " + 
					"startMinute INT(2) /*start Minute*/, " + 
					"startSecond INT(2) /*start Second*/, " + 
					"startDate INT(2) /*start Date*/, " + 
					"startMonth INT(2) /*start Month*/, " + 
					"startYear INT(4) /*start Year*/, " + 
					"timeOut DOUBLE /*Timeout in seconds*/, " + 
					"typeP_Descriptor VARCHAR(12), " + 
					"slotType INT(1), " + 
					"slotParameter DOUBLE /*Slot parameter in seconds*/, " + 
					"totalTimeToWait DOUBLE /*Total test duration in milliseconds*/, " + 
					"realStartTime BIGINT /*Time when session started in milliseconds since 0h 1 Jan 1970*/, " + 
					"PRIMARY KEY (id)" + 
					")");

		} catch (Exception e) {

			// In case the table already exists, check if it's available
			try {
				// A successful COUNT(*) shows the table exists and is readable. If it fails too,
				// the connection is closed and false is returned.
				MySQLclient.executeQuery(con, "SELECT COUNT(*) FROM " + quoteIdentifier(table));
			} catch (Exception e1) {
				System.out.println(e);
				MySQLclient.close(con);
				System.err.println("Error: This session will not be started.");
				System.err.println();
				return false;
			}
		}

		// Generating a new SID
		byte[] session_TSI = generateSid();
		// SIDAux is the row's temporary key. The session's real SID is known only after
		// requestSession, and the UPDATE below finds the row by this value and replaces it.
		String SIDAux = owampHexEncode(session_TSI);

		// The expected test duration is stored in the row and later passed to the fetch.
		double totalTimeToWait = 0;

		// Updating table
		try {

			// Getting start time
			java.util.Calendar startTime = java.util.Calendar.getInstance();
			// The Calendar is used to split the start time into the separate hour-to-year columns.
			startTime.setTimeInMillis((long) arrayOfdataRS[0].startTime.timeInMillisecondsSince1970());

			// Calculates total test time 
			int c1 = 0;
			int num1 = 0;
			// Adds one slot value per gap between packets, cycling through the slots. With 5
			// packets and slots of 1000 and 2000, the four gaps give 1000+2000+1000+2000 = 6000.
			while(c1 < arrayOfdataRS[0].numberOfPackets - 1) {

				// Slot values are read through timeInMillisecondsSince1900, as for the timeout.
				totalTimeToWait += arrayOfdataSSD[0][num1].slotParameter.timeInMillisecondsSince1900();

				// Setting num1 to -1 makes the increment below wrap it back to slot 0.
				if(num1 == arrayOfdataSSD[0].length -1){
					num1 = -1;
				}

				c1++;
				num1++;
			}
			// The timeout is added once, after the last packet.
			totalTimeToWait += arrayOfdataRS[0].timeout.timeInMillisecondsSince1900();

			// The typeP text is the concatenation of each byte's unsigned decimal value.
			String typeP_Descriptor = "";
			for(int i = 0; i < arrayOfdataRS[0].typeP_Descriptor.length; i++) {
				// The 0x00ff mask turns signed bytes into 0 to 255, so {0,1,1,44} becomes "01144".
				typeP_Descriptor = typeP_Descriptor + "" + (0x00ff & arrayOfdataRS[0].typeP_Descriptor[i]);
			}

			// The user id and the two address strings are bound as parameters 1 to 3; the numeric
			// fields are written into the SQL text. The timeout column gets seconds and
			// slotParameter gets the argument as given.
			PreparedStatement insert = con.prepareStatement("INSERT INTO " + quoteIdentifier(table) + " (" + 
					"userid, " + 
					"mbzIPVN, " + 
					"confSender, " + 
					"confReceiver, " + 
					"numberOfScheduleSlots, " + 
					"numberOfPackets, " + 
					"senderAddress, " +  
					"receiverAddress, " + 
					"SID, " + 
					"paddingLength, " + 
					"startHour /*start Hour*/, " + 
					"startMinute /*start Minute*/, " + 
					"startSecond /*start Second*/, " + 
					"startDate /*start Date*/, " + 
					"startMonth /*start Month*/, " + 
					"startYear /*start Year*/, " + 
					"timeOut, " + 
					"typeP_Descriptor, " + 
					"slotType, " + 
					"slotParameter, " + 
					"totalTimeToWait" + 
					")" + 
					" values (?, '" + 
					arrayOfdataRS[0].mbz_iPVN + "', '" + 
					arrayOfdataRS[0].confSender + "', '" + 
					arrayOfdataRS[0].confReceiver + "', '" + 
					arrayOfdataRS[0].numberOfScheduleSlots + "', '" + 
					arrayOfdataRS[0].numberOfPackets + "', ?, ?, '" + 
					SIDAux + "', '" + 
					arrayOfdataRS[0].paddingLenght + "', '" + 
					startTime.get(Calendar.HOUR_OF_DAY) + "', '" + 
					startTime.get(Calendar.MINUTE) + "', '" + 
					startTime.get(Calendar.SECOND) + "', '" + 
					startTime.get(Calendar.DATE) + "', '" + 
					(startTime.get(Calendar.MONTH) + 1) + "', '" + 
					startTime.get(Calendar.YEAR) + "', '" + 
					arrayOfdataRS[0].timeout.timeInMillisecondsSince1900() / 1000.0 + "', '" + 
					typeP_Descriptor + "', '" + 
					arrayOfdataSSD[0][0].slotType + "', '" + 
					slotParameter + "', '" + 
					totalTimeToWait + "'" + 
					")");
			try {
				// The addresses are the raw argument strings, not the resolved bytes.
				insert.setString(1, userID);
				insert.setString(2, _senderAddress);
				insert.setString(3, _receiverAddress);
				insert.executeUpdate();
			} finally {
				// The finally block closes the statement even when executeUpdate throws.
				insert.close();
			}

		} catch (Exception e) {

			MySQLclient.close(con);
			System.out.println(e);
			System.err.println("Error: This session will not be started.");
			System.err.println();
			return false;
		}

		// The connection is closed before the possibly long sleep.
		MySQLclient.close(con);

		// Connects two minutes (plus the timeout) before the session start time
		long startTimeLessTwoMinutes = ((long) arrayOfdataRS[0].startTime.timeInMillisecondsSince1970() - 
				(long) arrayOfdataRS[0].timeout.timeInMillisecondsSince1900() - 120000);
		// The client connects this long before the start: the start minus the timeout minus 120000
		// ms. With a 10000 ms timeout, that is 130 s before the start. If that moment has passed,
		// it connects at once.
		if(startTimeLessTwoMinutes > (long) hiResTimer.milliTime()) {

			try {

				// An interrupted or failed sleep is ignored and the connection goes ahead.
				this.sleep(startTimeLessTwoMinutes - (long) hiResTimer.milliTime());

			} catch (Exception e1) { 
			}
		}

		// Setup the Connection
		this.socketToServer = connectionSetupRequest(this.mode, this.serverAddress, this.serverTCPportNumber, 4*60*1000);
		// 4*60*1000 is a 240000 ms connection timeout.
		if (this.socketToServer == null) {
			System.err.println("Error: The Server specified doesn't exist.\n");
			System.err.println("Error: Error in processing Connection Setup.");
			System.err.println();
			return false;
		}

		// Start Request Session (returns false in case of session failure)
		boolean closeConnection = false;
		// With closeConnection false, a Server refusal closes only this sender's socket.
		if(requestSession(closeConnection) == false) {

			System.err.println("Error: Error in processing Request Session.");
			System.err.println();
			return false;
		}

		// Connecting to the SQL Server
		long realStartTime = 0;
		try {

			// A new MySQLcom is built because the first connection was closed before the sleep.
			MySQLclient = new MySQLcom(sqlServerAddress, dataBase, userName, passWord);
			con = MySQLclient.getConnection();

		} catch (Exception e) {
			System.out.println(e);
			System.err.println("Error: All sessions will be finished.");
			System.err.println();
			StopSessions.stopAllSessions(this.socketToServer, this.arrayOfSocketToSender, this.numRS, true);
			return false;
		}

		try {

			// realStartTime is the later of the scheduled start and now, so a late connection
			// records when the session actually began.
			realStartTime = (arrayOfdataRS[0].startTime.timeInMillisecondsSince1970() < (long) hiResTimer.milliTime() ? (long) hiResTimer.milliTime() : (long) arrayOfdataRS[0].startTime.timeInMillisecondsSince1970());

			// Fills the row with the negotiated ports and the real SID, finding it by the
			// temporary SIDAux.
			MySQLclient.executeUpdate(con, "UPDATE " + quoteIdentifier(table) + " SET senderPort = " + this.arrayOfdataRS[0].senderPort + ", receiverPort = " + this.arrayOfdataRS[0].receiverPort + ", SID = '" + owampHexEncode(this.arrayOfdataRS[0].sid) + "', realStartTime = " + realStartTime + " WHERE SID = '" + SIDAux + "'");

		} catch (Exception e) {

			MySQLclient.close(con);
			System.out.println(e);
			System.err.println("Error: All sessions will be finished.");
			System.err.println();
			StopSessions.stopAllSessions(this.socketToServer, this.arrayOfSocketToSender, this.numRS, true);
			return false;

		}

		// Closed again before the long wait in startingTestSessions.
		MySQLclient.close(con);

		// Start Starting Test Session (returns false in case of session failure)
		this.option = -1;
		// option -1 makes startingTestSessions return right after the wait, without fetching or
		// closing socketToServer, so the fetch below can reuse it.
		if(startingTestSessions(false) == false) {

			System.err.println("Error: Error in processing Starting Test Session.");
			System.err.println();
			MySQLclient.close(con);
			// The Server socket is closed; the database connection was already closed above.
			closeSocket(this.socketToServer);
			return false;
		}

		// Fetch the session results into the database
		OWAMP_FetchClient fetch = new OWAMP_FetchClient(this.serverAddress, this.serverTCPportNumber, this.socketToServer, this.systemInReader, this.hiResTimer);
		// The fetch client stores the results in the database, using the same SID, packet count,
		// slot parameter, real start and duration.
		if(fetch.processFetchSessionToDataBase(sqlServerAddress, dataBase, userName, passWord, owampHexEncode(this.arrayOfdataRS[0].sid), this.arrayOfdataRS[0].numberOfPackets, slotParameter, realStartTime, totalTimeToWait) == false) {

			System.err.println("Error: Error processing Fetch Session.");
			System.err.println();
			closeSocket(this.socketToServer);
			return false;
		}

		// On success the Server connection is closed here.
		closeSocket(this.socketToServer);
		return true;
	}

	/**
	 * Runs numIntervals sets of numOfTestsInInterval sessions from the settings in slot 0, each on
	 * a fresh Server connection. Set i starts i*timeBetweenSetOfTests ms after the configured
	 * start, and test j runs j*timeBetweenTests ms after its set. The settings go once into
	 * CIconfigTable, and each test's SID, ports, real start and duration go into CIsidTable before
	 * its results are fetched. Database setup failures end the process; later failures return
	 * false.
	 */
	public boolean processCIsession(String userID, String sqlServerAddress, String dataBase, String userName, String passWord, String CIconfigTable, String CIsidTable, String _senderAddress, String _receiverAddress, int timeBetweenSetOfTests, int timeBetweenTests, int numIntervals, int numOfTestsInInterval, double slotParameter, String typePDescriptor_Type, String typePDescriptor_Value) {

		// Check if we are already connected to the server
		if (isSocketConnected(this.socketToServer) == true) {
			System.err.println("Error: The client is already connected to this server. You can not process this operation again.");
			System.err.println();
			return false;
		}

		// Connecting to the SQL Server
		MySQLcom MySQLclient = null;
		Connection con = null;
		try {

			MySQLclient = new MySQLcom(sqlServerAddress, dataBase, userName, passWord);
			con = MySQLclient.getConnection();

		} catch (Exception e) {
			System.out.println(e);
			System.err.println("Error: This session will not be started.");
			System.err.println();
			// Unlike processSingleSession, a failed database connection ends the process.
			System.exit(1);
		}

		// Creating table (if doesn't exist already)
		try {

			// Same create-or-probe approach as processSingleSession, for the configuration table.
			MySQLclient.executeUpdate(con, "CREATE TABLE " + quoteIdentifier(CIconfigTable) + " (" + 
					"id INT NOT NULL AUTO_INCREMENT, " + 
					"userid VARCHAR(39), " + 
					"mbzIPVN VARCHAR(1) /* IPVN */, " + 
					"confSender TINYINT(1), " + 
					"confReceiver TINYINT(1), " + 
					"numberOfScheduleSlots INT, " + 
					"numberOfPackets INT, " + 
					"senderPort INT, " + 
					"receiverPort INT, " + 
					"senderAddress VARCHAR(47), " + 
					"receiverAddress VARCHAR(41), " + 
					"paddingLength INT, " + 
					"startHour INT(2) /*start Hour*/, " + 
					"startMinute INT(2) /*start Minute*/, " + 
					"startSecond INT(2) /*start Second*/, " + 
					"startDate INT(2) /*start Date*/, " + 
					"startMonth INT(2) /*start Month*/, " + 
					"startYear INT(4) /*start Year*/, " + 
					"timeOut DOUBLE /*Timeout in seconds*/, " + 
					"typePDescriptor_Type VARCHAR(4), " + 
					"typePDescriptor_Value VARCHAR(4), " + 
					"slotType INT(1), " + 
					"slotParameter DOUBLE /*Slot parameter in seconds*/, " +
					"timeBetweenSetOfTests DOUBLE, " + 
					"timeBetweenTests DOUBLE, " + 
					"numIntervals INT, " + 
					"numOfTestsInInterval INT, " + 
					"PRIMARY KEY (id)" + 
					")");

		} catch (Exception e) {

			// In case the table already exists, check if it's available
			try {
				// A table that neither exists usably nor can be created ends the process.
				MySQLclient.executeQuery(con, "SELECT COUNT(*) FROM " + quoteIdentifier(CIconfigTable));
			} catch (Exception e1) {
				System.out.println(e);
				MySQLclient.close(con);
				System.err.println("Error: This session will not be started.");
				System.err.println();
				System.exit(1);
			}
		}

		// Creating table (if doesn't exist already)
		try {

			// The second table gets one row per test, keyed by the negotiated SID.
			MySQLclient.executeUpdate(con, "CREATE TABLE " + quoteIdentifier(CIsidTable) + " (" + 
					"id INT NOT NULL AUTO_INCREMENT, " + 
					"SID VARCHAR(32) NOT NULL, " + 
					"senderPort INT, " + 
					"receiverPort INT, " + 
					"totalTimeToWait DOUBLE /*Total test duration in milliseconds*/, " + 
					"realStartTime BIGINT /*Time when session started in milliseconds since 0h 1 Jan 1970*/, " + 
					"PRIMARY KEY (id)" + 
					")");

		} catch (Exception e) {

			// In case the table already exists, check if it's available
			try {
				MySQLclient.executeQuery(con, "SELECT COUNT(*) FROM " + quoteIdentifier(CIsidTable));
			} catch (Exception e1) {
				System.out.println(e);
				MySQLclient.close(con);
				System.err.println("Error: This session will not be started.");
				System.err.println();
				System.exit(1);
			}
		}

		// i, j and c are reused by the duration loop, the schedule loops and the slot redraw.
		int i, j, c;
		int num = 0;
		long startTime, testStartTime;
		long time = 0;

		// Getting start time
		java.util.Calendar sessionStartTime = java.util.Calendar.getInstance();
		// The configured start of the first test, split into columns and used as the base for
		// every later test.
		sessionStartTime.setTimeInMillis((long) arrayOfdataRS[0].startTime.timeInMillisecondsSince1970());

		// Updating table
		try {

			// Five values are bound: user id, the two address strings, and the typeP type and
			// value text. timeBetweenSetOfTests arrives in ms and is stored in minutes (150000
			// gives 2.5); timeBetweenTests is stored in seconds.
			PreparedStatement insert = con.prepareStatement("INSERT INTO " + quoteIdentifier(CIconfigTable) + " (" + 
					"userid, " + 
					"mbzIPVN, " + 
					"confSender, " + 
					"confReceiver, " + 
					"numberOfScheduleSlots, " + 
					"numberOfPackets, " + 
					"senderPort, " + 
					"receiverPort, " + 
					"senderAddress, " +  
					"receiverAddress, " + 
					"paddingLength, " + 
					"startHour /*start Hour*/, " + 
					"startMinute /*start Minute*/, " + 
					"startSecond /*start Second*/, " + 
					"startDate /*start Date*/, " + 
					"startMonth /*start Month*/, " + 
					"startYear /*start Year*/, " + 
					"timeOut, " + 
					"typePDescriptor_Type, " +
					"typePDescriptor_Value, " + 
					"slotType, " + 
					"slotParameter, " +
					"timeBetweenSetOfTests, " + 
					"timeBetweenTests, " + 
					"numIntervals, " + 
					"numOfTestsInInterval" + 
					")" + 
					" values (?, '" + 
					arrayOfdataRS[0].mbz_iPVN + "', '" + 
					arrayOfdataRS[0].confSender + "', '" + 
					arrayOfdataRS[0].confReceiver + "', '" + 
					arrayOfdataRS[0].numberOfScheduleSlots + "', '" + 
					arrayOfdataRS[0].numberOfPackets + "', '" + 
					arrayOfdataRS[0].senderPort + "', '" + 
					arrayOfdataRS[0].receiverPort + "', ?, ?, '" + 
					arrayOfdataRS[0].paddingLenght + "', '" + 
					sessionStartTime.get(Calendar.HOUR_OF_DAY) + "', '" + 
					sessionStartTime.get(Calendar.MINUTE) + "', '" + 
					sessionStartTime.get(Calendar.SECOND) + "', '" + 
					sessionStartTime.get(Calendar.DATE) + "', '" + 
					(sessionStartTime.get(Calendar.MONTH) + 1) + "', '" + 
					sessionStartTime.get(Calendar.YEAR) + "', '" + 
					arrayOfdataRS[0].timeout.timeInMillisecondsSince1900() / 1000.0 + "', ?, ?, '" + 
					arrayOfdataSSD[0][0].slotType + "', '" + 
					slotParameter + "', '" + 
					timeBetweenSetOfTests / 1000.0 / 60 + "', '" + 
					timeBetweenTests / 1000.0 + "', '" + 
					numIntervals + "', '" + 
					numOfTestsInInterval + "'" + 
					")");
			// The typeP values are stored as the original argument text, not the packed bytes.
			try {
				insert.setString(1, userID);
				insert.setString(2, _senderAddress);
				insert.setString(3, _receiverAddress);
				insert.setString(4, typePDescriptor_Type);
				insert.setString(5, typePDescriptor_Value);
				insert.executeUpdate();
			} finally {
				insert.close();
			}

		} catch (Exception e) {

			MySQLclient.close(con);
			System.out.println(e);
			System.err.println("Error: This session will not be started.");
			System.err.println();
			return false;
		}

		// The connection is closed; the MySQLcom object is kept and reopened for each test.
		MySQLclient.close(con);

		// Store the ports
		int senderPort = arrayOfdataRS[0].senderPort;
		// The original ports are saved because requestSession writes negotiated ports into slot 0.
		// Restoring them before each test asks for the same ports again, 0 included.
		int receiverPort = arrayOfdataRS[0].receiverPort;

		// Calculates total test time 
		double totalTimeToWait = 0;
		i = 0;j = 0;
		c = 0;
		// Same gap-summing loop as processSingleSession: one slot value per gap between packets,
		// cycling through the slots.
		while(i < arrayOfdataRS[0].numberOfPackets - 1) {

			totalTimeToWait += arrayOfdataSSD[0][j].slotParameter.timeInMillisecondsSince1900();

			if(j == arrayOfdataSSD[0].length -1){
				j = -1;
			}

			i++;
			j++;
		}
		// The timeout is added once after the last gap.
		totalTimeToWait += arrayOfdataRS[0].timeout.timeInMillisecondsSince1900();

		// Setting all variables to iteration
		startTime = sessionStartTime.getTimeInMillis();

		// Recomputed for each test.
		long startTimeLessTwoMinutes = 0;
		long realStartTime = 0;

		boolean closeConnection = false;

		// Wait the test session to be executed and fetch it
		for(i = 0; i < numIntervals; i++) {

			// Getting test start time
			testStartTime = startTime + i * (long) timeBetweenSetOfTests;

			// Loop to run sessions within a interval
			for(j = 0; j < numOfTestsInInterval; j++) {

				// Test start example: with 600000 ms between sets and 30000 ms between tests, set
				// 1 test 2 starts 660000 ms after the first start.
				time = testStartTime + j * (long) timeBetweenTests;

				// Storing ports
				arrayOfdataRS[0].senderPort = senderPort;
				// Restoring the saved ports undoes what the previous test's negotiation wrote.
				arrayOfdataRS[0].receiverPort = receiverPort;

				// Startime to execute one test
				arrayOfdataRS[0].startTime = new Timestamp((long) time, (short) 1);

				// Reseting global variables
				this.numRS = 0;
				// Resetting numRS makes requestSession reuse slot 0. The grown arrays keep their
				// length, and slot 0 keeps the configuration.
				this.seed = 0;
				// numSDR restarts so waitTotalTimeToWait fills arrayOfdataSDRs from 0.
				this.numSDR = 0;

				// Generate random test agenda (if users choose to do so)
				if(arrayOfdataSSD[0][0].slotType == 0 && time != startTime) {

					// From the second test on, when the first slot is exponential, every slot's
					// parameter is redrawn with the slotParameter argument as the mean, whatever
					// that slot's own type is.
					for(c = 0; c < arrayOfdataRS[0].numberOfScheduleSlots; c++)
						arrayOfdataSSD[0][c].slotParameter = generateSlotParameter(slotParameter);

					// Recalculating total time per test
					totalTimeToWait = 0;
					c = 0;
					num = 0;
					// The expected duration is recomputed from the new draws.
					while(c < arrayOfdataRS[0].numberOfPackets - 1) {

						totalTimeToWait += arrayOfdataSSD[0][num].slotParameter.timeInMillisecondsSince1900();

						if(num == arrayOfdataSSD[0].length -1){
							num = -1;
						}

						c++;
						num++;
					}
					// The timeout is added once, as before.
					totalTimeToWait += arrayOfdataRS[0].timeout.timeInMillisecondsSince1900();
				}

				// Connects two minutes (plus the timeout) before the session start time
				startTimeLessTwoMinutes = ((long) arrayOfdataRS[0].startTime.timeInMillisecondsSince1970() - 
						(long) arrayOfdataRS[0].timeout.timeInMillisecondsSince1900() -
						120000);
				// Same early-connection rule as processSingleSession: the start minus the timeout
				// minus two minutes.
				if(startTimeLessTwoMinutes > (long) hiResTimer.milliTime()) {

					try {

						this.sleep(startTimeLessTwoMinutes - (long) hiResTimer.milliTime());

					} catch (Exception e1) { 
					}
				}

				// Setup the Connection
				this.socketToServer = connectionSetupRequest(this.mode, this.serverAddress, this.serverTCPportNumber, 4*60*1000);
				// A failed connection ends the CI run; tests that already finished have their
				// rows.
				if (this.socketToServer == null) {
					System.err.println("Error: The Server specified doesn't exist.\n");
					System.err.println("Error: Error in processing Connection Setup.");
					System.err.println();
					return false;
				}

				// Start Request Session (returns false in case of session failure)
				closeConnection = false;
				// A refusal returns false without stopping the run's earlier tests, which have
				// already completed.
				if(requestSession(closeConnection) == false) {

					System.err.println("Error: Error in processing Request Session.");
					System.err.println();
					return false;
				}

				// The later of the scheduled start and now.
				realStartTime = (arrayOfdataRS[0].startTime.timeInMillisecondsSince1970() < (long) hiResTimer.milliTime() ? (long) hiResTimer.milliTime() : (long) arrayOfdataRS[0].startTime.timeInMillisecondsSince1970());

				// Connecting to the SQL Server
				try {
					// The MySQLcom created at the start is reused to open a new connection.
					con = MySQLclient.getConnection();
				} catch (Exception e) {
					System.out.println(e);
					System.err.println("Error: All sessions will be finished.");
					System.err.println();
					StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender, numRS, true);
					return false;
				}

				try {

					// One row per test holding the hex SID, the negotiated ports, the real start
					// and the expected duration.
					MySQLclient.executeUpdate(con, "INSERT INTO " + quoteIdentifier(CIsidTable) + " (" + 
							"sid, " + 
							"senderPort, " + 
							"receiverPort, " + 
							"realStartTime, " + 
							"totalTimeToWait" + 
							")" + 
							" values ('" + 
							owampHexEncode(arrayOfdataRS[0].sid) + "', '" + 
							arrayOfdataRS[0].senderPort + "', '" + 
							arrayOfdataRS[0].receiverPort + "', '" + 
							realStartTime + "', '" + 
							totalTimeToWait + "'" + 
							")");

				} catch (Exception e) {

					MySQLclient.close(con);
					System.out.println(e);
					System.err.println("Error: All sessions will be finished.");
					System.err.println();
					StopSessions.stopAllSessions(socketToServer, arrayOfSocketToSender, numRS, true);
					return false;

				}

				// Closed before the wait in startingTestSessions.
				MySQLclient.close(con);

				// Start Starting Test Session (returns false in case of session failure)
				this.option = -1;
				// option -1 keeps the Server socket open after the wait for the fetch below.
				if(startingTestSessions(false) == false) {

					System.err.println("Error: Error in processing Starting Test Session.");
					System.err.println();
					MySQLclient.close(con);
					closeSocket(this.socketToServer);
					return false;
				}

				// Fetch the session results into the database
				OWAMP_FetchClient fetch = new OWAMP_FetchClient(this.serverAddress, this.serverTCPportNumber, this.socketToServer, this.systemInReader, this.hiResTimer);
				// Each test's results are stored under its own SID.
				if(fetch.processFetchSessionToDataBase(sqlServerAddress, dataBase, userName, passWord, owampHexEncode(this.arrayOfdataRS[0].sid), this.arrayOfdataRS[0].numberOfPackets, slotParameter, realStartTime, totalTimeToWait) == false) {

					System.err.println("Error: Error processing Fetch Session.");
					System.err.println();
					closeSocket(this.socketToServer);
					return false;
				}
				// Each test's connection is closed before the next test's sleep.
				closeSocket(this.socketToServer);

			}

		}

		// Reached when every test of every set was run and fetched.
		return true;
	}

    /**
     * Main
     * @param args treat args to know if you must work in command-line mode or not and get target server IP address
     */
    public static void main(String[] args) {

	// used to read the user's options in the Control-Client Menu
	BufferedReader systemInReader = new BufferedReader(new InputStreamReader(System.in));

	// 27 or 29 arguments run one session: [0] user id, [1] server, [2]-[7] confSender,
	// confReceiver, slot count, packet count, sender port, receiver port, [8]-[9] sender and
	// receiver addresses, [10] padding, [11]-[16] start year to second, [17] timeout, [18]-[19]
	// typeP type and value, [20]-[21] slot type and parameter, [22]-[26] database address, name,
	// user, password, table. Two more give an NTP server and update interval.
	if (args.length == 27 || args.length == 29) { // solve session COMMAND-LINE MODE (I)
	    // Any NumberFormatException from the date fields, timeout, update interval or slot
	    // parameter goes to the shared handler below.
	    try {
		// The date fields are checked here because the constructor receives the start time already
		// combined into milliseconds.
		int year = Integer.parseInt(args[11].trim());
		if (year < 1970 || year > 2036) {
		    System.err.println("Error: The value of year read is not valid.");
		    System.err.println();
		    System.exit(1);
		}
		// The argument is 1 to 12, shifted to Calendar's 0 to 11.
		int month = Integer.parseInt(args[12].trim()) - 1;
		if (month < 0 || month > 11) {
		    System.err.println("Error: The value of month read is not valid.");
		    System.err.println();
		    System.exit(1);
		}
		// Days are checked against 1 to 31 only.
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
		// The Calendar is in the default time zone, starting from the current time.
		Calendar startTime = Calendar.getInstance();
		startTime.set(year, month, date, hour, minute, second);
		// Clears the milliseconds that set leaves from getInstance.
		startTime.set(Calendar.MILLISECOND, 0);
		// The timeout is in seconds; the constructor parses the same argument again.
		double timeOut = Double.parseDouble(args[17]);
		if (timeOut < 0) {
		    System.err.println("Error: The value of timeOut read is not valid.");
		    System.exit(1);
		}

		// NTP-server section
		String ntpServerAddress = null;
		// -1 marks that no update interval was given, which picks the one-argument HiResTimer
		// constructor.
		int updateInterval = -1;
		// Only the 29-argument form carries NTP settings in [27] and [28].
		if (args.length == 29) {
		    ntpServerAddress = args[27].trim();

		    try {
			// A loopback NTP address is refused, as is one that cannot be resolved.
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

		    // A non-numeric interval reaches the NumberFormatException handler.
		    updateInterval = Integer.parseInt(args[28].trim());
		    if (updateInterval < 0) {
			System.err.println("Error: The value of updateInterval can not be a negative number (" + updateInterval + ").");
			System.err.println();
			System.exit(1);
		    }
		}

		// Starts HiResTimer responsible for keeping the most precise time references
		HiResTimer hiResTimer = null;
		// Without NTP arguments, HiResTimer gets a null address.
		if (updateInterval == -1)
		    hiResTimer = new HiResTimer(ntpServerAddress);
		else
		    hiResTimer = new HiResTimer(ntpServerAddress, updateInterval);

		// Seconds are rounded to milliseconds: a start 20 s ago with a 10 s timeout fails here,
		// before any object is built.
		if (startTime.getTimeInMillis() + Math.round(timeOut * 1000.0) < hiResTimer.milliTime()) {
		    System.err.println("Error: The startTime is in the past, and separated from the present by more than Timeout.");
		    System.err.println();
		    System.exit(1);
		}

		// Instantiate a OWAMP_ControlClient object to process a OWAMP single session
		OWAMP_ControlClient session = new OWAMP_ControlClient(args[1], args[2], args[3], args[4], args[5], args[6],
		    args[7], args[8], args[9], args[10], startTime.getTimeInMillis(), args[17], args[18], args[19], args[20],
		    args[21], systemInReader, hiResTimer);
		// The slot parameter is parsed again because the database row stores the given value, not
		// the drawn one.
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

	    // Exit status 0 only after processSingleSession returns true.
	    System.exit(0);
	}
	else if (args.length == 32 || args.length == 34) { // solve session COMMAND-LINE MODE (II)
	    // 32 or 34 arguments run a CI session. [0] to [25] are as in the single-session form, [26]
	    // is the config table, then [27] the SID table, [28] minutes between sets, [29] seconds
	    // between tests, [30] number of sets and [31] tests per set. The optional NTP server and
	    // interval are at [32] and [33].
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
		// The NTP pair moves to [32] and [33] because of the five CI arguments.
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
		// Same timer choice as in the single-session form.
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
		// The call below turns [28] from minutes into ms and [29] from seconds into ms: 2.5
		// becomes 150000 and 30 becomes 30000.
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

	    // Exit status 0 after the CI run returns true.
	    System.exit(0);
	}

	// line read from the keyboard
	String line = "";

	// variable used to indicate if an error occurred or not
	boolean testError = false;

	// Interactive mode starts here, for every other argument count.
	InetAddress serverAddress = null; // save the server's IP address read

	// Variables used to obtain the TCP server port number presented in the <Server Address>:<TCP Port Number> string read
	String address = null;
	String addressAux = null;
	// The default control port, replaced by a suffix in the typed address.
	int serverTCPportNumber = DEFAULT_SEVER_PORT;
	boolean IPv6 = false;
	int i = 0;

	// Read the server's address to connect
	do {
	    // The prompt repeats until an address parses and resolves.
	    testError = false;

	    System.out.print("Introduce the address of the Server: ");
	    try {
		// A read failure sets the error flag and the prompt is shown again.
		address = systemInReader.readLine().trim();
	    }
	    catch (IOException e) {
		System.err.println(e);
		System.err.println("Error: You must introduce a valid IP address.");
		testError = true;
	    }

	    // The parsing below follows the same forms as the constructor, but retries instead of
	    // exiting.
	    if (!testError) {
		// The typed text is kept for the error messages.
		addressAux = address;
		serverTCPportNumber = DEFAULT_SEVER_PORT;
		IPv6 = false;

		try {
		    // The same worked cases as the constructor: "[v6addr]:4000" gives IPv6 and port 4000.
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

		    // > 65535 is the same bound as >= 65536 elsewhere.
		    if (serverTCPportNumber < 0 || serverTCPportNumber > 65535) { // 2^16 - 1 = 65535
			System.err.println("Error: Sender TCP port number out of range ("+ serverTCPportNumber + ").");
			System.err.println();
			// The throw sends range errors to the generic handler, which prints the format help
			// and retries.
			throw new Exception();
		    }

		    // Getting IP address of the server
		    InetAddress[] inetAddress = InetAddress.getAllByName(address);
		    // First match by raw length, with a retry rather than an exit when none matches.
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
			    // No address of the chosen family was found; the loop asks again.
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
		    // A bad port number makes the loop ask again.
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
		    // Any other failure also makes the loop ask again.
		    testError = true;
		}
	    }
	} while (testError == true);

	System.out.println();

	// NTP-server section
	String ntpServerAddress = null;
	// -1 until the user answers below.
	int updateInterval = -1;
	try {

	    System.out.print("Do you want to get the time reference directly from a NTP server? (Default NO) ");
	    line = systemInReader.readLine().trim();
	    // Only "yes" or "y", in any case, asks for an NTP server; anything else, including an
	    // empty line, keeps the address null.
	    if (line.compareToIgnoreCase("yes") == 0 || line.compareToIgnoreCase("y") == 0) {
		do {
		    System.out.print("Introduce the address of the NTP server: ");
		    // The prompt repeats until the NTP address resolves and is not loopback.
		    ntpServerAddress = systemInReader.readLine().trim();

		    testError = false;
		    // Verifies if the NTP server's address is valid
		    try {
			// The loopback test is done on the resolved address.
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

	    // The update interval is asked whether or not an NTP server was given.
	    do {
		System.out.print("Introduce the value (in minutes) to be used for the interval time between two consecutives updates " +
		    "to the time reference (Default 2): ");
		try {
		    testError = false;
		    line = systemInReader.readLine().trim();
		    // A non-numeric entry is handled below.
		    updateInterval = Integer.parseInt(line);
		}
		catch (NumberFormatException e) {
		    // An empty line gives the default of 2 minutes.
		    if (line.length() == 0)
			updateInterval = 2;
		    else {
			testError = true;
			System.err.println("Error: " + e + ".");
			System.err.println("Error: The value of the interval time between two consecutives updates to the time reference read is not a valid.");
			System.err.println();
		    }
		}

		// Negative intervals are refused only when no parse error was already reported.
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
	    // A read failure here ends the program.
	    System.exit(1);
	}

	// Starts HiResTimer responsible for keeping the most precise time references
	HiResTimer hiResTimer = new HiResTimer(ntpServerAddress, updateInterval);

	// Instantiate an OWAMP_ControlClient object
	OWAMP_ControlClient session = new OWAMP_ControlClient(serverAddress, serverTCPportNumber, systemInReader, hiResTimer);

	// mode 1 is passed to connectionSetupRequest and copied into the session.
	byte mode = 1;

	// A template request reused for every keyboard entry. Its contents are copied into the session
	// before each request.
	RequestSession dataRS = new RequestSession();
	// Slot descriptions read from the keyboard, also copied into the session.
	ScheduleSlotDescriptions[] arrayOfdataSSD = null;

	// Set by the sender/receiver prompt loop to mark both addresses as valid.
	boolean test = false;

	// The sender control port from the last address typed, stored with the request.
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
	// Number of tests per interval, 1 to 3600.
	int numTest = 0; // number of tests to be placed in each interval
	// Seconds between tests within one interval, 1 to 3600.
	int testInterval = 0; // time interval between tests in seconds
	// Start of the current set, in epoch ms.
	long testStartTime = 0; // tests starting time in each interval time
	// Start of the first set, taken from the config file.
	long startTime = 0;	// starting time of the first sessions set
	// Number of whole intervals between the start and the typed stop time.
	long numIntervals = 0; // number of intervals

	// false keeps a Server refusal from stopping earlier requests.
	boolean closeConnection = false;

	// Expected duration of one CI session, used in the fit check.
	double totalTimeToWait = 0.0;
	int j = 0;
	// Set when the configured sender port is 0, so each copy asks for a new port.
	boolean defineSenderPort = false;

	// The loop ends only through System.exit, from showMenu or from the branches below.
	while (true) {
	    session.showMenu();

	    // showMenu already exits on 6, so this branch does not run in practice.
	    if (session.option == 6)
		System.exit(1);
	    else {
		// The value comes from showMenu, which limits it to 0 to 5.
		switch (session.option) {
		    // A second Connection-Setup while connected is refused.
		    case 0: if (session.isSocketConnected(session.socketToServer)) {
				System.err.println("Error: The client is already connected to this server. You can not process this operation again.");
				break;
			    }

			    // 240000 ms connection timeout.
			    session.socketToServer = session.connectionSetupRequest(mode, serverAddress, serverTCPportNumber,
				240000);

			    // Failing to reach the Server ends the program.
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

		    // Requests need a live Server connection.
		    case 1: if (!session.socketToServer.isConnected() || session.socketToServer.isClosed()) {
				System.err.println("Error: You should connect to a server first, before trying this operation.");
				break;
			    }

			    try {
				// testError set below skips the request at the end of this case.
				testError = false;

				// The sub-menu repeats until the choice is 0, 1 or 2; an empty line gives 0.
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
					// The sub-menu choice reuses the option field.
					session.option = Integer.parseInt(line);
				    }
				    catch (NumberFormatException e) {
					// An empty line picks the config file.
					if (line.length() == 0)
					    session.option = 0;
					else {
					    System.err.println(e);
					    session.option = -1;
					}
				    }

				    // Values outside 0 to 2 make the sub-menu ask again.
				    if (session.option == -1 || session.option < 0 || session.option > 2)
					System.err.println("The option introduced is not valid.");

				    // The CI run needs a clean slate, since it uses numRS as its first request.
				    if (session.option == 2) { // CI test session
					if (session.numRS != 0) {
					    System.err.println("You can not choose this option when other RS where made previously.");
					    testError = true;
					}
				    }
				} while (session.option == -1 || session.option < 0 || session.option > 2);

				// A CI choice after earlier requests returns to the main menu.
				if (testError) // there is an error
				    break;

				// Cleared before the chosen sub-option runs.
				testError = false;

				// 0 reads the file, 1 reads the keyboard, 2 runs a CI series.
				switch (session.option) {
				    // The settings go into slot numRS, the one requestSession reads next.
				    case 0: if (!session.readConfigFile(session.numRS)) {
						System.err.println("Error: Error reading from configuration file.");
						testError = true;
					    }
					    break;

				    // Keyboard requests use a client-configured sender and a server-configured
				    // receiver, so the SID comes from the Server.
				    case 1: dataRS.confSender = 0;
					    dataRS.confReceiver = 1;

					    // An empty line maps to 0, which is replaced by the default of 100 below.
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
					    // Both an empty line and a typed 0 give 100 packets.
					    dataRS.numberOfPackets = (numberOfPackets == 0) ? 100 : numberOfPackets;

					    // Both ports 0, so they are negotiated in requestSession.
					    dataRS.senderPort = 0;
					    dataRS.receiverPort = 0;

					    // Both are reset before the address prompts.
					    test = false;
					    senderTCPportNumber = 0;

					    // A loopback sender address is used as an "ask again" marker: the sender
					    // prompt shows while the address is loopback.
					    dataRS.senderAddress = InetAddress.getByName("127.0.0.1").getAddress(); // loopback address

					    // Loops until both addresses pass every check.
					    do {
						// Assumed valid until a check fails.
						test = true;

						// A sender left non-loopback by an earlier valid entry is not asked again
						// when only the receiver failed.
						if (InetAddress.getByAddress(dataRS.senderAddress).isLoopbackAddress()) {
						    System.out.print("Introduce the address of the Sender: ");
						    address = systemInReader.readLine().trim();
						    addressAux = address;
						    // The default sender control port, replaced by a suffix.
						    senderTCPportNumber = DEFAULT_SENDER_PORT;
						    IPv6 = false;

						    try {
							// The same bracket and port parsing as the server address.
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
							    // Thrown so the generic handler prints the format help and clears
							    // test.
							    throw new Exception();
							}

							// Getting IP address of the sender
							InetAddress[] inetAddress = InetAddress.getAllByName(address);
							// A chosen loopback sender keeps the marker set, so the sender is
							// asked again if the receiver fails.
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
						// The receiver is asked only once the sender is valid.
						if (test) {
						    System.out.print("Introduce the address of the Receiver: ");
						    address = systemInReader.readLine().trim();
						    addressAux = address;
						    IPv6 = false;

						    try {
							// Bracket syntax sets version 6, as in the constructor.
							if (address.indexOf("[") != -1) {
							    IPv6 = true;
							    dataRS.mbz_iPVN = 6; // IPv6

							    // A port on the receiver is refused via the generic handler.
							    if (address.indexOf("]:") != -1) {
								System.err.println("Error: The TCP port to be used in OWAMP-Control communication between the " +
								    "Server and receiver should be defined when running OWAMP_Server.");
								System.err.println();
								throw new Exception();
							    }

							    address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
							}
							else {
							    // Without brackets the version is 4 and any colon is refused.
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
							// First match by raw length, as for the sender.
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

							    // Exactly one of these two lines prints in this branch.
							    if (InetAddress.getByAddress(dataRS.senderAddress).isLoopbackAddress())
								System.err.println("Error: The sender address is loopback address and receiver address isn't.");

							    if (InetAddress.getByAddress(dataRS.receiverAddress).isLoopbackAddress())
								System.err.println("Error: The receiver address is loopback address and sender address isn't.");

							    System.err.println();
							    test = false;

							    // Resetting the sender to loopback makes the next pass ask for the
							    // sender again as well.
							    dataRS.senderAddress = InetAddress.getByName("127.0.0.1").getAddress(); // loopback address
							}

							// checks if sender and receiver address have the same ip version
							if (test && dataRS.senderAddress.length != dataRS.receiverAddress.length) {
							    System.err.println("Error: The sender and receiver addresses should have the same IP version.");
							    System.err.println();
							    test = false;

							    // A version mismatch also resets the sender so both addresses are
							    // entered again.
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

					    // An empty line gives 0; text that is not a number asks again.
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
					    // Any value other than -1 is kept as typed.
					    dataRS.paddingLenght = (paddingLenght == 0) ? 0 : paddingLenght;

					    // startTime
					    Calendar startTimeAux = Calendar.getInstance();
					    // The current time supplies the default for each date field.
					    startTimeAux.setTimeInMillis((long) hiResTimer.milliTime());

					    System.out.println("\nIntroduce the start time of this session");
					    year = 0;
					    aux = 0;
					    do {
						// Each prompt shows the current field value as its default.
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

						// The year range matches the config file and arguments.
						if (year < 1970 || year > 2036)
                                                    System.err.println("Error: The value of year read is not valid.");
					    } while (year < 1970 || year > 2036);
					    month = 0;
					    do {
						aux = startTimeAux.get(Calendar.MONTH);
						System.out.print("Introduce the month (Default " + (aux + 1) + "): ");
						try {
						    line = systemInReader.readLine().trim();
						    // The typed month is 1 to 12; the default is taken from Calendar,
						    // already zero-based.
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
						// Seconds default to 0, not the current second.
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

					    // Months are zero-based here.
					    startTimeAux.set(year, month, date, hour, minute, second);
					    startTimeAux.set(Calendar.MILLISECOND, 0);
					    // Epoch ms with flag 1, as for the other start times.
					    dataRS.startTime = new Timestamp(startTimeAux.getTimeInMillis(), (short) 1);

					    timeout = 0.0;
					    do {
						// An empty line gives 10 seconds.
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
					    // A duration in seconds with flag 0.
					    dataRS.timeout = new Timestamp(timeout, (short) 0);

					    // TypePTCPClass
					    typePDescriptor = 0;
					    typePvalue = 0;
					    // Keyboard requests use typeP type 0 with value 0, giving four zero bytes.
					    dataRS.typeP_Descriptor = session.generateTypeP_Descriptor(typePDescriptor, typePvalue);

					    // SchedulingDescriptionsCommon
					    numberOfScheduleSlots = 0;
					    // An empty line gives one slot; negatives ask again.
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

						if (numberOfScheduleSlots < 0)
						    System.err.println("The number of packets Schedule slot descriptions introduced is not valid.");
					    } while (numberOfScheduleSlots < 0);
					    // Zero slots is accepted and gives an empty array.
					    dataRS.numberOfScheduleSlots = numberOfScheduleSlots;

					    // SchedulingSlotDescriptions/slotDescriptionLenght
					    // SchedulingSlotDescriptions/slotType
					    arrayOfdataSSD = new ScheduleSlotDescriptions[dataRS.numberOfScheduleSlots];

					    // Set the NonSpecified Schedule slot type
					    scheduleSlotType = 0;
					    // 0 makes every slot exponential, 1 every slot fixed, 2 chooses per slot.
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
					    // The two uniform choices share one switch; mixed is handled per slot.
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

										// One mean is asked once, and each slot draws its own
										// value from it.
										for (i = 0; i < dataRS.numberOfScheduleSlots; i++)
										    arrayOfdataSSD[i] = new ScheduleSlotDescriptions(
											(short) ((byte)scheduleSlotType), session.generateSlotParameter(mean));
										break;

						    // The fixed case asks for one value per slot.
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

										// A fixed value is stored as a duration with flag 0.
										arrayOfdataSSD[i] = new ScheduleSlotDescriptions((short) ((byte)scheduleSlotType), new Timestamp(mean, (short) 0));
									   }
									   break;

						    default: break;
						}
					    }
					    else { // Mixed
						// Mixed asks for the type and then its parameter, slot by slot.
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

						    // The same prompts as the uniform cases, but for one slot at a time.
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

											// A fixed value for this slot only.
											arrayOfdataSSD[i] = new ScheduleSlotDescriptions((short) ((byte)scheduleSlotType), new Timestamp(mean, (short) 0));
											break;

							default: break;
						    }
						}
					    }

					    // SAVE DATA TO ARRAYS (NOT TO SENT YET)
					    session.arrayOfdataRS[session.numRS] = new RequestSessionToBeSend(dataRS);
					    // The template is copied into slot numRS with its sender control port,
					    // ready for requestSession below.
					    session.arrayOfSenderTCPportNumber[session.numRS] = senderTCPportNumber;

					    // Each keyboard slot is converted into the sendable form.
					    session.arrayOfdataSSD[session.numRS] = new ScheduleSlotDescriptionsToBeSend[dataRS.numberOfScheduleSlots];
					    // Copying per slot keeps the session's data separate from the reused
					    // template.
					    for (i = 0; i < dataRS.numberOfScheduleSlots; i++)
						session.arrayOfdataSSD[session.numRS][i] = new ScheduleSlotDescriptionsToBeSend(arrayOfdataSSD[i]);
					    break;

				    // A CI series asks for a stop time, then the interval layout, then reads the
				    // first request from the config file.
				    case 2: System.out.println("\nIntroduce the ending date and time of these Sessions: ");

					    Calendar stopTime = Calendar.getInstance();
					    // The current time supplies the default for each field of the stop time.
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

					    // Same field handling as the start time: zero-based month and cleared
					    // milliseconds.
					    stopTime.set(year, month, date, hour, minute, second);
					    stopTime.set(Calendar.MILLISECOND, 0);

					    // Set time interval between each test sessions set (in minutes)
					    interval = 0;
					    // Minutes between sets, 1 to 1440.
					    do {
						System.out.print("Introduce the time interval between the set of tests in minutes: ");
						try {
						    line = systemInReader.readLine().trim();
						    interval = Integer.parseInt(line);
						}
						catch (NumberFormatException e) {
						    if (line.length() != 0)
							System.err.println(e);

						    // Any parse failure, including an empty line, asks again; there is no
						    // default.
						    interval = -1;
						}

						// 1440 minutes is one day.
						if (interval < 1 || interval > 1440) // maximum == 1 day
						    System.err.println("Error: The value of time interval between set of tests read is not valid.");
					    } while (interval < 1 || interval > 1440);
					    System.out.println();

					    // Set number of tests for each time interval
					    numTest = 0;
					    // Tests per interval, 1 to 3600.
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
					    // Seconds between tests, 1 to 3600.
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

					    // Reset before the scheduling loop.
					    testStartTime = 0;

					    // get starting time of the first RS session
					    startTime = (long) session.arrayOfdataRS[session.numRS].startTime.timeInMillisecondsSince1970();
					    // The first start must lie in the future.
					    if (startTime < (long) session.hiResTimer.milliTime()) {
						System.err.println("\nError: The Start time introduced is in the past.");
						testError = true;
						break;
					    }

					    // calculate the number of intervals
					    numIntervals = (stopTime.getTimeInMillis() - startTime)/(interval*60*1000);
					    // Whole intervals between start and stop: a stop 3 hours after the start
					    // with 60-minute intervals gives 10800000 / 3600000 = 3.
					    if (numIntervals < 0) {
						System.err.println("\nError: The Stop time introduced is not valid (Stop time < Start time).");
						testError = true;
						break;
					    }
					    else if (numIntervals == 0) {
						// A stop time less than one interval after the start gives 0 intervals.
						System.err.println("\nError: For this configuration the number of intervals is equal to sero.");
						testError = true;
						break;
					    }

					    closeConnection = false;

					    // The duration of one session is summed for the fit check below.
					    totalTimeToWait = 0.0;
					    j = 0;
					    // Adds one slot value per packet, cycling through the slots: 3 packets
					    // with slots of 1000 and 2000 give 1000+2000+1000 = 4000.
					    for (i = 0, j = 0; i < session.arrayOfdataRS[session.numRS].numberOfPackets; i++) {
						totalTimeToWait += session.arrayOfdataSSD[session.numRS][j].slotParameter.timeInMillisecondsSince1900();
						// Setting j to -1 makes the increment below wrap it back to slot 0.
						if (j == session.arrayOfdataSSD[session.numRS].length - 1) // reached the last slot
						    j = -1;
						j++;
					    }

					    // Test if the total test duration is longer than interval between set of tests
					    if (numTest * testInterval > interval * 60 || testInterval * (numTest-1) * 1000 + totalTimeToWait >
						interval * 60 * 1000) {
						// Reached when the tests do not fit one interval. With a 10-minute
						// interval and 5 tests 60 s apart, 300 s fits in 600 s, and 240000 plus
						// the session duration must stay within 600000 ms.
						System.err.println("Error: The total tests duration is longer than interval between set of tests.");
						System.err.println();
						System.err.println("  Possible errors:");
						System.err.println();
						System.err.println("  i)   The number of tests times test duration is longer than interval between set of tests.");
						System.err.println("  ii)  The sum of start time of the last test and total test duration is longer than start " +
						    "time of set of tests");
						System.err.println("       plus total duration of a set of tests.");
						System.err.println();

						// 0 intervals skips both the scheduling loop and the start below.
						numIntervals = 0;
					    }
					    else
						System.out.println("Number of intervals = " + numIntervals);

					    // Read from slot 0, the configured request.
					    defineSenderPort = false;
					    // Test if sender port number is to be defined dynamically
					    if (session.arrayOfdataRS[0].senderPort == 0)
						defineSenderPort = true;

					    // Processes test sessions
					    for (i = 0; i < numIntervals; i++) {
						// Casting i to long first keeps the product in long arithmetic.
						testStartTime = startTime + (long)i*interval*60*1000;
						// Each test is requested now and started later, all together.
						for (j = 0; j < numTest; j++) {
						    // defines starting time of the RS test session
						    session.arrayOfdataRS[session.numRS].startTime.timestamp(testStartTime + j*(testInterval*1000), (short) 1);

						    // The start timestamp of slot numRS is updated in place before each
						    // request.
						    if (!session.requestSession(closeConnection)) {
							System.err.println("Error: Error in processing Request Session.");
							System.err.println("Error: The Confidence Interval session will not be processed.");
							testError = true;

							// A failed request stops the requests made so far.
							if (session.numRS != 0)
								StopSessions.stopAllSessions(session.socketToServer, session.arrayOfSocketToSender, session.numRS, true);
							break;
						    }
						    // copy the data previously send
						    session.arrayOfdataRS[session.numRS] = new RequestSessionToBeSend(session.arrayOfdataRS[0]);
						    // The copy for the next request takes slot 0's sender control port.
						    session.arrayOfSenderTCPportNumber[session.numRS] = session.arrayOfSenderTCPportNumber[0];
						    // Slot 0 holds the port negotiated for the first test, so a zero is
						    // put back to have the next test negotiate its own.
						    if (defineSenderPort)
							session.arrayOfdataRS[session.numRS].senderPort = 0;

						    // Each new request gets its own copy of slot 0's slot descriptions.
						    session.arrayOfdataSSD[session.numRS] = new ScheduleSlotDescriptionsToBeSend[session.arrayOfdataRS[0].numberOfScheduleSlots];
						    for (int c = 0; c < session.arrayOfdataRS[0].numberOfScheduleSlots; c++)
							session.arrayOfdataSSD[session.numRS][c] = new ScheduleSlotDescriptionsToBeSend(session.arrayOfdataSSD[0][c]);
						} // for

						// A request error ends the outer loop as well.
						if (testError) // there is an error
						    break;
					    } // for

					    // Process starting test session function
					    if (!testError && numIntervals != 0 && !session.startingTestSessions(true)) {
						System.err.println("Error: Error in processing Starting Test Sessions.\n");
						System.err.println("Error: The Confidence Interval session will not be processed.");
					    }

					    // testError is set so the shared request at the end of this case is
					    // skipped, because every CI request was already made.
					    testError = true; // unable to make another RS
					    break;

				    default: break;
				}

				// For sub-options 0 and 1 the new slot is requested right away.
				if (!testError) {
				    closeConnection = false;

				    // A refusal prints an error; earlier requests stay in place.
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

		    // Starts every request made so far, saving request files first.
		    case 2: if (!session.startingTestSessions(true)) {
				System.err.println("Error: Error in processing Starting Test Sessions.\n");
		 	    }
			    break;

		    // Stop-session is handled only while waitTotalTimeToWait runs, inside a start.
		    case 3: System.err.println("Error: You can not process a StopSession before Requesting a Start Test Session.");
			    break;

		    // A fetch is allowed only when no request is pending or the Server socket is closed.
		    case 4: if (session.numRS != 0 && !session.socketToServer.isClosed()) {
				System.err.println("Error: You have requested a test session, but you can not execute a Fetch-Session " +
				    "before starting a Test-Session.");
				break;
			    }

			    // The fetch client gets a new unconnected Socket and runs
			    // processFetchSession(true) until it returns false.
			    OWAMP_FetchClient fetch = new OWAMP_FetchClient(serverAddress, serverTCPportNumber, new Socket(),
										 systemInReader, session.hiResTimer);

			    while (fetch.processFetchSession(true));
			    break;

		    // A live Server connection is needed for Start-session and Fetch.
		    case 5: if (!session.socketToServer.isConnected() || session.socketToServer.isClosed()) {
				System.err.println("Error: You should connect to a server first, before trying this operation.");
				System.err.println("Error: Error in processing Starting Test Sessions.\n");
				break;
			    }

			    // Zero or one request is accepted here; startingTestSessions then refuses the zero
			    // case.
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

	    // Pauses before the menu is shown again.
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
