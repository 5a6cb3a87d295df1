/*
 * Reads one control message from a peer over a TCP socket and dispatches on the type byte already
 * in the first buffer slot. For each type it reads a fixed-length remainder, then calls a response
 * hook, tears the session down, or delegates to the fetch handler. The hooks and fetch handler
 * return true here, and subclasses can override them. The caller must fill buffer[0] before
 * calling processPacketReceived, and ds must be set before a stop message arrives.
 */
import java.net.DatagramSocket;
import java.net.Socket;
import java.security.SecureRandom;

public class OWAMP_SessionTerminal extends OWAMP_Base
{
  /**
   * The port range array is stored as given, not copied, so later changes by the caller are
   * visible here.
   */
  public OWAMP_SessionTerminal(int[] portRange)
  {
    rand = new SecureRandom();
    this.portRange = portRange;
  }
  protected Socket socketToCS = new Socket();

  protected byte[] sid = new byte[16];

  protected int[] portRange = null;

  protected RequestSessionReceiver dataRS;

  protected ScheduleSlotDescriptionsReceiver[] arrayOfdataSSD;

  protected DatagramSocket ds;

  protected String element;

  /**
   * The mode argument is ignored in this version, which always reports success.
   */
  public boolean requestSessionResponse(byte mode)
  {
    return true;
  }

  public boolean startingTestSessionsResponse(byte mode)
  {
    return true;
  }
/**
 * Processes a controlclient snd session sender request
 *  type 1: Request Session
 *  type 2: Starting Test Sessions
 *  type 3: Control Client Stop session, Attempt to stop a test session
 *  type 4: Fetch Session
 * @return true if the request was processed, otherwise false
 */
  public boolean processPacketReceived(){
      // Starting at -1 means the default case prints neither of the trailing messages, since -1 is
      // neither positive nor zero.
      int numBytesS = -1;
      switch((buffer[0]&0xff)){
      case 0x01:{
          // The remainder is read at offset 1, after the type byte, so a Request Session is 1 +
          // 111 = 112 bytes.
          numBytesS = receivePacket(socketToCS,buffer,1,111);
          if(numBytesS == 111){
              System.out.println("Request Session from "+element+" on "+socketToCS);
              System.out.println();
              if(!requestSessionResponse((byte)0x00)){
                  System.err.println("Error: Error in Request-Session operation.");
                  return false;
              }
              return true;
          }
          else
             System.err.println("Error: The packet received in socket "+socketToCS+" is not a Request Session packet.\n");
          break;
      }
      case 0x02:{
          // 1 + 31 = 32 bytes in total for Starting Test Sessions.
          numBytesS = receivePacket(socketToCS,buffer,1,31);
          if(numBytesS == 31){
              System.out.println("Starting Test Sessions from "+element+" on "+socketToCS);
              System.out.println();
              if (!startingTestSessionsResponse((byte)0x00)) {
	        System.err.println("Error: Error in Starting Test Sessions operation.");
	        return false;
              }
	      return true;
          }
          else
             System.err.println("Error: The packet received in socket "+socketToCS+" is not a Starting Test Sessions packet.\n");
          break;
      }
      case 0x03:{
          // 1 + 15 = 16 bytes in total for a Stop message.
          numBytesS = receivePacket(socketToCS,buffer,1,15);
          if(numBytesS == 15){
              System.out.println("Stop Sessions from "+element+" on "+socketToCS);
              System.out.println();
              System.err.println("Error: This Session will not be started.");
              closeSocket(socketToCS);
              // ds must be non-null here, or this line throws a NullPointerException.
              if(!ds.isClosed())
                ds.close();
              return true;
          }
          else
             System.err.println("Error: The packet received in socket "+socketToCS+" is not a Stop Sessions packet.\n");
          break;
      }

      case 0x04:{
          // Nothing is read here; the socket is closed only when fetch handling fails.
          if(!processFetchSession()) {
	      System.err.println("Error: Error processing Fetch session data operation.");
              closeSocket(socketToCS);
              return false;
          }
	  return true;
      }
      default:
        System.err.println("Error: The packet received doesn't exits in the protocol.");
        break;
      }
      // A short read lands here. For example, 50 of 111 bytes prints both the type-specific error
      // and this protocol error before the socket is closed.
      if(numBytesS > 0)
        System.err.println("Error: The packet received doesn't exits in the protocol."+"\n");
      if(numBytesS == 0)
        System.err.println("Error: Timeout to wait for the packet occurred."+"\n");
      System.err.println("This session will be finished.");
      System.err.println();
      closeSocket(socketToCS);
      return false;
  }


	/**
	 * Returns true without reading, so case 0x04 succeeds unless a subclass overrides this method.
	 */
	public boolean processFetchSession () {
		return true;
	}

}
