/*
 * Packs one test packet record into the inherited byte buffer at fixed offsets and writes it to a
 * TCP socket. It can also fill itself by copying every field from a received record, so a record
 * read in one place can be sent on. The sequence number and the two timestamp halves each take
 * four big-endian bytes, followed by four error-estimate bytes and the TTL byte.
 */
package alvalio;

import java.net.Socket;

/**
 *
 * Send class to specialize the sending of test packet records
 */

class OwampTestPacketRecordToBeSend extends OwampTestPacketRecord {

    public OwampTestPacketRecordToBeSend(int _sequenceNumber, Timestamp _sendTimestamp, 
	   ErrorEstimate _sendError, Timestamp _receiveTimestamp, ErrorEstimate _receiveError,
	   short _ttl)
    {
    	super(_sequenceNumber, _sendTimestamp, 
    			_sendError, _receiveTimestamp, _receiveError,
    			_ttl);
    }


    public OwampTestPacketRecordToBeSend() {
    }



    /**
     * The five 32-bit values fill offsets 0-19 with the most significant byte first, as
     * valToBuffer writes it, so the buffer must hold at least 25 bytes.
     */
    public void datagrams_To_Buffer() {

	Int_To_Buffer(sequenceNumber, 0);
	Int_To_Buffer(sendTimestamp.integerPartOfSeconds, 4);
	Int_To_Buffer(sendTimestamp.fractionalPartOfSeconds, 8);
	Int_To_Buffer(receiveTimestamp.integerPartOfSeconds, 12);
	Int_To_Buffer(receiveTimestamp.fractionalPartOfSeconds, 16);
	buffer[20] = sendError.s_z_scale;
	buffer[21] = sendError.multiplier;
	buffer[22] = receiveError.s_z_scale;
	buffer[23] = receiveError.multiplier;
	buffer[24] = ttl;
    }

    public boolean sendOTPR(Socket socket) {
	// sendTCP writes whatever the buffer holds, so the fields must be packed first; it returns
	// false on an IOException.
	datagrams_To_Buffer();
	return sendTCP(socket, PACKET_LENGTH);
    }
    
    /**
     * Updates the existing timestamp and error objects in place through their setters rather than
     * replacing them, so those objects must already exist.
     */
    public void owampTestPacketRecordToBeSend(OwampTestPacketRecordReceiver dataOTPR){
    	sequenceNumber = dataOTPR.sequenceNumber;
    	sendTimestamp.timestamp(dataOTPR.sendTimestamp.integerPartOfSeconds, 
    							dataOTPR.sendTimestamp.fractionalPartOfSeconds);
    	receiveTimestamp.timestamp(dataOTPR.receiveTimestamp.integerPartOfSeconds, 
				 					dataOTPR.receiveTimestamp.fractionalPartOfSeconds);
    	sendError.errorEstimate(dataOTPR.sendError.s_z_scale, dataOTPR.sendError.multiplier);
    	receiveError.errorEstimate(dataOTPR.receiveError.s_z_scale, dataOTPR.receiveError.multiplier);
    	ttl = dataOTPR.ttl;
    }
    
} // end class
