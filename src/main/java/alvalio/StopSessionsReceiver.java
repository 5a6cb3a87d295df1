package alvalio;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

class StopSessionsReceiver extends StopSessions{
	
	public StopSessionsReceiver(int num){
		super();
		numberOfSessions=num;
	}
	
	public StopSessionsReceiver(){
		super();		
	}
	
	public void create_Datagram_StopSessions(){
		//	buffer to StopSessions datagrams
		type=buffer[0];
		accept=buffer[1];
		System.arraycopy(buffer,2,mbz1,0,2);
		numberOfSessions  =  getIntFromByteArray(buffer, 4);
		System.arraycopy(buffer,8,mbz2,0,8);
	}
	
	/**
	 * 	Control packet:
	 * 	 type - StopSession request (0x03)
	 * 	 accept - OK, Failure... (unsigned octet)
	 * 	 numberOfSessions - number of Session descriptions.
	 * 
	 * *******************************************
	 * 
	 *	Functions to receive a complete StopSessions message:
	 *	
	 *******************************************/
	
	public short  receiveSS(Socket socket, double timeOutToWait){
		int readn = 0;
		
		if (socket.isClosed()){
			System.err.println("Error: Error in operation receiveSS. The socket connections is closed or doesn't exits.\n");
			return -1;
		}
		
		if (timeOutToWait < 0){
			timeOutToWait = 1.0;
		}
		
		try {
			
			//Saves the socket timeout time
			int oldSocketTimeout= socket.getSoTimeout();
			
			socket.setSoTimeout ((int) timeOutToWait); 
			
			readn = receivePacket(socket, buffer, 0, PACKET_LENGTH);
			
			//Reset old socket timeout
			socket.setSoTimeout(oldSocketTimeout);
			//error codes from receivePacket are passed on
			switch (readn){
				case -2: {
					return (short) readn;
				}
				case -1: {
					return (short) readn;
				}
				case 0: {
					return (short) readn;
				}
			}
		
		} catch (IOException e) {
			System.err.println( e );
			return -1;
		}
	 	
	 	if (readn!=PACKET_LENGTH || (buffer[0] & 0xFF)!= 3){
	 		
			System.err.println("Error: Packet received is not a StopSession packet.");
			return -1;
		}
		
	 
		//	buffer to StopSessions datagrams
		create_Datagram_StopSessions();
		
		return 1;
	}//end:receiveSS

	
	public SessionDescriptionRecordReceiver[] receiveCompleteSS(Socket socket){
		
		if (socket.isClosed()){
			System.err.println("Error: Error in operation receiveCompleteSS. The socket connections is closed or doesn't exits.");
			return null;
		}
		
		List<SessionDescriptionRecordReceiver> listOfdataSDR = new ArrayList<SessionDescriptionRecordReceiver>();
		
			switch (accept) {
			// in case of accepting session 
			case 0://OK
				for (int i = 0; i < numberOfSessions; i++) {
					SessionDescriptionRecordReceiver dataSDR = new SessionDescriptionRecordReceiver();
					
					if (!dataSDR.receiveSDR(socket))
						return null;
					listOfdataSDR.add(dataSDR);
				}
				
				IntegrityZeroPaddingReceiver izp = new IntegrityZeroPaddingReceiver(16);
		        
				if(!izp.receiveIZP(socket)){
					System.err.println("Error: Error receiving packet IntegrityZeroPadding in operation Stop-Sessions.");
					return null;
				}
				
				return listOfdataSDR.toArray(new SessionDescriptionRecordReceiver[listOfdataSDR.size()]);
				
			case 1://Failure of some sort
				System.err.println("Error: Failure of some sort.");
				return null;
				
			default: {
				// if the accept field is not any of the above, report
				// an error
				System.err.println("Error: The accept value is not valid.");	
				
				return null;
			}
			}
	}
}//end: StopSessionsReceiver
