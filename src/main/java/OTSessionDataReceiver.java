/*
 * Reads one session-data block from a TCP socket in a fixed order. It first reads a copy of a
 * request session together with its schedule slots, then a 4-byte count of packet records, and
 * finally a 12-byte integrity padding. Each step stops at the first short read or failure and
 * returns false, so the fields filled in so far are valid only when the method returns true.
 */
import java.net.Socket;

/**
 *
 * Class <code>OTSessionDataReceiver</code> implements a OTSessionData packet received.
 *
 * 
 */  
class OTSessionDataReceiver extends OTSessionData {   
     
     /**
       * Data.
       *
       */
     RequestSessionReceiver dataRS;
     /**
      * Sized from the slot count in the received request session and filled by
      * receiveCompleteRequestSession.
      */
     ScheduleSlotDescriptionsReceiver[] arrayOfdataSSD;
     /**
      * Expects exactly 12 bytes of padding at the end of the block.
      */
     IntegrityZeroPaddingReceiver izp1;
     
     /**
       * Constructor.
       */
     public OTSessionDataReceiver(){ 
          super();
          dataRS = new RequestSessionReceiver();
          izp1 = new IntegrityZeroPaddingReceiver(12);    
     }
     
     /**
       * Receives a complete OTSeesionData packet.
       *
       */
     public boolean receiveCompleteOTSessionData(Socket socket) { 
          //
          // Check if socket connection is closed.
          if(socket.isClosed()) { 
               System.err.println("Error: Socket connection is closed.");
               return false; 
          } 
          // Reproduction of the RS
          if ( receivePacket(socket, dataRS.buffer, 0, RequestSession.PACKET_LENGTH ) != RequestSession.PACKET_LENGTH ) { 
               System.err.println("Error: Error receiving the Reproduction of the RS of OWAMP-Test session data from "+socket.toString());
               return false; 
          }
          // Create SSD packet
          int numberOfScheduleSlots = getIntFromByteArray(dataRS.buffer, 4);
          if (numberOfScheduleSlots < 0 || numberOfScheduleSlots > RequestSessionReceiver.MAX_SLOTS_OR_PACKETS) {
               System.err.println("Error: Invalid number of schedule slots in the Reproduction of the RS of OWAMP-Test session data from "+socket.toString());
               return false;
          }
          // An empty array is allowed when the count is 0.
          arrayOfdataSSD = new ScheduleSlotDescriptionsReceiver[numberOfScheduleSlots];
          // Process received sized packet: RS
          if(!dataRS.receiveCompleteRequestSession(arrayOfdataSSD, socket)) { 
               System.err.println("Error: Error processing complete Request Session in operation OWAMP-Test session.");
               return false; 
          }
          // numberOfPacketRecords
          if ( receivePacket(socket, buffer, 0, 4 ) != 4 ) { 
               System.err.println("Error: Error receiving the numberOfPacketRecords of OWAMP-Test session data from "+socket.toString());
               return false; 
          }
          // The record count is read into the inherited buffer at offset 0 and replaces any
          // earlier value.
          numberOfPacketRecords = getIntFromByteArray(buffer, 0);
          // Server=>Client(12)       IZP
          if(!izp1.receiveIZP(socket)) {
               System.err.println("Error: Error receiving packet IntegrityZeroPadding in operation Fetch session.");
               return false; 
          }
          // Reached only after the request session, the slots, the count and the padding have all
          // arrived.
          return true;
     }
          
}
