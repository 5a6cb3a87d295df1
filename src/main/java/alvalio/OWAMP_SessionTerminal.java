/*
 * Handles one control message on socketToCS, chosen by the type byte already in buffer[0], by
 * reading the rest of that message into the shared buffer and answering through overridable hook
 * methods. Types 1 to 4 are Request Session, Starting Test Sessions, Stop Sessions and Fetch
 * Session. The hooks here accept everything. A wrong-length read, a timeout or an unknown type
 * closes socketToCS and returns false.
 */
package alvalio;

import java.net.DatagramSocket;
import java.net.Socket;
import java.security.SecureRandom;

public class OWAMP_SessionTerminal extends OWAMP_Base {
	protected Socket socketToCS = new Socket();
	protected byte[] sid= new byte[16];
	protected int [] portRange = null;
	protected RequestSessionReceiver dataRS;
	protected ScheduleSlotDescriptionsReceiver[] arrayOfdataSSD;
	protected DatagramSocket ds;
	protected String element;
	/**
	 * Keeps the caller's portRange array itself and seeds rand from SecureRandom.
	 */
	public OWAMP_SessionTerminal(int[] portRange){
		rand = new SecureRandom();
		this.portRange = portRange;
	}
	/**
	 * Default hook accepts every request; the caller always passes accept as 0.
	 */
	public boolean requestSessionResponse(byte accept){
		return true;
	}
	public boolean startingTestSessionsResponse(byte accept){
		return true;
	}
	public boolean processPacketReceived(){
		int readn = -1;
		// Masking gives 0 to 255, so a byte of 0x81 becomes 129 and goes to default rather than
		// -127.
		switch (buffer[0]& 0xFF){
		//Request Session received	
		case 1: 
			// Reads from offset 1 because byte 0 holds the type, so a full message is 112 bytes;
			// any other count goes to the error tail.
			readn = receivePacket(socketToCS,buffer,1,111);
			//Operation Request Session
			if (readn== 111){
				System.out.println("Request Session from " + element +" on " + socketToCS);
				System.out.println();	
				byte accept=0;
				if (!requestSessionResponse(accept)){
					System.err.println("Error: Error in Request-Session operation.");
					return false;
				}else{
					return true;
				}
			}else{ 
				System.err.println("Error: The packet received in socket "+socketToCS+" is not a Request Session packet.\n");
			}
			break;
			//Starting Sessions received
		case 2:
			readn = receivePacket(socketToCS,buffer,1,31);
			//Process the Starting Test Sessions packet received
			if (readn == 31){
				System.out.println("Starting Test Sessions from " + element +" on "+socketToCS);
				System.out.println();
				byte accept=0;	
				if (!startingTestSessionsResponse(accept)){
					System.err.println("Error: Error in Starting Test Sessions operation.");	
					return false;
				}else{
					return true;
				}
			}else{
				System.err.println("Error: The packet received in socket "+socketToCS+" is not a Starting Test Sessions packet.\n");
			}
			break;
		case 3:
			//Receive the Stop-Sessions packet
			readn = receivePacket(socketToCS,buffer,1,15); 
			if(readn == 15){
				System.out.println("Stop Sessions from " + element+" on "+socketToCS);
				System.out.println();
				// A stop before the start aborts the session, closing socketToCS and ds, which
				// must be non-null here.
				System.err.println("Error: This Session will not be started.");
				closeSocket(socketToCS);
				if(!ds.isClosed()){
					ds.close();
				}
				return true;
			}else{
				System.err.println("Error: The packet received in socket "+socketToCS+" is not a Stop Sessions packet.\n");
			}
			break;
		//Fetch Session received
		case 4:
			if(!processFetchSession()){
				System.err.println("Error: Error processing Fetch session data operation.");
				closeSocket(socketToCS);
				return false;
			}else{
				return true;
			}
		default:
			System.err.println("Error: The packet received doesn't exits in the protocol.");
			
		}
		//Print detailed error messages
		if (readn>0){
			System.err.println("Error: The packet received doesn't exits in the protocol.\n");
		}
		if(readn == 0){
			System.err.println("Error: Timeout to wait for the packet occurred.\n");			
		}
		System.err.println("This session will be finished.");
		System.err.println();
		closeSocket(socketToCS);	
		return false;
	}
	public boolean processFetchSession(){
		return true;
	} 
}
