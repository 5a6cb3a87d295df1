/*
 * Reads one schedule slot description from a TCP socket and decodes it. The slot type is at byte
 * 0, seven bytes are copied into mBZ, and the two timestamp halves are at offsets 8 and 12.
 */
package alvalio;

import java.net.Socket;

class ScheduleSlotDescriptionsReceiver extends ScheduleSlotDescriptions {

	public ScheduleSlotDescriptionsReceiver (short _slotType,	Timestamp _slotParameter) {
		super(_slotType,_slotParameter);
	}
	
	public ScheduleSlotDescriptionsReceiver(){
		super();
	}
	
	public void create_Datagram_ScheduleSlotDescriptions(byte[] _buffer){
		
		slotType= _buffer[0];
		
		System.arraycopy(_buffer,1,mBZ,0,7);
		
		slotParameter.integerPartOfSeconds = getIntFromByteArray(_buffer,8);
		slotParameter.fractionalPartOfSeconds = getIntFromByteArray(_buffer,12);
	}
	
/*******************************************
 *	Functions to receive a complete ScheduleSlotDescriptions message:
 *
 *******************************************/
	public boolean receiveSSD(Socket socket ){
	
		int readn = receivePacket(socket, buffer, 0, PACKET_LENGTH);
		// A short read returns false without decoding, so the fields keep their earlier values.
		if (readn!=PACKET_LENGTH ) return false; //Error: Error receiving ScheduleSlotDescriptions packet.							
		
		//buffer to ScheduleSlotDescriptions datagrams
		create_Datagram_ScheduleSlotDescriptions(buffer);

		return true; // ScheduleSlotDescriptions packet successfully received
		
	}//end:receiveSSD
}
