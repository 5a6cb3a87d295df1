/*
 * Sending side of stop sessions. sendCompleteSS writes the 16-byte header, then the session
 * description records, then a 16-byte integrity zero-padding block, all in that order on the same
 * socket.
 */
package alvalio;

import java.net.Socket;

class StopSessionsToBeSend extends StopSessions{
	

	public StopSessionsToBeSend (short accept, int numberOfSessions) {
		super(accept,numberOfSessions);
	}
	
	public void datagrams_To_Buffer () {
		
		buffer[0]=type;
		buffer[1]=accept;
		Byte_To_Buffer(mbz1,2);

		Int_To_Buffer (numberOfSessions,4);

		Byte_To_Buffer(mbz2,8);
	}
	
	
	public void sendSS(Socket socket ) {
		datagrams_To_Buffer ();

		sendTCP(socket,PACKET_LENGTH);
	}

	
	public boolean sendCompleteSS(SessionDescriptionRecordToBeSend [] sessionDescriptionRecordsToBeSend, Socket socket) {
		
		// If the socket was never connected or is closed, this returns false without writing;
		// otherwise it returns true once every write has been issued.
		if (!socket.isConnected() || socket.isClosed()){
			System.err.println("Error: The socket connection is no longer available.");
			return false;
		}
		
		sendSS(socket);
		
		// Null entries are skipped, so fewer records can be written than the array holds;
		// numberOfSessions in the header is not adjusted to match.
		for (int i =0;i<sessionDescriptionRecordsToBeSend.length;i++){
			//checks NULL records
			if(sessionDescriptionRecordsToBeSend[i]!=null){
				sessionDescriptionRecordsToBeSend[i].sendSDR(socket);
			}//end:if NULL
		}//end:for
		
		// The 16-byte padding block ends the message.
		IntegrityZeroPaddingToBeSend izp = new IntegrityZeroPaddingToBeSend(16);	
		
		izp.sendIZP(socket);
		
		return true;
		
	}
	
	/**
	 * Single-record form with the same sequence: header, exactly one record, then padding. A null
	 * record throws.
	 */
	public boolean sendCompleteSS(SessionDescriptionRecordToBeSend sessionDescriptionRecordToBeSend, Socket socket) {
		
		if (!socket.isConnected() || socket.isClosed()){
			System.err.println("Error: The socket connection is no longer available.");
			return false;
		}

		sendSS(socket);

		sessionDescriptionRecordToBeSend.sendSDR(socket);
		
		IntegrityZeroPaddingToBeSend izp = new IntegrityZeroPaddingToBeSend(16);
		izp.sendIZP(socket);
		
		return true;
		
	}
	
}
