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

public class OWAMP_Base extends Thread
{
  //Protocol parameters
  static final int DEFAULT_PACKET_LENGTH =          112;

  //Timout for waiting the to be received packets
  static final int TIMEOUT =                        120000;

  //Time gap to wait between the end of the reception of
  //UDP packets of a session and the beginning of the
  //processing and transmission by TCP of the results of the session
  static final int TIMEOUTTOWAIT =                  1000;

  //TCP port used by the applications to connect to the OWAMP element.
  static final short DEFAULT_SEVER_PORT =           22368;

  //TCP port used by the applications to connect to the OWAMP element.
  static final short DEFAULT_SEVER_F_PORT =         22368;

  static final short DEFAULT_SENDER_PORT =          4181;

  static final short DEFAULT_SENDER_UDP_PORT =      21164;

  static final short DEFAULT_RECEIVER_PORT =        28181;

  static final short DEFAULT_RECEIVER_UDP_PORT =    21164;

  static final int _OWP_TESTREC_SIZE =              24;

  static final long _2POW15 = 0x00008000;


  protected byte buffer[];

  protected HiResTimer hiResTimer;

  //OWAMP mode of operation
  protected int mode;

  protected Timestamp upTime;

  protected short numRS;

  protected Random rand = new SecureRandom();

  protected StopSessionsToBeSend dataSSs;

  protected StopSessionsReceiver dataSSr;

  protected ServerSocket serverSocket;

  protected Socket socketAux = new Socket();

/**
 * Operation Connectoin-Setup-Request
 * @param mode - It is byte with 8 bits where each mode of operation is represented by a bite.
 * @param serverAddress InetAddress of the Server (or Session-Receiver in case the current running Session is from socket_f) where to send the connection-setup-requests.
 * @param serverPort port number of the Server(or Session-Receiver in case the current running Session is from socket_f) where to send the connection-setup-requests.
 * @param timeout time out to read the socket.
 * @return Socket in case the operation is well executed. And null in the case there is an error.
 */
  public Socket connectionSetupRequest(int mode,InetAddress serverAddress,int serverPort,int timeout)
  {
    Socket socket=openSocket(serverAddress,serverPort,timeout);
    if (socket==null)
    {
      System.err.println("Error: The OWAMP element in machine "+serverAddress.toString()+", on TCP port number "+serverPort+", doesn't exist.");
      return null;
    }
    ConnectionSetupServerGreetingReceiver cssg=new ConnectionSetupServerGreetingReceiver();
    if (!cssg.receiveCSSG(socket))
    {
      System.err.println("Error: Error in receiving the packet ConnectionSetupServerGreeting from the Server's machine.");
      closeSocket(socket);
      return null;
    }
    if (( cssg.modes!=0)&&(( cssg.modes&mode)==0))
    {
      System.err.println("Error: The client's desired mode is unavailable.");
      closeSocket(socket);
      return null;
    }
    if ( cssg.modes==0)
    {
      closeSocket(socket);
      System.err.println("Error: The server doesn't wish to communicate with the client.");
      return null;
    }
  //Cliente retorna aviso modo pretendido pelo OWAMP element
    switch (mode)
    {
    case 0x01:{
        ConnectionSetupClientResponseToBeSend cscr=new ConnectionSetupClientResponseToBeSend(mode);
        cscr.sendCSCR(socket);
        break;}
    case 0x02:{
        break;}
    case 0x04:{
        break;}
    default:{
        break;}
    }
    ConnectionSetupServerResponseReceiver cssr = new ConnectionSetupServerResponseReceiver();
    if (!cssr.receiveCSSR(socket))
    {
      System.err.println("Error: Error in receiving the packet ConnectionSetupServerResponse in operation Connection Setup.");
      closeSocket(socket);
      return null;
    }
    switch (cssr.accept)
    {
      case 0x00:{
        return socket;}
      case 0x01:{
        System.err.println("Error: Message from Server - Failure, reason unspecified (catch-all).");
        closeSocket(socket);
        return null;}
      case 0x02:{
        System.err.println("Error: Message from Server - Internal error.");
        closeSocket(socket);
        return null;}
      case 0x03:{
        System.err.println("Error: Message from Server - Some aspect of request is not supported.");
        closeSocket(socket);
        return null;}
      case 0x04:{
        System.err.println("Error: Message from Server - Cannot perform request due to permanent resource limitations.");
        closeSocket(socket);
        return null;}
      case 0x05:{
        System.err.println("Error: Message from Server - Cannot perform request due to temporary resource limitations.");
        closeSocket(socket);
        return null;}
      default:{
        System.err.println("Error: The client doesn't support the accept mode received from the server.");
        closeSocket(socket);
        return null;}
    }
  }

