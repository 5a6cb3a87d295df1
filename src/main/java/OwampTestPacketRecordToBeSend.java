/*
 * Serializes a test packet record into the inherited byte buffer and writes it over TCP.
 * datagrams_To_Buffer writes each field big-endian at a fixed offset: sequence number at 0, send
 * timestamp at 4–11, receive timestamp at 12–19, the two error-estimate byte pairs at 20–23 and
 * TTL at 24. For that, the inherited buffer must hold at least 25 bytes. sendOTPR fills the buffer
 * and then sends PACKET_LENGTH bytes. owampTestPacketRecordToBeSend copies a received record field
 * by field into this record's existing timestamp and error objects.
 */
import java.net.Socket;

class OwampTestPacketRecordToBeSend extends OwampTestPacketRecord {
	

     public OwampTestPacketRecordToBeSend (int sequenceNumber, Timestamp sendTimestamp, ErrorEstimate sendError, 
                                           Timestamp receiveTimestamp, ErrorEstimate receiveError, short ttl) {
     super(sequenceNumber, sendTimestamp, sendError, receiveTimestamp, receiveError, ttl);
     }

     public OwampTestPacketRecordToBeSend () {
     }

     public void datagrams_To_Buffer (){

	// SequenceNumber
	Int_To_Buffer (sequenceNumber, 0);

	// sendTimestamp.integerPartOfSeconds;
	Int_To_Buffer (sendTimestamp.integerPartOfSeconds, 4);

	// sendTimestamp.fractionalPartOfSeconds;
	Int_To_Buffer (sendTimestamp.fractionalPartOfSeconds, 8);

	// receiveTimestamp.integerPartOfSeconds;
	Int_To_Buffer (receiveTimestamp.integerPartOfSeconds, 12);

	// receiveTimestamp.fractionalPartOfSeconds;
	Int_To_Buffer (receiveTimestamp.fractionalPartOfSeconds, 16);

	// sendError.s_z_scale;
        buffer [20] = sendError.s_z_scale;

	// sendError.multiplier;
        buffer [21] = sendError.multiplier;

	// receiveError.s_z_scale;
        buffer [22] = receiveError.s_z_scale;

	// receiveError.multiplier;
        buffer [23] = receiveError.multiplier;

	// TTL;
        buffer [24] = ttl;
     }//end datagrams_To_Buffer


    /**
     * The buffer is refilled on each call, so the bytes sent always match the current fields. The
     * result is sendTCP's, which is false when the write throws an IOException.
     */
    public boolean sendOTPR (Socket socketTCP) {
        datagrams_To_Buffer();
        return sendTCP(socketTCP, OwampTestPacketRecord.PACKET_LENGTH);
    }//end sendOTPR


     public void owampTestPacketRecordToBeSend (OwampTestPacketRecordReceiver otpr) {
        // we create OwampTestPacketRecordToBeSend from OwampTestPacketRecordReceiver (by the fields)

        sequenceNumber = otpr.sequenceNumber;
        // The two timestamp parts are copied into this record's own Timestamp objects rather than
        // sharing otpr's objects. This means later changes to otpr's timestamps do not reach this
        // record.
        sendTimestamp.timestamp (otpr.sendTimestamp.integerPartOfSeconds, otpr.sendTimestamp.fractionalPartOfSeconds);
        receiveTimestamp.timestamp (otpr.receiveTimestamp.integerPartOfSeconds, otpr.receiveTimestamp.fractionalPartOfSeconds);
        sendError.errorEstimate (otpr.sendError.s_z_scale, otpr.sendError.multiplier);
        receiveError.errorEstimate (otpr.receiveError.s_z_scale, otpr.receiveError.multiplier);
        ttl = otpr.ttl;
     }//end owampTestPacketRecordToBeSend

}//end OwampTestPacketRecordToBeSend
