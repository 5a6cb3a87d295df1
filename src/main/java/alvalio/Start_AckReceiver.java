package alvalio;

import java.net.Socket;

class Start_AckReceiver extends Start_Ack{

	

	public Start_AckReceiver (){
		
	}	

	
	/****************************************************************
	 *  Sets current buffer with suitable datagrams
	 *  
	 ****************************************************************/
	
	public void create_Datagram_Start_Ack (byte[] _buffer ){
		//buffer to Start_Ack datagrams
		accept = _buffer[0];
		System.arraycopy(_buffer,1,mbz,0,15);
		System.arraycopy(_buffer,16,integrityZeroPadding,0,16);

	}//end:create_Datagram_Start_Ack
	
	
	public boolean receiveSA (Socket socket ) {
	
		int readn = receivePacket(socket, buffer, 0, PACKET_LENGTH);
		if (readn!=PACKET_LENGTH) return false;	//Error: Error receiving Start_Ack packet.		
		
		//Null-test for IntegrityZeroPadding field should be made before any further processing of the message is done.
		if (!testIntegrityZeroPadding(buffer, (short) 16, (short) 16)){
			System.err.println("Error: IntegrityZeroPadding should be all zeros.");
			return false;//Error: IntegrityZeroPadding should be all zeros.
		}
		
		//buffer to Start_Ack datagrams
		create_Datagram_Start_Ack (buffer );

		return true;
	}//end:receiveSA
	
}
