package alvalio;

import java.net.Socket;
import java.util.Arrays;

class SessionDescriptionRecordReceiver extends SessionDescriptionRecord{

	
	public SessionDescriptionRecordReceiver(){
		super();
	}
	
	
	public void create_Datagram_SessionDescriptionRecord(){
		//buffer to SessionDescriptionRecord  arrayOfdataSDR datagrams
		System.arraycopy(buffer,0,sid,0,16);
		nextSeqno =  getIntFromByteArray(buffer, 16);
		numberOfSkipRanges=getIntFromByteArray(buffer, 20);
		
		if (numberOfSkipRanges >0){
			skipRangeDescriptions = new int[numberOfSkipRanges][2];
			for (int i=0;i<numberOfSkipRanges;i++){
				skipRangeDescriptions[i][0] =  getIntFromByteArray(buffer, 24+i*8);
				skipRangeDescriptions[i][1] =  getIntFromByteArray(buffer, 28+i*8);
			}
		}
	}//end:create_Datagram_SessionDescriptionRecord

	
	public boolean receiveSDR(Socket socket ){
		//we need to know the exact length of the packet to 
		//call the correct receiving function.
		int readn = receivePacket(socket, buffer, 0, PACKET_LENGTH);
		if (readn!=PACKET_LENGTH ){
			System.err.println("Error: Error receiving packets SessionDescriptionRecords in operation Stop Sessions.");
			return false; //Error: Error receiving SDR packet.
		}
	
		//detect the length of the packet remaining
		int numSkipRanges = getIntFromByteArray(buffer, 20);		
		if (numSkipRanges> 0){
			
			long totalLength = 24L + 8L*(numSkipRanges % 2 ==0? (long) numSkipRanges:(long) numSkipRanges+1);
			if (totalLength > Integer.MAX_VALUE){
				System.err.println("Error: Error receiving packets SkipRangeDescriptions in operation Stop Sessions.");
				return false; //Error: Error receiving SkipRanges packet.
			}
			
			//the buffer grows as the SkipRangeDescriptions arrive
			int total = (int) totalLength;
			byte[] data = Arrays.copyOf(buffer, 24);
			int filled = 24;
			while (filled < total){
				int chunk = Math.min(total - filled, filled);
				data = Arrays.copyOf(data, filled + chunk);
				readn = receivePacket(socket, data, filled, chunk);
				if (readn!=chunk){
					System.err.println("Error: Error receiving packets SkipRangeDescriptions in operation Stop Sessions.");
					return false; //Error: Error receiving SkipRanges packet.
				}
				filled += chunk;
			}
			buffer = data;
		}

		
		//buffer to SessionDescriptionRecord datagrams
		create_Datagram_SessionDescriptionRecord();
		
		return true;
	}//end:receiveSDR
	

	
}
