/*
 * Builds a Request-Session from given values or from another session and writes it over TCP. It
 * can also follow the message with its schedule slot descriptions and a padding block. Each send
 * refills the inherited buffer from the fields first, and write failures are not passed back to
 * the caller.
 */
import java.net.Socket;

class RequestSessionToBeSend extends RequestSession {

	     public RequestSessionToBeSend (short mbzIPVN, short confSender, short confReceiver, 
                               int numberOfScheduleSlots, int numberOfPackets,
                               int senderPort, int receiverPort, 
                               byte[] senderAddress, byte[] receiverAddress, 
                               byte[] sid, int paddingLenght, Timestamp startTime, Timestamp timeout, byte[] typeP_Descriptor) {
             super(mbzIPVN, confSender, confReceiver, numberOfScheduleSlots, numberOfPackets, senderPort, receiverPort, 
           		  senderAddress, receiverAddress, sid, paddingLenght, startTime, timeout, typeP_Descriptor);
             }

	     /**
	      * Only startTime is passed as a new Timestamp with the same two parts. timeout and the
	      * byte arrays are passed through as rs's own references.
	      */
	     public RequestSessionToBeSend (RequestSession rs) {
	     super(rs.mbz_iPVN, rs.confSender, rs.confReceiver, rs.numberOfScheduleSlots, rs.numberOfPackets, 
		   rs.senderPort, rs.receiverPort, rs.senderAddress, rs.receiverAddress, 
		   rs.sid, rs.paddingLenght, new Timestamp(rs.startTime.integerPartOfSeconds, rs.startTime.fractionalPartOfSeconds), rs.timeout, rs.typeP_Descriptor);
	     }

	     /**
	      * Only the slot count is set here; it bounds the loop in sendCompleteRequestSession.
	      */
	     public RequestSessionToBeSend (int numberOfScheduleSlots) {
             this.numberOfScheduleSlots = numberOfScheduleSlots;
             }

	     public RequestSessionToBeSend () {
             }



    public void sendRequestSession (Socket socketTCP) {

    datagrams_To_Buffer ();

    sendTCP (socketTCP, RequestSession.PACKET_LENGTH);

    }


     public void sendCompleteRequestSession (ScheduleSlotDescriptionsToBeSend[] ssd, Socket socketTCP) {

        datagrams_To_Buffer ();

        sendTCP (socketTCP, RequestSession.PACKET_LENGTH);


		// ssd must hold at least numberOfScheduleSlots entries. Each entry serializes and sends
		// itself, right after the main message.
		for (int i = 0; i<numberOfScheduleSlots; i++) {
                        ssd[i].sendSSD(socketTCP);
		}//end 'for'


		IntegrityZeroPaddingToBeSend izp = new IntegrityZeroPaddingToBeSend ();

		izp.sendIZP (socketTCP);

    }//end sendCompleteRequestSession




}//end class RequestSessionToBeSend
