/*
 * Reads one session-data record from a TCP socket in a fixed order: a 112-byte request-session
 * header, the schedule slots it announces, a 4-byte packet-record count and integrity zero
 * padding. Each step logs to stderr and returns false on failure, leaving the fields read so far
 * filled in.
 */
package alvalio;

import java.net.Socket;

class OTSessionDataReceiver extends OTSessionData
{
	public OTSessionDataReceiver ()
	{
		super ();
	}
	
	public boolean 
      receiveCompleteOTSessionData 
           (Socket socket)
    {	
		if (socket.isClosed ())
        {
			System.err.println 
              ("Error: Socket connection is closed.");	    			
			return false;
        }  
				
	    int readn;						
	    // The header must arrive as exactly 112 bytes; a short read or an error code from
	    // receivePacket (-1 or -2) fails.
	    readn = receivePacket (socket, dataRS.buffer, 0, 112);
	    if (readn != 112)
	    {
			System.err.println 
              ("Error: Error receiving the Reproduction of the RS of " +
              		"OWAMP-Test session data from "+socket.toString());		
            return false;
        }

		// Bytes 5 to 8 of the header hold the slot count, which sizes the array below, so negative
		// or over-limit values are rejected before anything is allocated.
		int numberOfScheduleSlots =
              getIntFromByteArray (dataRS.buffer, 4);		
		if (numberOfScheduleSlots < 0 || numberOfScheduleSlots > RequestSessionReceiver.MAX_SLOTS_OR_PACKETS)
		{
			System.err.println 
              ("Error: Invalid number of schedule slots in " +
              		"OWAMP-Test session data from "+socket.toString());
			return false;
		}
		arrayOfdataSSD =
              new ScheduleSlotDescriptionsReceiver [numberOfScheduleSlots];
		if (!dataRS.receiveCompleteRequestSession (arrayOfdataSSD, socket))  
        {
			System.err.println 
              ("Error: Error processing complete Request Session" +
              		" in operation OWAMP-Test session.");	   						
			return false;
        }
				
	    // This count goes into the inherited buffer at offset 0, not into dataRS.buffer.
	    readn = receivePacket (socket, buffer, 0, 4);	
	    if (readn != 4)
	    {    	    	
			System.err.println 
              ("Error: Error receiving the numberOfPacketRecords of " +
              		"OWAMP-Test session data from "+socket.toString());	   		
            return false;
        }   
	    numberOfPacketRecords = getIntFromByteArray (buffer,0);
	   
		if (!izp1.receiveIZP (socket))
        {
			System.err.println
              ("Error: Error receiving packet IntegrityZeroPadding" +
              		" in operation Fetch session.");   						
			return false;
        }
		
		return true;	  
    }
	
	/**
	 * These fields are created with the object; arrayOfdataSSD stays null until a valid slot count
	 * is read.
	 */
	RequestSessionReceiver dataRS = new RequestSessionReceiver ();  
	//Space of variable size
	ScheduleSlotDescriptionsReceiver[] arrayOfdataSSD;
	//IntegryZeroPadding
	IntegrityZeroPaddingReceiver izp1 = new IntegrityZeroPaddingReceiver(12);
	
}
