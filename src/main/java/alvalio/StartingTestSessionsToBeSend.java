package alvalio;

import java.net.Socket;

class StartingTestSessionsToBeSend extends  StartingTestSessions {

	public StartingTestSessionsToBeSend(){
		
	}
	
	public void datagrams_To_Buffer() {
		
		buffer[0]=type;
		Byte_To_Buffer(unused,1);
		
		Byte_To_Buffer(integrityZeroPadding,16);
	}
	
	
	/*******************************************
	 *	Functions to send a complete StartingTestSessions message:
	 *  
	 *******************************************/
	
	public void sendSTS (Socket socket ){
	
		//datagram To Buffer
		datagrams_To_Buffer();
		
		//send complete startingTestSession to socket
		sendTCP (socket,PACKET_LENGTH);
		
	}//end:sendSTS
}
