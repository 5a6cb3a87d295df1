/*
 * Builds a schedule slot description from a type and a timestamp, or from another description,
 * then packs it into the buffer and writes it to a TCP socket.
 */
package alvalio;

import java.net.Socket;

class ScheduleSlotDescriptionsToBeSend extends ScheduleSlotDescriptions {

	public ScheduleSlotDescriptionsToBeSend (short _slotType,	Timestamp _slotParameter) {
		super(_slotType,_slotParameter);
	}

	/**
	 * Only the type and the timestamp are taken from dataSSD; its mBZ bytes are not passed on.
	 */
	public ScheduleSlotDescriptionsToBeSend(ScheduleSlotDescriptionsReceiver dataSSD){
		super( dataSSD.slotType, dataSSD.slotParameter);

	}
	
	public ScheduleSlotDescriptionsToBeSend(ScheduleSlotDescriptions dataSSD){
		super( dataSSD.slotType, dataSSD.slotParameter);

	}
	

	
	public ScheduleSlotDescriptionsToBeSend(){
		super();
	}
	
	
	public void sendSSD (Socket socket ){
		//datagram To Buffer
		datagrams_To_Buffer();
		
		sendTCP(socket,PACKET_LENGTH);
	}//end:sendSSD

}
