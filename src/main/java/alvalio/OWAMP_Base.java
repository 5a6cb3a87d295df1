package alvalio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Random;

public class OWAMP_Base extends Thread{
	//Constants
	static final int DEFAULT_PACKET_LENGTH  = 112;
	static final int TIMEOUT = 120000;	/* 2 minuts */
	static final int TIMEOUTTOWAIT = 1000;	/* in milliseconds */
	//Application default ports
	static final short DEFAULT_SEVER_PORT = 22368;
	static final short DEFAULT_SEVER_F_PORT = 22368;
	static final short DEFAULT_SENDER_PORT = 4181;
	static final short DEFAULT_SENDER_UDP_PORT = 21164;
	static final short DEFAULT_RECEIVER_PORT = 28181;
	static final short DEFAULT_RECEIVER_UDP_PORT = 21164;

	static final int _OWP_TESTREC_SIZE = 24;
	static final long _2POW15 = 32768;
	private static final SecureRandom secureRandom = new SecureRandom();
	//Fields
	protected byte buffer[];
	protected HiResTimer hiResTimer;
	protected int mode;
	protected Timestamp upTime;
	protected short numRS;
	protected Random rand;
	protected StopSessionsToBeSend dataSSs;
	protected StopSessionsReceiver dataSSr;

	//Sockets
	protected ServerSocket serverSocket;
	protected Socket socketAux = new Socket();

