/**
 * Decodes a received test packet from a caller-supplied buffer of n bytes. The first 32 bytes
 * follow the fixed layout, and every byte after them is taken as padding.
 */
class StreamPackets_Authenticated_or_EncryptedReceiver extends StreamPackets_Authenticated_or_Encrypted {

    public StreamPackets_Authenticated_or_EncryptedReceiver() {
        super();
    }

    public void create_Datagram_StreamPackets_Authenticated_or_Encrypted(byte buffer[], int n) {
        // Creates an StreamPackets_Authenticated_or_Encrypted from a buffer of bytes
        this.sequenceNumber = getIntFromByteArray(buffer, 0); // PacketSequenceNumber
        System.arraycopy(buffer, 4, this.integrityZeroPadding1, 0, 12); // IntegrityZeroPadding1
        this.timeStamp.integerPartOfSeconds = getIntFromByteArray(buffer, 16); // Timestamp
        this.timeStamp.fractionalPartOfSeconds = getIntFromByteArray(buffer, 20); // Timestamp
        this.errorEstimate.s_z_scale = buffer[24]; // ErrorEstimate
        this.errorEstimate.multiplier = buffer[25]; // ErrorEstimate
        System.arraycopy(buffer, 26, this.integrityZeroPadding2, 0, 6); // IntegrityZeroPadding2
        // n is the received length and must be at least 32; for n = 40, bytes 32 to 39 become the
        // padding.
        this.packetPadding = new byte[n - PACKET_LENGTH]; // PacketPadding
        System.arraycopy(buffer, PACKET_LENGTH, this.packetPadding, 0, n - PACKET_LENGTH); // PacketPadding
    }
}
