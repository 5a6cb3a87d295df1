/*
 * Copies a session-data record into sending objects and writes it to a TCP socket in the order the
 * receiver reads it: the request session with its slots, then a 4-byte packet-record count, then
 * zero padding.
 */
package alvalio;

import java.net.Socket;

class OTSessionDataToBeSend extends OTSessionData
{
	public OTSessionDataToBeSend (RequestSession _dataRS, 
			ScheduleSlotDescriptions[] _arrayOfdataSSD, int _numberOfPacketRecords)
    {
		// Each request-session field is copied into a new sending object instead of keeping the
		// caller's instance.
		dataRS = new RequestSessionToBeSend (  
			    _dataRS.mbz_iPVN,
			    _dataRS.confSender,
			    _dataRS.confReceiver,
		        _dataRS.numberOfScheduleSlots,
		        _dataRS.numberOfPackets,
		        _dataRS.senderPort,
		        _dataRS.receiverPort,
		        _dataRS.senderAddress,
		        _dataRS.receiverAddress,
		        _dataRS.sid,
		        _dataRS.paddingLenght,
		        _dataRS.startTime,
		        _dataRS.timeout,
		        _dataRS.typeP_Descriptor);
		
		// The slot count comes from the copied header, so _arrayOfdataSSD needs at least that many
		// entries or indexing throws ArrayIndexOutOfBoundsException.
		arrayOfdataSSD = new ScheduleSlotDescriptionsToBeSend [dataRS.numberOfScheduleSlots];
    	for (int i = 0; i < dataRS.numberOfScheduleSlots; i++)
    		arrayOfdataSSD[i] = new ScheduleSlotDescriptionsToBeSend(_arrayOfdataSSD[i].slotType, 
    			                                     				  _arrayOfdataSSD[i].slotParameter);
		
		numberOfPacketRecords = _numberOfPacketRecords;
				
		izp1 = new IntegrityZeroPaddingToBeSend(12);
    	
    }
	
	/**
	 * This constructor leaves dataRS, arrayOfdataSSD and izp1 null, so sendCompleteOTSD cannot be
	 * called on such an object.
	 */
	public OTSessionDataToBeSend  ()
	{
		super ();
	}
	
	public boolean 
      sendCompleteOTSD 
           (Socket socket)
    {
		if (socket.isClosed ())
        {
			System.err.println 
              ("Error: Socket connection is closed.");	     			
			return false;
        }  	
		
		// Results of these sends are not checked, so true only means the socket was open when the
		// method began.
		dataRS.sendCompleteRequestSession (arrayOfdataSSD, socket);

		// The count is written into the inherited buffer at offset 0, and the first 4 bytes are
		// sent.
		Int_To_Buffer (numberOfPacketRecords, 0);
		sendTCP (socket, 4);
		
 	    izp1.sendIZP (socket);		
		
		return true;	  
    }
	    
    RequestSessionToBeSend dataRS;
	ScheduleSlotDescriptionsToBeSend[] arrayOfdataSSD;
	//IntegryZeroPadding
	IntegrityZeroPaddingToBeSend izp1;
}
