/*
 * Parses a Request-Session message received over TCP into the inherited fields and can forward a
 * complete request. receiveRS reads PACKET_LENGTH bytes into the buffer, checks that the type byte
 * is 1 and that the 16 bytes at offset 96 are zero, then decodes. receiveCompleteRequestSession
 * decodes a buffer that is already filled, then reads the announced slot descriptions and the
 * trailing padding from the same socket. sendTheCompleteRSreceived writes the message, its slot
 * descriptions and a new padding block, in that order.
 */
import java.net.Socket;

class RequestSessionReceiver extends RequestSession {

     // Largest number of schedule slots or of packets taken from a Request-Session, since arrays are sized by them
     // (2^24: over a day of 100 packets a second).
     static final int MAX_SLOTS_OR_PACKETS = 1 << 24;

     public RequestSessionReceiver (short mbzIPVN, short confSender, short confReceiver, 
                                    int numberOfScheduleSlots, int numberOfPackets,
                                    int senderPort, int receiverPort, 
                                    byte[] senderAddress, byte[] receiverAddress, 
                                    byte[] sid, int paddingLenght, Timestamp startTime, Timestamp timeout, byte[] typeP_Descriptor) {
     super(mbzIPVN, confSender, confReceiver, numberOfScheduleSlots, numberOfPackets, senderPort, receiverPort, 
           senderAddress, receiverAddress, sid, paddingLenght, startTime, timeout, typeP_Descriptor);
     }

     public RequestSessionReceiver () {
     }



     /**
      * pos0 walks the fixed layout: type 0, mbz 1, confSender 2, confReceiver 3, slot count 4,
      * packet count 8, ports 12 and 14, addresses 16 and 32, SID 48, padding length 64, start time
      * 68, timeout 76, type-P 84, mbz 88 and zero padding 96. _body therefore needs at least 112
      * bytes, and the destination arrays must already exist.
      */
     public void create_Datagram_RequestSession (byte[] _body) {

	int pos0 = 0;

	type = _body [pos0];
        pos0 = pos0 + 1;


	mbz_iPVN = _body [pos0];
	pos0 = pos0 + 1;

	confSender = _body [pos0];
	pos0 = pos0 + 1;

	confReceiver = _body [pos0];
	pos0 = pos0 + 1;


	// This is read as a signed int, so a count of 2^31 or more arrives negative;
	// receiveCompleteRequestSession rejects it.
	numberOfScheduleSlots = getIntFromByteArray (_body, pos0);
	pos0 = pos0 + 4;
        

	numberOfPackets = getIntFromByteArray (_body, pos0);
	pos0 = pos0 + 4;


	senderPort = unsignedShortToInt (getShortFromByteArray (_body, pos0));
	pos0 = pos0 + 2;

	receiverPort = unsignedShortToInt (getShortFromByteArray (_body, pos0));
	pos0 = pos0 + 2;


	System.arraycopy(_body, pos0, senderAddress, 0, 16);
	pos0 = pos0 + 16;


	System.arraycopy(_body, pos0, receiverAddress, 0, 16);
	pos0 = pos0 + 16;


	System.arraycopy(_body, pos0, sid, 0, 16);
	pos0 = pos0 + 16;


	paddingLenght = getIntFromByteArray (_body, pos0);
	pos0 = pos0 + 4;


	startTime.integerPartOfSeconds = getIntFromByteArray (_body, pos0);
	pos0 = pos0 + 4;

        startTime.fractionalPartOfSeconds = getIntFromByteArray (_body, pos0);
	pos0 = pos0 + 4;


	timeout.integerPartOfSeconds = getIntFromByteArray (_body, pos0);
	pos0 = pos0 + 4;

        timeout.fractionalPartOfSeconds = getIntFromByteArray (_body, pos0);
	pos0 = pos0 + 4;


	System.arraycopy(_body, pos0, typeP_Descriptor, 0, 4);
	pos0 = pos0 + 4;


	System.arraycopy(_body, pos0, mBZ2, 0, 8);
	pos0 = pos0 + 8;


	System.arraycopy(_body, pos0, integrityZeroPadding, 0, 16);

     }//end create_Datagram_RequestSession
    
