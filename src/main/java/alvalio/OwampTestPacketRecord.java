package alvalio;

/**
 *
 * Record OWAMP test packet record used to communication between a client and server
 */

class OwampTestPacketRecord extends Packets {

	static final int PACKET_LENGTH = 25;	// Size of the OWAMP test packet record

   int sequenceNumber;			// Sequence number of the test packet
   
   public OwampTestPacketRecord(int _sequenceNumber, Timestamp _sendTimestamp, 
	   ErrorEstimate _sendError, Timestamp _receiveTimestamp, ErrorEstimate _receiveError,
	   short _ttl)
    {
    	buffer = new byte[PACKET_LENGTH];

    	sequenceNumber = _sequenceNumber;
    	
    	sendError = new ErrorEstimate(_sendError.s_z_scale, _sendError.multiplier);
    	receiveError = new ErrorEstimate(_receiveError.s_z_scale, _receiveError.multiplier);

    	sendTimestamp = new Timestamp(_sendTimestamp.integerPartOfSeconds, _sendTimestamp.fractionalPartOfSeconds);
    	receiveTimestamp = new Timestamp(_receiveTimestamp.integerPartOfSeconds, _receiveTimestamp.fractionalPartOfSeconds);
    	
    	ttl = (byte) _ttl;
    }
    
    
    public OwampTestPacketRecord()
    {
    	buffer = new byte[PACKET_LENGTH];
    }
    Timestamp sendTimestamp = new Timestamp();				// Sendtimestamp
   Timestamp receiveTimestamp  = new Timestamp();			// Receivetimestamp
   ErrorEstimate sendError = new ErrorEstimate();   		// ErrorEstimate to be used on a timestamp sent.
   ErrorEstimate receiveError  = new ErrorEstimate();		// ErrorEstimate to be used on a timestamp received.
   byte ttl;												// TTL

  
    public void process_Datagram_OwampTestPacketRecord() {
	System.out.println(" sequenceNumber " + sequenceNumber);
	System.out.println(" sendTimestamp.integerPartOfSeconds " + unsignedIntToLong(sendTimestamp.integerPartOfSeconds));
	System.out.println(" sendTimestamp.fractionalPartOfSeconds " + sendTimestamp.fractionalPartOfSeconds);
	System.out.println(" receiveTimestamp.integerPartOfSeconds " + unsignedIntToLong(receiveTimestamp.integerPartOfSeconds));
	System.out.println(" receiveTimestamp.fractionalPartOfSeconds " + receiveTimestamp.fractionalPartOfSeconds);
	System.out.println(" sendError.s_z_scale " + (sendError.s_z_scale & 0xFF));
	System.out.println(" sendError.multiplier " + sendError.multiplier);
	System.out.println(" receiveError.s_z_scale " + (receiveError.s_z_scale & 0xFF));
	System.out.println(" receiveError.multiplier " + receiveError.multiplier);
	System.out.println(" TTL " + (ttl & 0xFF));
    }

} // end class OwampTestPacketRecord