  /**
* Operation Connection Setup Response
* @param mode byte with 8 bits where each mode of operation is represented by a bite.
* @param socket Socket for the communication with the Control-Client (or with the attachment point of the Session-Sender in case the current running session is from Socket_F).
* @param upTime time when the server started.
* @return true if there are no problems, otherwise, false.
*/
  public boolean connectionSetupResponse(int mode,Socket socket,Timestamp upTime )
  {
    byte challenge[] = new byte[16];
    if (( mode!=0x00)&&( mode!=0x01))
    {
      for(int i=0;i<challenge.length;i++)
      challenge[i] = (byte)(rand.nextInt() & 0xff);
    }
    ConnectionSetupServerGreetingToBeSend cssg = new ConnectionSetupServerGreetingToBeSend(mode,challenge);
    cssg.sendCSSG(socket);
    if( mode==0x00)
    {
      closeSocket(socket);
      System.err.println("Error: The server doesn't wish to communicate with the client.");
      return false;
    }
    ConnectionSetupClientResponseReceiver cscr = new ConnectionSetupClientResponseReceiver();
    if (!cscr.receiveCSCR(socket))
    {
      System.err.println("Error: Error receiving packet ConnectionSetupClientResponse in operation Connection Setup.");
      closeSocket(socket);
      return false;
    }
    if (cscr.mode == 0)
    {
      System.err.println("Error: The client will not continue with the session.");
      closeSocket(socket);
      return false;
    }
    if (( cscr.mode & ~mode)!=0)
    {
      System.err.println("Error: The server doesn't support the mode requested by the client.");
      closeSocket(socket);
      return false;
    }
    byte token[] = new byte[16];
    int accept=0;
    if (( cscr.mode!=0x01)&&( accept==0))
    {
      for(int i=0;i<16;i++)
        token[i] = (byte)(rand.nextInt() & 0xff);
    }
    if( accept != 0x00)
      upTime=new Timestamp(0.0,(short)0x0000);
    ConnectionSetupServerResponseToBeSend cssr = new ConnectionSetupServerResponseToBeSend((short)accept, token, upTime);
    cssr.sendCSSR(socket);
    if( accept != 0)
    {
      closeSocket(socket);
      System.err.println("Error: The server doesn't accept the authentication send by the client.");
      return false;
    }
    return true;
  }
  /**
* Open a Socket for the communication with the Server or with the Control-Client
* @param serverAddress InetAddress of the Server (or with attachment point of the Session-Sender in case the current running Session is from Socket_F).
* @param serverPort port number of the Server (or with attachment point of the Session-Sender in case the current running Session is from Socket_F).
* @param timeOut of the socket.
* @return a Socket for the communication with the remote machine if not success null.
*/
  public Socket openSocket(InetAddress serverAddress,int serverPort,int timeOut)
  {
  Socket socket;
  try
  {
      socket = new Socket(serverAddress, serverPort);
      socket.setSoTimeout(timeOut);
      return socket;
  }
  catch(IOException e)
  {
       System.err.println(e);
  }
  return null;
  }

