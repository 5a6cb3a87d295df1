/*
 * Builds a Request-Session message for sending, either from separate field values or from another
 * request's fields. It writes the message to a TCP socket either alone or followed by its schedule
 * slot descriptions and a padding block.
 */
package alvalio;

import java.net.Socket;

class RequestSessionToBeSend extends RequestSession{
	

	public RequestSessionToBeSend (	short _mbz_iPVN, short _confSender,short _confReceiver,
								  int _numberOfScheduleSlots, int _numberOfPackets,
								  int  _senderPort, int _receiverPort,
								  byte[] _senderAddress,byte[] _receiverAddress,
								  byte[] _sid,int _paddingLenght,Timestamp _startTime, 
								  Timestamp _timeout,byte[] _typeP_Descriptor)
	 {
								  
		super( _mbz_iPVN,  _confSender, _confReceiver,
	 		 _numberOfScheduleSlots,  _numberOfPackets,
		   	  _senderPort,  _receiverPort,
		      _senderAddress, _receiverAddress,
		      _sid, _paddingLenght, _startTime, _timeout,
		      _typeP_Descriptor);
    }

	
	/**
	 * Copies dataRS field by field through the full constructor.
	 */
	public RequestSessionToBeSend(RequestSession dataRS){
		super( dataRS.mbz_iPVN,  dataRS.confSender, dataRS.confReceiver,
 		 dataRS.numberOfScheduleSlots,  dataRS.numberOfPackets,
	   	  dataRS.senderPort,  dataRS.receiverPort,
	      dataRS.senderAddress, dataRS.receiverAddress,
	      dataRS.sid, dataRS.paddingLenght, dataRS.startTime, dataRS.timeout,
	      dataRS.typeP_Descriptor);	
	}
	
	/**
	 * Sets only the slot count, which decides how many slot records sendCompleteRequestSession
	 * writes.
	 */
	public RequestSessionToBeSend(int _numberOfScheduleSlots){
		numberOfScheduleSlots=_numberOfScheduleSlots;
	}
	
	public RequestSessionToBeSend(){				
	}	

	/****************************************************
	 *	Functions to send a complete RequestSession message:	
	 *	
	 ****************************************************/
	//Doesn't send ScheduleSlotDescriptions
	public void sendRequestSession (Socket socket ){
		// The fields must be packed into the buffer before sendTCP writes it.
		datagrams_To_Buffer();
		sendTCP(socket,PACKET_LENGTH);
	}//end:sendRequestSession
	
	
	/**
	 * The order is fixed: header, then exactly numberOfScheduleSlots slots, then padding, which is
	 * the order the receiver reads. The array needs that many non-null entries.
	 */
	public void sendCompleteRequestSession (ScheduleSlotDescriptionsToBeSend[] arrayOfdataSSD, Socket socket ) {
		datagrams_To_Buffer();
		sendTCP(socket,PACKET_LENGTH);
		
		for (int i = 0;i<numberOfScheduleSlots;i++){
			arrayOfdataSSD[i].sendSSD(socket);
		}

		IntegrityZeroPaddingToBeSend dataIZP = new IntegrityZeroPaddingToBeSend();
		
		dataIZP.sendIZP(socket);

	}//end:sendCompleteRequestSession
	

}//end:public class RequestSessionToBeSend extends RequestSession
