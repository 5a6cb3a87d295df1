/*
 * Sending side of a session description record. It serializes the fields into the buffer that the
 * parent constructor sized, then writes that whole buffer to a TCP socket.
 */
package alvalio;

import java.net.Socket;

class SessionDescriptionRecordToBeSend extends SessionDescriptionRecord{

	

	public SessionDescriptionRecordToBeSend (byte[] sid,int nextSeqno, int numberOfSkipRanges, 
			int[][] skipRangeDescriptions){
		super(sid, nextSeqno, numberOfSkipRanges, skipRangeDescriptions);
		
	}
	
	public void datagrams_To_Buffer(){
	
		Byte_To_Buffer(sid,0);
		Int_To_Buffer (nextSeqno,16);
		Int_To_Buffer (numberOfSkipRanges,20);
		
		int i=0;
		if (numberOfSkipRanges>0){
			for (i=0;i<numberOfSkipRanges;i++){
				Int_To_Buffer (skipRangeDescriptions[i][0],24+i*8);
				Int_To_Buffer (skipRangeDescriptions[i][1],28+i*8);
			}
			
			// For an odd count, i equals numberOfSkipRanges after the loop, so one zeroed 8-byte
			// slot fills the reserved padding; for example, 1 range writes zeros at offsets 32 and
			// 36, which ends the 40-byte buffer.
			if (numberOfSkipRanges % 2 ==1) {
				Int_To_Buffer (0,24+i*8);
				Int_To_Buffer (0,28+i*8);
			}
		}
		
	}//end:datagrams_To_Buffer

	
	public void sendSDR(Socket socket ){
		
		//datagram To Buffer
		datagrams_To_Buffer();
		
		// buffer to socket
		sendTCP(socket,buffer.length);
	}//end:sendSDR	
	
}