  public static void closeSocket(Socket socket)
  {
    try
    {
      if(( socket!=null)&&(( socket.isConnected())||(!socket.isClosed())))
      {
       socket.close();
      }
    }
    catch(IOException ex){}
  }
  /**
* Receive a packet from the Server or Client.
* @param socket Socket for the communication with the Control-Client or Server (or with attachment point of the Session-Sender in case the current running Session is from Socket_F).
* @param packet byte array where is saved the received packet
* @param offset position of the packet array where to start to save the packet.
* @param packetLength length of the packet to be received.
* @return number of bytes received (on a timeout, those received before it: 0 when none), a negative value on error.
*/
  public static int receivePacket(Socket socket,byte[] packet,int offset,int packetLength)
  {
    int bytes = 0;
    int bytesTotal=0;
    try
    {
      InputStream in = socket.getInputStream();
      do
      {
        bytes = in.read(packet,offset,packetLength);
        if ((bytes==-1)&&(bytesTotal>0)) break; // end of stream after part of the packet
        bytesTotal += bytes;
        offset += bytes;
        packetLength -= bytes;
      }
      while((bytes!=-1)&&(packetLength>0));
    }
    catch(SocketException e) //if has closed the socket while receiving
    {
        System.err.println("Error: "+e+" ("+socket+")");
        System.err.println();
        return -2;
      }
    catch(SocketTimeoutException e) //Time out to read the packet
    {
      return bytesTotal;
    }
    catch(IOException e) //Error reading from the socket
    {
      System.err.println("Error: "+e+" ("+socket+")");
      System.err.println();
      return -1;
    }
    return bytesTotal;
  }
  /**
 * Save the characteristics of the current active session to file.
 * @param requestSession RequestSession packet with the characteristics of the current active session.
 * @param sssd ScheduleSlotDescriptions array with the parameters of the slots received during the Request Session operation, for the current active session.
 * @param raf RandomAccessFile with the destination of the current active session.
 * @return true in case of success, otherwise false.
 */
  public boolean saveRStoFile(RequestSession requestSession, ScheduleSlotDescriptions[] sssd, RandomAccessFile raf)
  {
    try
    {
      raf.writeByte(requestSession.type);
      raf.writeByte(requestSession.mbz_iPVN);

      raf.writeByte(requestSession.confSender);
      raf.writeByte(requestSession.confReceiver);
      raf.writeInt(requestSession.numberOfScheduleSlots);
      raf.writeInt(requestSession.numberOfPackets);
      raf.writeShort((short)requestSession.senderPort);
      raf.writeShort((short)requestSession.receiverPort);
      raf.write(requestSession.senderAddress);
      raf.write(requestSession.receiverAddress);
      raf.write(requestSession.sid);
      raf.writeInt(requestSession.paddingLenght);
      raf.writeInt(requestSession.startTime.integerPartOfSeconds);
      raf.writeInt(requestSession.startTime.fractionalPartOfSeconds);
      raf.writeInt(requestSession.timeout.integerPartOfSeconds);
      raf.writeInt(requestSession.timeout.fractionalPartOfSeconds);
      raf.write(requestSession.typeP_Descriptor);
      raf.write(requestSession.mBZ2);
      raf.write(requestSession.integrityZeroPadding);
      for (int i=0;i<requestSession.numberOfScheduleSlots;i++)
      {
        raf.writeByte(sssd[i].slotType);
        raf.writeInt(sssd[i].slotParameter.integerPartOfSeconds);
        raf.writeInt(sssd[i].slotParameter.fractionalPartOfSeconds);
      }
    }
    catch (IOException ex)
    {
      System.err.println(ex);
      return false;
    }
    return true;
  }
  /**
 * Read the characteristics of a session from file.
 * @param requestSession RequestSession packet filled with the characteristics read from the file.
 * @param raf RandomAccessFile to read the session from.
 * @return ScheduleSlotDescriptions array with the parameters of the slots of the session, or null in case of error.
 */
  public ScheduleSlotDescriptions[] readRSfromFile(RequestSession requestSession, RandomAccessFile raf)
  {
    //read Request Session
    ScheduleSlotDescriptions[] sssd = null;
    try
    {
      requestSession.type = raf.readByte();
      requestSession.mbz_iPVN = raf.readByte();

      requestSession.confSender = raf.readByte();
      requestSession.confReceiver = raf.readByte();
      requestSession.numberOfScheduleSlots = raf.readInt();
      requestSession.numberOfPackets = raf.readInt();
      requestSession.senderPort = unsignedShortToInt(raf.readShort());
      requestSession.receiverPort = unsignedShortToInt(raf.readShort());
      raf.read(requestSession.senderAddress,0,16);
      raf.read(requestSession.receiverAddress,0,16);
      raf.read(requestSession.sid,0,16);
      requestSession.paddingLenght = raf.readInt();
      requestSession.startTime.integerPartOfSeconds = raf.readInt();
      requestSession.startTime.fractionalPartOfSeconds = raf.readInt();
      requestSession.timeout.integerPartOfSeconds = raf.readInt();
      requestSession.timeout.fractionalPartOfSeconds = raf.readInt();
      raf.read(requestSession.typeP_Descriptor,0,4);
      raf.read(requestSession.mBZ2,0,8);
      raf.read(requestSession.integrityZeroPadding,0,16);
      sssd = new ScheduleSlotDescriptions[requestSession.numberOfScheduleSlots];
      for (int i=0;i<requestSession.numberOfScheduleSlots;i++)
      {
        sssd[i] = new ScheduleSlotDescriptions();
        sssd[i].slotType = raf.readByte();
        sssd[i].slotParameter.integerPartOfSeconds = raf.readInt();
        sssd[i].slotParameter.fractionalPartOfSeconds = raf.readInt();
      }
    }
    catch (IOException ex)
    {
      System.err.println(ex);
      return null;
    }
    return sssd;
  }