     public boolean receiveRS (Socket socketTCP) {

          // A short read fails before any field is decoded, so the earlier field values stay in
          // place.
          if (receivePacket (socketTCP, buffer, 0, RequestSession.PACKET_LENGTH) != RequestSession.PACKET_LENGTH) {
              System.err.println("Error: Error receiving the packet RS.");
              return false;
          }

          // Masking with 0xFF compares the type as unsigned, so a byte of 0xFF is read as 255 and
          // not as -1.
          if ((buffer [0]  & 0xFF) != 1) {
              System.err.println("Error: The packet received is not a Request-Session packet.");
              return false;
          }

          // The padding check runs before decoding, so a rejected message leaves the fields
          // unchanged.
          if (! testIntegrityZeroPadding (buffer, (short) 96, (short) 16)) {
                 System.err.println("Error: IntegrityZeroPadding should be all zeros.");
                 return false;
          }

          create_Datagram_RequestSession (buffer);

          return true;
     }//end receiveRS



     public boolean receiveCompleteRequestSession (ScheduleSlotDescriptionsReceiver[] ssd, Socket socketTCP) {

            // This method does no read for the message itself: the buffer must already hold its
            // 112 bytes before the call.
            if (! testIntegrityZeroPadding (buffer, (short) 96, (short) 16)) {
                  System.err.println("Error: Error receiving packet RequestSession (Integrity Zero Padding should be all zero).");
                  return false;
            }

            create_Datagram_RequestSession (buffer);

            // The count is checked before any slot is read. It rejects a negative count and any
            // count larger than the caller's array; a null array is also rejected.
            if (numberOfScheduleSlots < 0 || ssd == null || numberOfScheduleSlots > ssd.length) {
                  System.err.println("Error: Invalid number of ScheduleSlotDescriptions in operation Request Session.");
                  return false;
            }

            for (int i = 0; i<numberOfScheduleSlots; i++) {
                   // Each slot gets a new receiver object. On the first failure the method returns
                   // at once, leaving the later entries of ssd unchanged and the stream in the
                   // middle of a message.
                   ssd [i] = new ScheduleSlotDescriptionsReceiver ();
                   if (! ssd [i].receiveSSD (socketTCP)) {
                         System.err.println("Error: Error receiving packets ScheduleSlotDescriptions in operation Request Session.");
                         return false;
                   }//end if
            }//end 'for'

            // The padding block is read only after the last slot description.
            IntegrityZeroPaddingReceiver izp = new IntegrityZeroPaddingReceiver ();
            if (! izp.receiveIZP (socketTCP)) {
            	       System.err.println("Error: Error receiving packet IntegrityZeroPadding in operation Request session.");
                       return false;
            }

            return true;
     }//end receiveCompleteRequestSession



     /**
      * The loop uses the numberOfScheduleSlots decoded earlier, so ssd must hold at least that
      * many entries. sendTCP results are ignored, so a failed write does not stop the later
      * writes.
      */
     public void sendTheCompleteRSreceived (ScheduleSlotDescriptions[] ssd, Socket socketTCP) {

        datagrams_To_Buffer ();

        sendTCP (socketTCP, RequestSession.PACKET_LENGTH);
        
		for (int i = 0; i<numberOfScheduleSlots; i++) {
                        ssd[i].datagrams_To_Buffer();
                        ssd [i].sendTCP (socketTCP, ScheduleSlotDescriptions.PACKET_LENGTH);
		}//end 'for'

		IntegrityZeroPaddingToBeSend izp = new IntegrityZeroPaddingToBeSend ();
		izp.sendIZP (socketTCP);
    }//end sendTheCompleteRSreceived

}//end RequestSessionReceiver
