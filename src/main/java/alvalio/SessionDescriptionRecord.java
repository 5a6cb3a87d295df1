/*
 * Holds one session description record: a 16-byte session id, the next sequence number and a count
 * of skip ranges, each range a first and last skipped sequence number. The argument constructor
 * copies its inputs and sizes the buffer for the whole record. The no-argument constructor sizes
 * only the 24-byte fixed header, which a receiving subclass grows as more data arrives.
 */
package alvalio;

class SessionDescriptionRecord extends Packets{


	/**
	 * Packet length: variable, can occupy several packets.
	 */
	final static int PACKET_LENGTH = 24;//16+4+4;
	
	byte[] sid;
	int nextSeqno;
	
	int numberOfSkipRanges;
	
	int[][] skipRangeDescriptions;
		
	public SessionDescriptionRecord (byte[] sid,int nextSeqno, int numberOfSkipRanges, 
			int[][] skipRangeDescriptions) {
		// The size is 24 header bytes plus 8 per skip range, with an odd count rounded up to even;
		// for example, 3 ranges give 24+8*4=56 bytes.
		buffer = new byte[24+8*(numberOfSkipRanges % 2 ==0? numberOfSkipRanges:numberOfSkipRanges+1)];
		
		this.sid = new byte[16]; 
		// Exactly 16 bytes are copied, so a shorter sid makes arraycopy throw.
		System.arraycopy(sid,0,this.sid,0,this.sid.length);
		this.nextSeqno = nextSeqno;
		this.numberOfSkipRanges = numberOfSkipRanges;
		if (numberOfSkipRanges>0){
			this.skipRangeDescriptions = new int[numberOfSkipRanges][2];
			for (int i=0;i<numberOfSkipRanges;i++){
				this.skipRangeDescriptions[i][0]=skipRangeDescriptions[i][0];
				this.skipRangeDescriptions[i][1]=skipRangeDescriptions[i][1];
			}
		}else{
			skipRangeDescriptions = null;
		}
		
	}
	
	public SessionDescriptionRecord (){
		buffer = new byte[PACKET_LENGTH]; 
		sid = new byte[16];
	}
	
	public void process_Datagram_SessionDescriptionRecord (){
		
		for (int i=0; i< sid.length; i++){
			System.out.println(" sid "+i+" "+(sid[i] & 0xFF));	
		}
		System.out.println(" nextSeqno "+nextSeqno);	
		System.out.println(" numberOfSkipRanges "+numberOfSkipRanges);
		// This loop needs skipRangeDescriptions to be set whenever the count is positive.
		for (int i=0;i<numberOfSkipRanges;i++){
			System.out.println(" firstSeqnoSkipped "+skipRangeDescriptions[i][0]);
			System.out.println(" lastSeqnoSkipped "+skipRangeDescriptions[i][1]);
		}
	}
	
}
