/*
 * Reads one fixed-length test packet record from a TCP socket and decodes it into the inherited
 * fields. receivePR asks receivePacket to fill the shared buffer with PACKET_LENGTH bytes and
 * calls the decoder only when exactly that many are reported. The decoder walks the bytes in wire
 * order with a running offset. After a short read the fields keep whatever they held before.
 */
import java.net.Socket;

class OwampTestPacketRecordReceiver extends OwampTestPacketRecord {
	

     public OwampTestPacketRecordReceiver () {
     }


     /**
      * Wire order from offset: sequence number at +0, send timestamp seconds and fraction at +4
      * and +8, receive timestamp at +12 and +16, then single bytes for the two error estimates at
      * +20..+23 and the TTL at +24. The array must hold at least offset + 25 bytes.
      */
     public void create_Datagram_OwampTestPacketRecord (byte[] _body, int offset) {

        int pos0 = 0 + offset;

        // SequenceNumber;
	sequenceNumber = getIntFromByteArray (_body, pos0);
        pos0 = pos0 + 4;

	// sendTimestamp.integerPartOfSeconds;
        sendTimestamp.integerPartOfSeconds = getIntFromByteArray (_body, pos0);
        pos0 = pos0 + 4;

	// sendTimestamp.fractionalPartOfSeconds;
        sendTimestamp.fractionalPartOfSeconds = getIntFromByteArray (_body, pos0);
        pos0 = pos0 + 4;

	// receiveTimestamp.integerPartOfSeconds;
        receiveTimestamp.integerPartOfSeconds = getIntFromByteArray (_body, pos0);
        pos0 = pos0 + 4;

	// receiveTimestamp.fractionalPartOfSeconds;
        receiveTimestamp.fractionalPartOfSeconds = getIntFromByteArray (_body, pos0);
        pos0 = pos0 + 4;

	// sendError.s_z_scale;
        sendError.s_z_scale = _body [pos0];
        pos0 = pos0 + 1;

	// sendError.multiplier;
        sendError.multiplier = _body [pos0];
        pos0 = pos0 + 1;

	// receiveError.s_z_scale;
        receiveError.s_z_scale = _body [pos0];
        pos0 = pos0 + 1;

	// receiveError.multiplier;
        receiveError.multiplier = _body [pos0];
        pos0 = pos0 + 1;

	// TTL;
        ttl = _body [pos0];
     }//end create_Datagram_OwampTestPacketRecord


     /**
      * Returns false and logs to stderr unless receivePacket reports exactly 25 bytes.
      */
     public boolean receivePR (Socket socketTCP) {

          if (receivePacket (socketTCP, buffer, 0, OwampTestPacketRecord.PACKET_LENGTH) != OwampTestPacketRecord.PACKET_LENGTH) {
              System.err.println("Error: Error receiving packet OwampTestPacketRecord.");
              return false;
          }

          // Decoding starts at 0 because the buffer holds only this one record.
          create_Datagram_OwampTestPacketRecord (buffer, 0);

          return true;
     }//end receivePR

}//end OwampTestPacketRecordReceiver
