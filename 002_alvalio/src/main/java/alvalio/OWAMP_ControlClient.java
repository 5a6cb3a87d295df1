package alvalio;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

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

	try{
	    
	    /* Server Socket TCP instantiation */        
	    serverSocket = new ServerSocket();
	    
	}catch (IOException e1){
	    
	    System.err.println(e1);
	    
	}
		      
    }

    /* Constructor reading the Control-Client configuration from the arguments */
    public OWAMP_ControlClient(String serverAddress, String confSender, String confReceiver, String numberOfScheduleSlots, String numberOfPackets, String senderPort, String receiverPort, String senderAddress, String receiverAddress, String paddingLenght, long seconds, String timeOut, String typePDescriptor_Type, String typePDescriptor_Value, String slotType, String slotParameter, BufferedReader systemInReader, HiResTimer hiResTimer){

	/* Random variable instantiation */
	rand = new Random();

	/* Server address */
	String address = serverAddress.trim();
	String addressAux = address;
	serverTCPportNumber = 22368;

	boolean IPv6 = false;

	int i = 0;

	try{
	
	    /* Check if the address if of IPv6 type */
	    if (address.indexOf("[") != -1){
		IPv6 = true;
		/* Define the TCP port number of this address, if it was given */
		if(address.indexOf("]:") != -1)
		    serverTCPportNumber = Integer.parseInt(address.substring(address.indexOf("]:")+2));
		address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
	    }else if (address.indexOf(":") != -1){
		/* Define the TCP port number of this address, if it was given */
		serverTCPportNumber = Integer.parseInt(address.substring(address.indexOf(":")+1));
		address = address.substring(0, address.indexOf(":"));
	    }
	
	    if (serverTCPportNumber < 0 || serverTCPportNumber >= 65536) {	    
		System.err.println("Error: Sender TCP port number out of range ("+serverTCPportNumber+").");
		System.err.println();
		System.exit(1);
	    }
	
	    InetAddress[] inetAddress = InetAddress.getAllByName(address);
    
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
	    System.err.println("Error: The the server address read is not a valid address ("+addressAux+").");
	    System.err.println("The server address should be in the following format:\n\n    IPv4_address:TCPportNumber    // for IPv4 address\n    [IPv6_address]:TCPportNumber  // for IPv6 address\n\nThe TCPportNumber is the TCP port to be used in OWAMP-Control communication between the \nControl-Client and the respective OWAMP-Server. If the user wants to use the default TCPportNumber (22368) \nthe server address can be in the following format:\n\n    IPv4_address    // for IPv4 address\n    [IPv6_address]  // for IPv6 address\n");
	    System.err.println();
	    System.exit(1);
	}catch(Exception e){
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
	    arrayOfdataRS[numRS].confSender = (byte) Integer.parseInt(confSender);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    arrayOfdataRS[numRS].confSender = -1;
	}

	if (arrayOfdataRS[numRS].confSender != 0 && arrayOfdataRS[numRS].confSender != 1) {	    
	    System.err.println("Error: The value of confSender read is not valid.");
	    System.exit(1);
	}

	/* ------------------ confReceiver ------------------ */
	try{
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
	    arrayOfdataRS[numRS].numberOfScheduleSlots = Integer.parseInt(numberOfScheduleSlots);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    arrayOfdataRS[numRS].numberOfScheduleSlots = -1;
	}

	if (arrayOfdataRS[numRS].numberOfScheduleSlots == -1) {	    
	    System.err.println("Error: The value of numberOfScheduleSlots read is not valid.");
	    System.exit(1);
	}

	/* ------------------ numberOfPackets ------------------ */
	try{
	    arrayOfdataRS[numRS].numberOfPackets = Integer.parseInt(numberOfPackets);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    arrayOfdataRS[numRS].numberOfPackets = -1;
	}

	if (arrayOfdataRS[numRS].numberOfPackets == -1) {	    
	    System.err.println("Error: The value of numberOfPackets read is not valid.");
	    System.exit(1);
	}

	/* ------------------ senderPort ------------------ */
	try{
	    arrayOfdataRS[numRS].senderPort = Integer.parseInt(senderPort);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    System.err.println("Error: The value of senderPort read is not valid.");
	    System.err.println();
	    System.exit(1);
	}

	if (arrayOfdataRS[numRS].senderPort < 0 || arrayOfdataRS[numRS].senderPort >= 65536) {	    
	    System.err.println("Error: Sender port number out of range "+arrayOfdataRS[numRS].senderPort);
	    System.exit(1);
	}

	/* ------------------ receiverPort ------------------ */
	try{
	    arrayOfdataRS[numRS].receiverPort = Integer.parseInt(receiverPort);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    System.err.println("Error: The value of receiverPort read is not valid.");
	    System.err.println();
	    System.exit(1);
	}

	if (arrayOfdataRS[numRS].receiverPort < 0 || arrayOfdataRS[numRS].receiverPort >= 65536) {	    
	    System.err.println("Error: Receiver port number out of range "+arrayOfdataRS[numRS].receiverPort);
	    System.exit(1);
	}

	/* ------------------ senderAddress ------------------ */
	address = senderAddress;

	int senderTCPportNumber = 4181;

	IPv6 = false;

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

	    arrayOfSenderTCPportNumber[numRS] = senderTCPportNumber;

	    InetAddress[] inetAddress = InetAddress.getAllByName(address);

	    for(i=0; i<inetAddress.length; i++){
	    
		if (IPv6 && inetAddress[i].getAddress().length == 16){
		    this.senderAddress = inetAddress[i].getAddress();
		    break;
		}else if (!IPv6 && inetAddress[i].getAddress().length == 4){
		    this.senderAddress = inetAddress[i].getAddress();
		    break;
		}
	    
		if(i == inetAddress.length - 1){
		    System.err.println("Error: There isn't a valid IPv"+(IPv6 ? 6 : 4)+" address for the sender address introduced ("+address+").");
		    System.err.println();
		    System.exit(1);
		}
	    }

	    /* A loopback sender address is only allowed if the Server is on this machine */
	    if(InetAddress.getByAddress(this.senderAddress).isLoopbackAddress() && !isAnyLocalAddress(this.serverAddress)){
		System.err.println("Error: The sender address can only be loopback address if the Control-Client is on the same machine were the Server is running.");
		System.err.println();
		System.exit(1);
	    }
	
	    System.arraycopy(this.senderAddress, 0, arrayOfdataRS[numRS].senderAddress, 0, this.senderAddress.length);
		
	}catch(NumberFormatException nfe){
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

	IPv6 = false;

	try{	
	    /* Check if the address if of IPv6 type */
	    if (address.indexOf("[") != -1){
		IPv6 = true;
		arrayOfdataRS[numRS].mbz_iPVN = 0x6;
		/* A TCP port number isn't allowed in the receiver address */
		if(address.indexOf("]:") != -1){
		    System.err.println("Error: The TCP port to be used in OWAMP-Control communication between the Server and receiver should be defined when running OWAMP_Server.");
		    System.err.println();
		    System.exit(1);
		}
		address = address.substring(address.indexOf("[")+1, address.indexOf("]"));
	    }else{
		arrayOfdataRS[numRS].mbz_iPVN = 0x4;
		if(address.indexOf(":") != -1){
		    System.err.println("Error: The TCP port to be used in OWAMP-Control communication between the Server and receiver should be defined when running OWAMP_Server.");
		    System.err.println();
		    System.exit(1);
		}
	    }
		
	    InetAddress[] inetAddress = InetAddress.getAllByName(address);

	    for(i=0; i<inetAddress.length; i++){
	    
		if (IPv6 && inetAddress[i].getAddress().length == 16){
		    this.receiverAddress = inetAddress[i].getAddress();
		    break;
		}else if (!IPv6 && inetAddress[i].getAddress().length == 4){
		    this.receiverAddress = inetAddress[i].getAddress();
		    break;
		}
	    
		if(i == inetAddress.length - 1){
		    System.err.println("Error: There isn't a valid IPv"+(IPv6 ? 6 : 4)+" address for the receiver address introduced ("+address+").");
		    System.err.println();
		    System.exit(1);
		}
	    }

	    /* Sender and receiver addresses should both be loopback addresses or neither */
	    if((InetAddress.getByAddress(this.senderAddress).isLoopbackAddress() && !InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress()) || (!InetAddress.getByAddress(this.senderAddress).isLoopbackAddress() && InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress())){
		if(InetAddress.getByAddress(this.senderAddress).isLoopbackAddress())
		    System.err.println("Error: The sender address is loopback address and receiver address isn't.");
		if(InetAddress.getByAddress(this.receiverAddress).isLoopbackAddress())
		    System.err.println("Error: The receiver address is loopback address and sender address isn't.");
		System.err.println();
		System.exit(1);
	    }
	
	    if(this.senderAddress.length != this.receiverAddress.length){
		System.err.println("Error: The sender and receiver address should have the same IP version.");
		System.err.println();
		System.exit(1);
	    }

	    System.arraycopy(this.receiverAddress, 0, arrayOfdataRS[numRS].receiverAddress, 0, this.receiverAddress.length);
		
	}catch(NumberFormatException nfe){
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
	    arrayOfdataRS[numRS].paddingLenght = Integer.parseInt(paddingLenght);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    arrayOfdataRS[numRS].paddingLenght = -1;
	}

	if (arrayOfdataRS[numRS].paddingLenght == -1) {	    
	    System.err.println("Error: The value of paddingLenght read is not valid.");
	    System.exit(1);
	}

	/* ------------------ startTime ------------------ */
	arrayOfdataRS[numRS].startTime = new Timestamp(seconds, (short) 1);

	/* ------------------ timeOut ------------------ */
	double timeOut2 = 0;
	try{
	    timeOut2 = Double.parseDouble(timeOut);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    timeOut2 = -1;
	}

	if (timeOut2 < 0) {	    
	    System.err.println("Error: The value of timeOut read is not valid.");
	    System.exit(1);
	}
	
	arrayOfdataRS[numRS].timeout = new Timestamp(timeOut2, (short) 0);

	/* ------------------ typePDescriptor ------------------ */
	byte typePDescriptor_Type2 = 0;
	try{	
	    typePDescriptor_Type2 = (byte) Integer.parseInt(typePDescriptor_Type);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    typePDescriptor_Type2 = -1;
	}

	if (typePDescriptor_Type2 == -1 || ((typePDescriptor_Type2 != 0) && (typePDescriptor_Type2 != 1))) {	    
	    System.err.println("Error: The type of typePDescriptor read is not valid.");
	    System.exit(1);
	}

	int typePDescriptor_Value2 = 0;
	try{	
	    typePDescriptor_Value2 = Integer.parseInt(typePDescriptor_Value);
	}
	catch (NumberFormatException nfe){
	    System.err.println(nfe);
	    typePDescriptor_Value2 = -1;
	}

	if (typePDescriptor_Value2 == -1) {	    
	    System.err.println("Error: The value of typePDescriptor read is not valid.");
	    System.exit(1);
	}
	arrayOfdataRS[numRS].typeP_Descriptor = generateTypeP_Descriptor(typePDescriptor_Type2, typePDescriptor_Value2);

	/* ------------------ ScheduleSlotDescriptions ------------------ */
	arrayOfdataSSD[numRS] = new ScheduleSlotDescriptionsToBeSend [arrayOfdataRS[numRS].numberOfScheduleSlots];

	for(i=0; i<arrayOfdataRS[numRS].numberOfScheduleSlots; i++){
	    arrayOfdataSSD[numRS][i] = new ScheduleSlotDescriptionsToBeSend();

	
	    /* Reading slot descriptions */
	    /* -------------------------- */
	
	    /* Slot type */
	    try{
		arrayOfdataSSD[numRS][i].slotType = (byte) Integer.parseInt(slotType);
	    }
	    catch (NumberFormatException nfe){
		System.err.println(nfe);
		arrayOfdataSSD[numRS][i].slotType = -1;
	    }

	    if (arrayOfdataSSD[numRS][i].slotType != 0 && arrayOfdataSSD[numRS][i].slotType != 1) {	    
		System.err.println("Error: The value of slotType "+i+" read is not valid.");
		System.exit(1);
	    }

	    /* Slot parameter */
	    double slotParameter2 = 0;
	    try{
		slotParameter2 = Double.parseDouble(slotParameter);
	    }
	    catch (NumberFormatException nfe){
		System.err.println(nfe);
		slotParameter2 = - 1;
	    }

	    if (slotParameter2 < 0) {	    
		System.err.println("Error: The value of slot parameter "+i+" read is not valid.");
		System.exit(1);
	    }


	    /* Slot parameter */
	    if(arrayOfdataSSD[numRS][i].slotType == 0){
		arrayOfdataSSD[numRS][i].slotParameter = generateSlotParameter(slotParameter2);
	    }else{
		arrayOfdataSSD[numRS][i].slotParameter = new Timestamp(slotParameter2, (short) 0);
	    }
	}
	
	/* END of reading values from the arguments */
	/* ------------------------------------------------------- */

	try{
	    
	    /* Server Socket TCP instantiation */        
	    serverSocket = new ServerSocket();
	    
	}catch (IOException e1){
	    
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
    
}
