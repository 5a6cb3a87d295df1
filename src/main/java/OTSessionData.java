/**
 *
 * Class <code>OTSessionData</code> implements a OTSessionData packet.
 *
 **/

class OTSessionData extends Packets {

     /**
       * Constants.
       *
       */
     static final int PACKET_LENGTH = 128;

     /**
       * Number of packet records.
       *
       */
     int numberOfPacketRecords;
           
     /**
       * Constructor.
       */     
     public OTSessionData() {             
          super();
          // Replaces whatever buffer the superclass set with a fixed 128-byte array.
          buffer = new byte[PACKET_LENGTH]; 
     }
     
     /**
       * Creates a datagram of OTSessionData from received data.
       *
       */
     public void process_Datagram_OTSessionData(RequestSession RS, ScheduleSlotDescriptions[] arrayOfSSD) { 
         // Processing order is the request session, then each slot description in array order
         // (none if the array is empty), then 16 bytes of padding, and finally 12 more.
         RS.process_RequestSession();
         for(int i=0; i < arrayOfSSD.length; i++)
             arrayOfSSD[i].process_Datagram_ScheduleSlotDescriptions();
         IntegrityZeroPadding izp1 = new IntegrityZeroPadding(16);
         izp1.process_Datagram_IntegrityZeroPadding();
         // Prints the field's value at this point, between the two padding blocks.
         System.out.println("numberOfPacketRecords "+numberOfPacketRecords);
         IntegrityZeroPadding izp2 = new IntegrityZeroPadding(12);
         izp2.process_Datagram_IntegrityZeroPadding();
     }
}
