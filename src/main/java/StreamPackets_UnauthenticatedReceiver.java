/**
 * Decodes an unauthenticated test packet that is already in the buffer. The layout is: sequence
 * number at 0, timestamp parts at 4 and 8, error-estimate bytes at 12 and 13, then bytes from 14
 * onward filling packetPadding.
 */
class StreamPackets_UnauthenticatedReceiver extends StreamPackets_Unauthenticated {

    public StreamPackets_UnauthenticatedReceiver(int paddingSize) {
        super(paddingSize);
    }

    public void create_Datagram_StreamPackets_Unauthenticated() {
        sequenceNumber = getIntFromByteArray(buffer, 0);
        timeStamp.integerPartOfSeconds = getIntFromByteArray(buffer, 4);
        timeStamp.fractionalPartOfSeconds = getIntFromByteArray(buffer, 8);
        errorEstimate.s_z_scale = buffer[12];
        errorEstimate.multiplier = buffer[13];
        System.arraycopy(buffer, 14, packetPadding, 0, packetPadding.length);
    }

}
