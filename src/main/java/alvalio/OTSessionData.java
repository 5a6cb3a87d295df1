/*
 * Processes an OT session datagram: the request session first, then each schedule slot description
 * in array order, then two zero-padding steps with the record count printed between them.
 */
package alvalio;

class OTSessionData extends Packets
{
	// Constructor
    public OTSessionData ()
    {
    	buffer = new byte [PACKET_LENGTH];
    }
    
    public void 
      process_Datagram_OTSessionData 
           (RequestSession dataRS, ScheduleSlotDescriptions[] arrayOfdataSSD)
    {
    	// This runs before the slot descriptions; an empty array goes straight to padding.
    	dataRS.process_RequestSession();
	
    	for (int i = 0; i < arrayOfdataSSD.length; i++)
    		arrayOfdataSSD[i].process_Datagram_ScheduleSlotDescriptions();    	
    	
    	IntegrityZeroPadding izpRS = new IntegrityZeroPadding(16);
    	izpRS.process_Datagram_IntegrityZeroPadding();    	
    	   	
    	System.out.println("numberOfPacketRecords "+numberOfPacketRecords);
    	
    	IntegrityZeroPadding izp = new IntegrityZeroPadding(12);
    	izp.process_Datagram_IntegrityZeroPadding();
    }
       
    /**
     * The comment marks this as a 4-byte field in the packet.
     */
    int numberOfPacketRecords;    //4 bytes
    
    final static int PACKET_LENGTH = 128;
}