	//Methods
	//Operation Connection Setup in Owamp-Client
	public Socket connectionSetupRequest(int mode, InetAddress ia, int port, int timeout){
		//Get Socket to requested the connection
		Socket socket = openSocket(ia,port,timeout);
		if (socket == null){
			System.err.println("Error: The OWAMP element in machine "+ia.toString() + ", on TCP port number "+port+", doesn't exist.");
			return null;
		}
		//Receive packet ConnectionSetupServerGreeting
		ConnectionSetupServerGreetingReceiver dataCSSGReceiver = new ConnectionSetupServerGreetingReceiver();
		if (!dataCSSGReceiver.receiveCSSG(socket)){
			System.err.println("Error: Error in receiving the packet ConnectionSetupServerGreeting from the Server's machine.");
			closeSocket(socket);
			return null;
		}
		//Check that the server offers the requested mode
		if ((dataCSSGReceiver.modes!=0) && ((dataCSSGReceiver.modes & mode) == 0)){
			System.err.println("Error: The client's desired mode is unavailable.");
			closeSocket(socket);
			return null;
		}
		if (dataCSSGReceiver.modes == 0){
			closeSocket(socket);
			System.err.println("Error: The server doesn't wish to communicate with the client.");
			return null;
		}
		//Obtain the mode to be used, needed in the modes Authenticated and Encrypted
		ConnectionSetupClientResponseToBeSend dataCSCRToBeSend;
		switch (mode){
		case 1:
			dataCSCRToBeSend = new ConnectionSetupClientResponseToBeSend(mode);
			//Send the packet ConnectionSetupClientResposeToBeSend
			dataCSCRToBeSend.sendCSCR(socket);
		}
		//Receive the packet ConnectionSetupServerResponse	
		ConnectionSetupServerResponseReceiver dataCSSRReceiver = new ConnectionSetupServerResponseReceiver();
		if (!dataCSSRReceiver.receiveCSSR(socket)){
			System.err.println("Error: Error in receiving the packet ConnectionSetupServerResponse in operation Connection Setup.");
			closeSocket(socket);
			return null;
		}
		//Verify the field Accept of the received packet ConnectionSetupServerResponse
		switch (dataCSSRReceiver.accept){
		case 0:
			return socket; 
		case 1:
			System.err.println("Error: Message from Server - Failure, reason unspecified (catch-all)." );
			closeSocket(socket);
			return null; 
		case 2:
			System.err.println("Error: Message from Server - Internal error." );
			closeSocket(socket);
			return null;
		case 3:
			System.err.println("Error: Message from Server - Some aspect of request is not supported." );
			closeSocket(socket);
			return null; 
		case 4:
			System.err.println("Error: Message from Server - Cannot perform request due to permanent resource limitations." );
			closeSocket(socket);
			return null;
		case 5:
			System.err.println("Error: Message from Server - Cannot perform request due to temporary resource limitations." );
			closeSocket(socket);
			return null;
		default:
			System.err.println("Error: The client doesn't support the accept mode received from the server." );
			closeSocket(socket);
			return null;
		}
	}
	//Operation Connection Setup in Owamp-Server
	public boolean connectionSetupResponse (int modes, Socket socket, Timestamp upTime){
		byte challenge[] = new byte[16];
		//Generate the challenge if necessary
		if((modes!=0) && (modes!=1)){
			for (int i=0; i< challenge.length ; i++) {
				//generate a random byte for the challenge
				challenge[i] = (byte) (secureRandom.nextInt() & 0xFF) ;
			}
		}
		//Send packet ConnectionSetupServerGreeting
		ConnectionSetupServerGreetingToBeSend dataCSSGToBeSend = new ConnectionSetupServerGreetingToBeSend(modes,challenge);
		dataCSSGToBeSend.sendCSSG(socket);
		if (modes == 0){
			closeSocket(socket);
			System.err.println("Error: The server doesn't wish to communicate with the client.");
			return false;
		}
		//Receive the packet ConnectionSetupResponse from client
		ConnectionSetupClientResponseReceiver dataCSCRReceiver = new ConnectionSetupClientResponseReceiver();
		if (!dataCSCRReceiver.receiveCSCR(socket)){
			System.err.println("Error: Error receiving packet ConnectionSetupClientResponse in operation Connection Setup.");
			closeSocket(socket);
			return false;
		}
		if (dataCSCRReceiver.mode == 0){
			System.err.println("Error: The client will not continue with the session.");
			closeSocket(socket);
			return false;
		}
		if ((dataCSCRReceiver.mode & ~modes) != 0){
			System.err.println("Error: The server doesn't support the mode requested by the client.");
			closeSocket(socket);
			return false;
		}
		//Generate the ServerIV if necessary
		byte[] server_IV= new byte[16];
		byte accept = 0;
		if((dataCSCRReceiver.mode!=1) && (accept==0)){
			for(int c=0;c<16;c++){
				server_IV[c]=(byte)(secureRandom.nextInt() & 0xFF);
			}
		}
		//When rejecting, send a zero start time
		if(accept!=0){
			upTime = new Timestamp (0.0,(short) 0);
		}
		//Send the packet ConnectionSetupServerResposeToBeSend
		ConnectionSetupServerResponseToBeSend dataCSSRToBeSend = new ConnectionSetupServerResponseToBeSend(accept,server_IV,upTime);
		dataCSSRToBeSend.sendCSSR(socket);
		if (accept != 0){
			closeSocket(socket);
			System.err.println("Error: The server doesn't accept the authentication send by the client.");
			return false;
		}
		return true;
	}
	//open TCP socket
	public Socket openSocket(InetAddress ia, int _port, int timeOut){
		Socket socket;	
		try {	
			//This constructor creates a socket and tries to connect it to the specified remote host at the specified remote port. 
			socket = new Socket(ia, _port);
			socket.setSoTimeout(timeOut);
			return socket;
		}catch (IOException e){
			System.err.println(e);
		}		 
		return null;

	}
	//close the socket
	public static void closeSocket(Socket socket) {
		try {
			if (socket != null)
				if (socket.isConnected() || !socket.isClosed())
					socket.close();
		} catch (IOException e) {
			// Do nothing here because it just means a problem
			//closing the socket and that can be ignored
		}
	}
	//receive packets
	public static int receivePacket(Socket socket, byte[] buffer, int off, int len){
		int readn=0, offset;
		int read=0;
		//Creates an input stream for reading bytes from a socket.
		InputStream theInputStream;
		try {
			//Returns an input stream for reading bytes from this socket.
			theInputStream = socket.getInputStream();
			offset = off;
			do{
				//Reads up to len bytes of data from this input stream into an array of bytes: buffer[offset].
				read=theInputStream.read(buffer,offset,len);
				if (read == -1 && readn > 0) break; // end of stream after part of the packet
				readn=readn + read;
				offset=off + readn;
				len=len-read;
			}while (read != -1 && len >0);
			
		} catch (SocketException socketEx) {
			System.err.println("Error: "+socketEx+" ("+socket+")");
			System.err.println();
			return -2;
		} catch (SocketTimeoutException timeoutEx) {
			return readn;
		} catch (IOException ioEx) {
			System.err.println("Error: "+ioEx+" ("+socket+")");
			System.err.println();
			return -1;
		}
		return readn;
	}
	//Save received packet RequestSession to file
	public boolean saveRStoFile(RequestSession dataRS, ScheduleSlotDescriptions[] arrayOfdataSSD,RandomAccessFile outputFile){
		try {
			outputFile.writeByte(dataRS.type);
			outputFile.writeByte(dataRS.mbz_iPVN); 
			outputFile.writeByte(dataRS.confSender); 
			outputFile.writeByte(dataRS.confReceiver); 
			outputFile.writeInt(dataRS.numberOfScheduleSlots);
			outputFile.writeInt(dataRS.numberOfPackets);
			outputFile.writeShort((short)dataRS.senderPort); 
			outputFile.writeShort((short)dataRS.receiverPort);
			outputFile.write(dataRS.senderAddress);
			outputFile.write(dataRS.receiverAddress);
			outputFile.write(dataRS.sid);
			outputFile.writeInt(dataRS.paddingLenght);
			outputFile.writeInt(dataRS.startTime.integerPartOfSeconds);
			outputFile.writeInt(dataRS.startTime.fractionalPartOfSeconds);
			outputFile.writeInt(dataRS.timeout.integerPartOfSeconds);
			outputFile.writeInt(dataRS.timeout.fractionalPartOfSeconds);
			outputFile.write(dataRS.typeP_Descriptor);
			outputFile.write(dataRS.mBZ2);
			outputFile.write(dataRS.integrityZeroPadding);
			for (int j=0; j<dataRS.numberOfScheduleSlots;j++){
				outputFile.writeByte(arrayOfdataSSD[j].slotType);
				outputFile.writeInt(arrayOfdataSSD[j].slotParameter.integerPartOfSeconds);
				outputFile.writeInt(arrayOfdataSSD[j].slotParameter.fractionalPartOfSeconds);	
			}
			return true;
		}catch (IOException  ex) {
			System.err.println(ex);
			return false;
		} 

	}
	//Load RequestSession from file to sent
	public ScheduleSlotDescriptions[] readRSfromFile(RequestSession dataRS, RandomAccessFile inFile ){
		ScheduleSlotDescriptions[] arrayOfdataSSD = null;
		try {
			dataRS.type = inFile.readByte();
			dataRS.mbz_iPVN = inFile.readByte();
			dataRS.confSender = inFile.readByte(); 
			dataRS.confReceiver = inFile.readByte();
			dataRS.numberOfScheduleSlots = inFile.readInt();
			dataRS.numberOfPackets = inFile.readInt();
			dataRS.senderPort = unsignedShortToInt(inFile.readShort());
			dataRS.receiverPort = unsignedShortToInt(inFile.readShort());
			inFile.read(dataRS.senderAddress,0,16);
			inFile.read(dataRS.receiverAddress,0,16);
			inFile.read(dataRS.sid,0,16);
			dataRS.paddingLenght = inFile.readInt();
			dataRS.startTime.integerPartOfSeconds = inFile.readInt();
			dataRS.startTime.fractionalPartOfSeconds = inFile.readInt();
			dataRS.timeout.integerPartOfSeconds = inFile.readInt();
			dataRS.timeout.fractionalPartOfSeconds = inFile.readInt();
			inFile.read(dataRS.typeP_Descriptor,0,4);
			inFile.read(dataRS.mBZ2,0,8);
			inFile.read(dataRS.integrityZeroPadding,0,16);
			arrayOfdataSSD = new ScheduleSlotDescriptions[dataRS.numberOfScheduleSlots];
			for (int j=0;j<dataRS.numberOfScheduleSlots;j++){
				arrayOfdataSSD[j] = new ScheduleSlotDescriptions();
				arrayOfdataSSD[j].slotType = inFile.readByte();
				arrayOfdataSSD[j].slotParameter.integerPartOfSeconds = inFile.readInt();
				arrayOfdataSSD[j].slotParameter.fractionalPartOfSeconds = inFile.readInt();
			}
			return arrayOfdataSSD;
		}catch (IOException  ex) {
			System.err.println(ex);
			return null;
		}

	}
	//Time to wait to received a new packet
	public double totalTimeToWait(RequestSession dataRS, ScheduleSlotDescriptions[] arrayOfdataSSD, HiResTimer hiResTimer){
		double totalTimeToWait = dataRS.startTime.timeInMillisecondsSince1970() - (long)hiResTimer.milliTime(); 
		/*Suposem que el temps per aconseguir connectar amb el Sende i rebre el packet RequestSession o 
		 * el temps per agafar el packet StartSession va ser menor que el startTime per tant 
		 * no afegim el temps que dura aquest procés.*/
		if(totalTimeToWait<0){
			totalTimeToWait = 0;
		}
		for (int i=0,j=0; i < dataRS.numberOfPackets;i++,j++){
			totalTimeToWait = totalTimeToWait + arrayOfdataSSD[j].slotParameter.timeInMillisecondsSince1900();
			if (j==arrayOfdataSSD.length-1){
				j=-1;
			}	
		}
		return totalTimeToWait + dataRS.timeout.timeInMillisecondsSince1900();
	}
	//Time to wait to received a new packet
	public double totalTimeToWait(RequestSession arrayOfdataRS, ScheduleSlotDescriptions[] arrayOfdataSSD){
		double totalTimeToWait = 0;
		for (int i=0,j=0; i < (arrayOfdataRS.numberOfPackets - 1);i++,j++){
			totalTimeToWait = totalTimeToWait + arrayOfdataSSD[j].slotParameter.timeInMillisecondsSince1900();
			if (j==arrayOfdataSSD.length-1){
				j=-1;
			}	
		}
		return totalTimeToWait + arrayOfdataRS.timeout.timeInMillisecondsSince1900();
	}
	//From byte[] sid to string str  (=0-9a-f)
	public static String owampHexEncode(byte []sid){
		char hex[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		char []buff = new char[(sid.length*2)];
		int i, j;

		for (i = j = 0; i < sid.length; i++) {
			buff[j++] = hex[(sid[i]&0xFF) >> 4];
			buff[j++] = hex[sid[i]&0x0F];
		}
		String strSid = new String (buff);
		return strSid;
	}
	//From String str to byte[] sid
	public byte[]  owampHexDecode(String str){
		char hex[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		int i,j;
		int strIndex = 0;
		int nbytes = 16;
		byte[] sid = new byte[16];
		char []buff = str.toCharArray();
		boolean byteset = false;
		for (i=0;i<nbytes;i++){
			sid[i] = 0;
			for (j=0; (strIndex < buff.length) && (j < 2); j++, strIndex++){
				char ch = buff[strIndex];
				for (int offset=0; offset < hex.length; offset++) {
					if (ch == hex[offset]) {
						sid[i] |= offset;
						if (j == 0)
							sid[i] <<= 4;
						byteset = true;
						break;
					} 
				}
				if (byteset == false){
					throw new NumberFormatException("Not a session identifier in lowercase hexadecimal (" + str + ").");
				}
				byteset = false;
			}
		}      

		return sid;
	}
	// if the address ip is any local address in the machine.
	public static boolean isAnyLocalAddress(InetAddress ip)
	{
		try{
			//information for each network interface available on the machine
			Enumeration e = NetworkInterface.getNetworkInterfaces();
			//while exists another network interface
			while(e.hasMoreElements()){
				NetworkInterface netface = (NetworkInterface)e.nextElement();
				//Get set of all addresses that this networkInterface is bound 
				Enumeration e2 = netface.getInetAddresses(); 
				//while exists another address
				while(e2.hasMoreElements()){    
					//next address
					InetAddress ip2 = (InetAddress) e2.nextElement(); 
					if(ip2.equals(ip)){
						return true; //ip is bound to a networkInterface in the machine
					}
				}  
			}
		}catch(Exception e){
			System.err.println("Error: "+e);
			return false;
		}
		return false;  
	}
	//Get IP address of the machine
	public InetAddress getIpAddress(){
		InetAddress localIP  = null;
		try{
			//information for each network interface available on the machine
			Enumeration e = NetworkInterface.getNetworkInterfaces();
			//while exists another network interface
			while(e.hasMoreElements()){
				NetworkInterface netface = (NetworkInterface)e.nextElement();
				//Get set of all addresses that this networkInterface is bound 
				Enumeration e2 = netface.getInetAddresses(); 
				//while exists another address
				while(e2.hasMoreElements()){    
					//next address
					InetAddress ip = (InetAddress) e2.nextElement(); 
					if(!ip.isLoopbackAddress()){
						localIP = ip;
						if (ip.getAddress().length == 4){
							return ip;
						}
					}
				}  
			}
		}catch(Exception e){
			System.err.println("Error: "+e);
		}
		return localIP;
	}
	//Generate sid when is needed.
	public byte[] generateSid(){
		byte []sid=new byte[16];
		//Primarily uses the Senders address followed by the identifer.
		InetAddress localIP = getIpAddress();
		if(localIP!=null){
			if (localIP.getAddress().length == 4){
				System.arraycopy(localIP.getAddress(), 0, sid, 0, 4);
			}else{
				System.arraycopy(localIP.getAddress(), 12, sid, 0, 4);   
			}
			// NTP 64bits
			Timestamp timestamp = new Timestamp(System.currentTimeMillis(), (short)1);
			System.arraycopy(IntToByteArray(timestamp.integerPartOfSeconds), 0, sid, 4, 4);
			System.arraycopy(IntToByteArray(timestamp.fractionalPartOfSeconds), 0, sid, 8, 4);
			//random Bytes
			for(int i=12; i < 16;i++){
				sid[i]= (byte) (secureRandom.nextInt() & 0xFF);
			}

		}else{
			for(int i=0; i < sid.length;i++){
				sid[i]= (byte) (secureRandom.nextInt() & 0xFF);
			}
		}
		return sid;
	}
	//Change a parameter Int to byte
	private byte[] IntToByteArray(int val) 
	{  
		byte[] array = new byte[4];
		for (int iInd = 0; iInd < array.length; iInd++) 
		{
			array[array.length - 1 - iInd] = (byte) ((val >> (8*iInd)) & 0xFF);
		}
		return array; 
	}
	//From arrayByte to InetAddress
	public InetAddress determineSeReAddress(byte mbz_iPVN, byte[] address){
		byte[] hostname;
		InetAddress ia = null;
		//find where if starts the address. 
		if((mbz_iPVN & 0xff) == 4){
			hostname = new byte[4];
			System.arraycopy(address, 0, hostname, 0, 4);
		}else{
			hostname = new byte[16];
			System.arraycopy(address, 0, hostname, 0, 16);
		}
		try {
			ia = InetAddress.getByAddress(hostname);
		} catch (IOException  ex) 
		{
			System.err.println(ex);
		}
		return ia;
	}
	//Sleep Thread	
	public void sleepTime(int val){
		try{
			Thread.sleep(val);
		}catch(Exception x){
			x.printStackTrace();
		}
	}
	//Verify connection is alive
	public boolean isSocketConnected(Socket socket){
		try{ 
			socketAux.bind(socket.getRemoteSocketAddress()); 
			socketAux.close();
			socket.close();
			return false;        
		}catch(Exception ex){ 
			try{ 
				socketAux.close();        
			}catch(Exception ex2){             
			}          
			return ((socket.isConnected()) && !(socket.isClosed()));
		}         
	}
	//Delete all folder info
	public static boolean deleteDir(File file) throws IOException {
		boolean success = true;
		for (boolean retry=true; retry;) {
			retry = false;
			if (file.isDirectory()) {
				File[] child = file.listFiles();
				if (child != null && child.length > 0) {
					for (int i=0; i<child.length; i++)
						success &= deleteDir(child[i]);
				}
			}
			success &= file.delete();
		}        
		return success;
	}
	//From ShortUnsigned to Int
	public static int unsignedShortToInt(short val){	
		if((val & 0x8000) == 32768){//negatiu		       
			int aux = val & 0x7FFF;
			return (int)(aux + _2POW15);
		}else{
			return val;
		}
	}

	//verify if accept value 
	public boolean verifyAcceptValue(byte accept, String element, Socket socket,String error){
		boolean errorOcurred = false;
		switch (accept){
		case 0:
			break;
		case 1: 
			System.err.println("Error: Message from " + element + " " +socket.toString()+" - Failure, reason unspecified (catch-all)." );
			System.err.println();
			if (error.length()>0){
				System.err.println(error);
				System.err.println();
			}
			errorOcurred = true;
			break;
		case 2:
			System.err.println("Error: Message from " + element + " " +socket.toString()+" - Internal error." );
			System.err.println();
			if (error.length()>0){
				System.err.println(error);
				System.err.println();
			}
			errorOcurred = true;
			break;
		case 3: 
			System.err.println("Error: Message from " + element + " " +socket.toString()+" - Some aspect of request is not supported.");
			System.err.println();
			if (error.length()>0){
				System.err.println(error);
				System.err.println();
			}
			errorOcurred = true;
			break;
		case 4:
			System.err.println("Error: Message from " + element + " " +socket.toString()+" - Cannot perform request due to permanent resource limitations." );
			System.err.println();
			if (error.length()>0){
				System.err.println(error);
				System.err.println();
			}
			errorOcurred = true;
			break;
		case 5:
			System.err.println("Error: Message from " + element + " " +socket.toString() + " - Cannot perform request due to temporary resource limitations." );
			System.err.println();
			if (error.length()>0){
				System.err.println(error);
				System.err.println();
			}
			errorOcurred = true;
			break;
		default:
			System.err.println("Error: The accept mode received from the " + element + " " +socket.toString()+ " is not supported.");
			System.err.println();
			if (error.length()>0){
				System.err.println(error);
				System.err.println();
			}
			errorOcurred = true;
		}
		return errorOcurred;
	}

}
