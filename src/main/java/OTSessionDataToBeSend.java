/*
 * Writes one session-data block to a TCP socket in the same order the receiver reads it: a request
 * session with its slots, then a 4-byte record count, then 12 bytes of integrity padding. The full
 * constructor copies the given request session and its first numberOfScheduleSlots slot
 * descriptions into sendable objects. The block is sent by sendCompleteOTSD.
 */
import java.net.Socket;

/**
 *
 * Class <code>OTSessionDataToBeSend</code> implements a OTSessionData packet to be send.
 *
 * 
 */  
class OTSessionDataToBeSend extends OTSessionData {   
     
     /**
       * Data.
       *
       */
     RequestSessionToBeSend dataRS;
     ScheduleSlotDescriptionsToBeSend[] arrayOfdataSSD;
     IntegrityZeroPaddingToBeSend izp1;

     /**
       * Constructor.
       */
     public OTSessionDataToBeSend(RequestSession RS, ScheduleSlotDescriptions[] arrayOfSSD, int numberOfPacketRecords) { 
          super();
          dataRS = new RequestSessionToBeSend(RS.mbz_iPVN, RS.confSender, RS.confReceiver, RS.numberOfScheduleSlots, RS.numberOfPackets, RS.senderPort, RS.receiverPort, RS.senderAddress, RS.receiverAddress, RS.sid, RS.paddingLenght, RS.startTime, RS.timeout, RS.typeP_Descriptor);
          // The array takes its length from the request session's slot count, so arrayOfSSD must
          // hold at least that many entries.
          arrayOfdataSSD = new ScheduleSlotDescriptionsToBeSend [dataRS.numberOfScheduleSlots];
          for(int i=0; i < dataRS.numberOfScheduleSlots; i++)
               arrayOfdataSSD[i] = new ScheduleSlotDescriptionsToBeSend(arrayOfSSD[i].slotType, arrayOfSSD[i].slotParameter);
          this.numberOfPacketRecords = numberOfPacketRecords;
          izp1 = new IntegrityZeroPaddingToBeSend(12);   
     }

     /**
       * Constructor.
       */
     public OTSessionDataToBeSend() { 
          // Leaves dataRS and izp1 null, so sendCompleteOTSD needs an object built with the full
          // constructor.
          super();    
     }
     
     /**
       * Sends a complete OTSessionData packet.
       *
       */
     public boolean sendCompleteOTSD(Socket socket) {
          //
          // Check if socket connection is closed
          if(socket.isClosed()){ 
               System.err.println("Error: Socket connection is closed.");
               return false;
          }             
          // Reproduction of the RS 
          dataRS.sendCompleteRequestSession(arrayOfdataSSD, socket);
          // numberOfPacketRecords
          Int_To_Buffer(numberOfPacketRecords, 0);
          // Sends the 4 bytes just written at offset 0 of the inherited buffer.
          sendTCP(socket, 4);
          // Server=>Client(12)       IZP
          izp1.sendIZP(socket);
          // The results of the individual sends are not checked, so true only means the socket was
          // open when the method started.
          return true;
     }
}