  /**
 * Determine the time that the Socket_F has to wait to receive the packets
 * of the Test session and then to send the StopSessionToBeSend packet
 * @param requestSession RequestSession packet with the characteristics of the current active session.
 * @param sssd ScheduleSlotDescriptions array with the parameters of the slots received during the Request Session operation, for the current active session.
 * @param RStime timer giving the current time
 * @return the time that the Socket_F has to wait to receive the packets
 * of the Test session and then to send the StopSessionToBeSend packet.
 */
  public double totalTimeToWait(RequestSession requestSession,ScheduleSlotDescriptions[] sssd,HiResTimer RStime) {
    double timeToWait = (double)(requestSession.startTime.timeInMillisecondsSince1970() - (long)RStime.milliTime());
    if(timeToWait<0)
      timeToWait = 0;
    int i = 0;
    int j = 0;
    while(i < requestSession.numberOfPackets){
      timeToWait += sssd[j].slotParameter.timeInMillisecondsSince1900();
      if(j == sssd.length-1)
        j = -1;
      i++;
      j++;
    }
    timeToWait += requestSession.timeout.timeInMillisecondsSince1900();
    return timeToWait;
  }

  /**
 * Determine the time that the Socket_F has to wait to receive the packets
 * of the Test session and then to send the StopSessionToBeSend packet
 * @param requestSession RequestSession packet with the characteristics of the current active session.
 * @param sssd ScheduleSlotDescriptions array with the parameters of the slots received during the Request Session operation, for the current active session.
 * @return the time that the Socket_F has to wait to receive the packets
 * of the Test session and then to send the StopSessionToBeSend packet.
 */
  public double totalTimeToWait(RequestSession requestSession,ScheduleSlotDescriptions[] sssd){
    double timeToWait = 0;
    int i = 0;
    int j = 0;
    while(i < requestSession.numberOfPackets-1){
      timeToWait += sssd[j].slotParameter.timeInMillisecondsSince1900();
      if(j == sssd.length-1)
        j = -1;
      i++;
      j++;
    }
    timeToWait += requestSession.timeout.timeInMillisecondsSince1900();
    return timeToWait;
  }
  public static String owampHexEncode (byte[] buffer)
  {
    char[] hexdigits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
    int size = buffer.length;
    char[] accum = new char[2*size];
    int i,j;

    for(i=0,j=0;i<size;i++)
    {
      accum[j++] = hexdigits[(buffer[i]&0xff) >> 4];
      accum[j++] = hexdigits[(buffer[i])&0xf];
    }
    return new String(accum);

  }

