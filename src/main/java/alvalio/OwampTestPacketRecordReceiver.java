/*
 * Decodes a 25-octet test packet record from a socket into the inherited fields: receivePR reads
 * into the shared buffer, then create_Datagram_OwampTestPacketRecord unpacks it at fixed offsets.
 */
package alvalio;

import java.net.Socket;

/**
 *
 * Receiver class to specialize processing the arrivals of messages (received)
 */

class OwampTestPacketRecordReceiver extends OwampTestPacketRecord {

    public OwampTestPacketRecordReceiver()
    {
    }


    /**
     * Layout: sequence number at 0, send and receive timestamps as two ints each at 4 to 19, then
     * single bytes for both error estimates and TTL at 20 to 24; _buffer needs offset plus 25
     * bytes.
     */
    public void create_Datagram_OwampTestPacketRecord(byte[] _buffer, int offset)	{
	sequenceNumber = getIntFromByteArray(_buffer, 0 + offset);
	sendTimestamp.integerPartOfSeconds = getIntFromByteArray(_buffer, 4 + offset);
	sendTimestamp.fractionalPartOfSeconds = getIntFromByteArray(_buffer, 8 + offset);
	receiveTimestamp.integerPartOfSeconds = getIntFromByteArray(_buffer, 12 + offset);
	receiveTimestamp.fractionalPartOfSeconds = getIntFromByteArray(_buffer, 16 + offset);
	sendError.s_z_scale = _buffer[20 + offset];
	sendError.multiplier = _buffer[21 + offset];
	receiveError.s_z_scale = _buffer[22 + offset];
	receiveError.multiplier = _buffer[23 + offset];
	ttl = _buffer[24 + offset];
    }




    public boolean receivePR(Socket socket) {
	int readn = receivePacket(socket, buffer, 0, PACKET_LENGTH);
	// A short read returns false before decoding, so the fields keep their previous values.
	if (readn != PACKET_LENGTH) {
	    System.err.println("Error: Error receiving packet OwampTestPacketRecord.");
	    return false;
	}

	create_Datagram_OwampTestPacketRecord(buffer, 0);

	return true;
    }

} // end class
