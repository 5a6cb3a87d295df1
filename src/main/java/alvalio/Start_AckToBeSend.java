package alvalio;

import java.net.Socket;

class Start_AckToBeSend extends Start_Ack{

	public Start_AckToBeSend (byte _accept) {
		super(_accept);
	}
	
	
	public void datagrams_To_Buffer() {

		buffer[0]=accept;
		Byte_To_Buffer(mbz,1);
		Byte_To_Buffer(integrityZeroPadding,16);
	}
	

/*******************************************
 *	Functions to send a complete Start_Ack message:
 *
********************************************/
	public void sendSA (Socket socket ){
		//datagram To Buffer
		datagrams_To_Buffer();
		
		//  bufer to socket
		sendTCP (socket,PACKET_LENGTH);
	}//end:sendSA
}