  public byte[] owampHexDecode (String str)
  {
    char[] hexdigits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
    int i,j = 0;
    boolean error = false;
    int len = 16;
    byte[] b = new byte[16];
    char[] c = str.toCharArray();
    for(i=0,j=0;i<len;i++)
    {
      b[i] = 0;
      for(int k=0;(j<c.length)&&(k<2);k++,j++)
      {
        error = true;
        for(int z=0;z<hexdigits.length;z++)
        if(c[j]==hexdigits[z])
        {
          b[i] |= z;
          if(k==0)
          b[i] = (byte)((b[i]&0xff)<<4);
          error = false;
          break;
        }
        if(error)
          throw new NumberFormatException("Not a session identifier in lowercase hexadecimal ("+str+").");
        error = false;
      }
    }
    return b;
  }

  public static boolean isAnyLocalAddress(InetAddress addr) {
    try
    {
      for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
      {
          NetworkInterface ni = (NetworkInterface) en.nextElement();
          for (Enumeration ias = ni.getInetAddresses(); ias.hasMoreElements();)
              if (((InetAddress) ias.nextElement()).equals(addr))
                  return true;
      }
    }
    catch (Exception e)
    {
        System.err.println("Error: "+e);
    }
    return false;
 }
  public InetAddress getIpAddress()
  {
    InetAddress localhost = null;
    try    {
      Enumeration e = NetworkInterface.getNetworkInterfaces();
      while(e.hasMoreElements())
      {
        NetworkInterface n = (NetworkInterface) e.nextElement();
        Enumeration ee = n.getInetAddresses();
        while (ee.hasMoreElements())
        {
          InetAddress i = (InetAddress) ee.nextElement();
          if(!i.isLoopbackAddress())
          {
            localhost = i;
            if(i.getAddress().length==4)
              return i;
          }
        }
      }
    }
    catch (Exception e)
    {
      System.err.println("Error: "+e);
    }
    return localhost;
  }


  public byte[] generateSid() {
    byte[] sid = new byte[16];
    InetAddress localhost = getIpAddress();
    if (localhost!=null)
    {
        if(localhost.getAddress().length ==4)
        System.arraycopy(localhost.getAddress(),0,sid,0,4);
        else
        System.arraycopy(localhost.getAddress(),12,sid,0,4);
        Timestamp timeStamp = new Timestamp(System.currentTimeMillis(),(short)0x0001);
        System.arraycopy(IntToByteArray(timeStamp.integerPartOfSeconds),0,sid,4,4);
        System.arraycopy(IntToByteArray(timeStamp.fractionalPartOfSeconds),0,sid,8,4);
        for(int i=12;i<16;i++)
        sid[i] = (byte)(rand.nextInt() & 0xff);
    }
    else
    {
      for(int i=0;i<sid.length;i++)
      sid[i] = (byte)(rand.nextInt() & 0xff);
    }
    return sid;
  }
  private byte[] IntToByteArray(int value) {
       byte[] b = new byte[4];
       for (int i = 0; i < b.length; i++) {
       int offset = i * 8;
       b[b.length - 1 - i] = (byte)(value >> offset & 0xff);
       }
       return b;
  }

