/*
 * Holds the 16-byte stop-sessions control header: type 3, an accept code, two zero bytes, the
 * session count at offset 4 and eight zero bytes. The sending and receiving subclasses write and
 * parse this layout. stopAllSessions shuts down a control connection and a set of peer
 * connections, sending a header with accept 1 before closing each one.
 */
package alvalio;

import java.net.Socket;

class StopSessions extends Packets{

	/**
	 * Packet length of StopSessions packet in bytes
	 */
	final static int PACKET_LENGTH = 16;
	
	/**
	 * Packet fields:
	 */
	byte type;//to unsigned
	byte accept;

	byte[] mbz1; //unused field
	
	int numberOfSessions;

	byte[] mbz2; //unused field
	
	public StopSessions (short accept, int numberOfSessions) {
		
		super();
		
		buffer = new byte[PACKET_LENGTH]; 
		mbz1 = new byte[2];
		mbz2 = new byte[8];

		this.type=3;
		
		// The cast keeps only the low 8 bits of accept.
		this.accept = (byte) accept;
		
		for (int c=0; c<mbz1.length; c++){
			mbz1[c] = 0;		
		}
		
		this.numberOfSessions = numberOfSessions;
		
		for (int c=0; c<mbz2.length; c++){
			mbz2[c] = 0;		
		}
	}
	
	public StopSessions(){
		buffer = new byte[PACKET_LENGTH]; 
		mbz1 = new byte[2];
		mbz2 = new byte[8];
	}	
	
	
	public void process_Datagram_StopSessions(){

		System.out.println(" type "+type);
		System.out.println(" accept "+accept);

		for (int i = 0; i < mbz1.length; i++)
			System.out.println(" mbz1 "+i+" "+mbz1[i]);

		System.out.println(" numberOfSessions " + numberOfSessions);

		for (int i = 0; i < mbz2.length; i++)
			System.out.println(" mbz2 " + i + " " + mbz2[i]);
	}

	/* Abort connection and close connections between Sender_and_receiver */
	public static void stopAllSessions(	Socket socket,
												Socket[] arrayOfSocketToS_R, int numRS,
												boolean send) {
			// One header with accept 1 and zero sessions is built once and reused for every
			// socket.
			StopSessionsToBeSend dataSS = new StopSessionsToBeSend((short)1,0);
			// The control socket gets the header only when send is true and the socket is
			// connected; it is closed in either case.
			if (send == true && dataSS.isSocketConnected(socket)){
					dataSS.sendSS(socket);
			}
			closeSocket(socket);
			// Only the first numRS entries are visited. Peers whose sockets are already closed are
			// skipped and get no message, and a null entry throws.
			for (int i = 0; i < numRS; i++) {
				if (!arrayOfSocketToS_R[i].isClosed()){
					dataSS.sendSS(arrayOfSocketToS_R[i]);
				
					closeSocket(arrayOfSocketToS_R[i]);
				}
			}
		}//end: stopAllSessions
		
	
}//end:public class StopSessions