  public InetAddress determineSeReAddress(byte mode,byte[] senderReceiverAddress) {
    byte[] addressB;
    InetAddress addressI = null;
    if((mode&0xff)==4) {
      addressB = new byte[4];
      System.arraycopy(senderReceiverAddress,0,addressB,0,4);
    } else {
      addressB = new byte[16];
      System.arraycopy(senderReceiverAddress,0,addressB,0,16);
    }
    try {
      addressI = InetAddress.getByAddress(addressB);
    } catch (IOException e) {
      System.err.println(e);
    }
    return addressI;

  }
  public void sleepTime(int miliseconds){
      try{
       Thread.sleep(miliseconds);
      }
      catch(Exception ex){
       ex.printStackTrace();
      }
  }

  /**
 * Verify if a Socket is connected
 * @param socket Socket to verify
 * @return true in case of the sockect is connect, otherwise false
 */
  public boolean isSocketConnected(Socket socket)
  {
    try
    {
      socketAux.bind(socket.getRemoteSocketAddress());
      socketAux.close();
      socket.close();
    }
    catch(Exception ex)
    {
      try
      {
        socketAux.close();
      }
      catch(Exception ex2){}
      return ((socket.isConnected()) && (!socket.isClosed()));
    }
    return false;
  }

  public static boolean deleteDir(File dir) throws IOException {
       boolean finalResult = true;
       boolean r = true;
       while(r){
        r=false;
        boolean result = true;
        if (dir.isDirectory()) {
         File[] files = dir.listFiles();
         if (files != null && files.length > 0) {
          for (int i = 0; i < files.length; i++) {
             result &= deleteDir(files[i]);
          }
         }
        }
        result &= dir.delete();
        finalResult &= result;
       }
       return finalResult;
  }
  public static int unsignedShortToInt(short value){
    long maskM = 0X00008000;
    if((value & maskM)==maskM)
    return (int)((value & 0X00007FFF) + _2POW15);
    else
    return value;
  }

  public boolean verifyAcceptValue(byte accept,String element,Socket socket,String message) {
    boolean error = false;
    switch ( accept ){
    
    	case 0x01:{
        System.err.println("Error: Message from "+element+" "+socket.toString()+" - Failure, reason unspecified (catch-all).");
        System.err.println();
    		if (message.length()>0){
        		System.err.println(message);
        		System.err.println();
    		}
		error = true;
        	break;}
    	case 0x02:{
        System.err.println("Error: Message from "+element+" "+socket.toString()+" - Internal error.");
        System.err.println();
    		if (message.length()>0){
        		System.err.println(message);
        		System.err.println();
    		}
		error = true;
        	break;}
    	case 0x03:{
        System.err.println("Error: Message from "+element+" "+socket.toString()+" - Some aspect of request is not supported.");
        System.err.println();
    		if (message.length()>0){
        		System.err.println(message);
        		System.err.println();
    		}
		error = true;
        	break;}
    	case 0x04:{
        System.err.println("Error: Message from "+element+" "+socket.toString()+" - Cannot perform request due to permanent resource limitations.");
        System.err.println();
    		if (message.length()>0){
        		System.err.println(message);
        		System.err.println();
    		}
		error = true;
        	break;}
    	case 0x05:{
        System.err.println("Error: Message from "+element+" "+socket.toString()+" - Cannot perform request due to temporary resource limitations.");
        System.err.println();
    		if (message.length()>0){
        		System.err.println(message);
        		System.err.println();
    		}
		error = true;
        	break;}
        case 0x00:{
		break;}
      	default:{
        System.err.println("Error: The accept mode received from the "+element+" "+socket.toString()+" is not supported.");
        System.err.println();
    		if (message.length()>0){
        		System.err.println(message);
        		System.err.println();
    		}
		error = true;
		break;}
      }
      return error;
  }
}
