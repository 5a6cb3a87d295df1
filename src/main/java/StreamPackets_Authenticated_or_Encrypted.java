/**
 * Holds the fields of a test packet with a 32-byte fixed part and a variable padding tail. The
 * fixed part is a sequence number, 12 zero bytes, a timestamp, a two-byte error estimate and 6
 * zero bytes. The full constructor copies its inputs and sizes the buffer for both parts. The
 * empty one allocates only the 32 fixed bytes, and its receiver decodes from a buffer passed in.
 */
class StreamPackets_Authenticated_or_Encrypted extends Packets {

    final static int PACKET_LENGTH = 32;
    int sequenceNumber;
    Timestamp timeStamp = new Timestamp();
    ErrorEstimate errorEstimate = new ErrorEstimate();
    byte[] integrityZeroPadding1 = new byte[12];
    byte[] integrityZeroPadding2 = new byte[6];
    byte[] packetPadding;

    public StreamPackets_Authenticated_or_Encrypted(int sequenceNumber, Timestamp timestamp, ErrorEstimate errorEstimate, byte[] packetPadding) {
        // The buffer is 32 bytes plus the padding, so 100 padding bytes give 132; a null padding
        // array throws here.
        this.buffer = new byte[PACKET_LENGTH + packetPadding.length];
        this.sequenceNumber = sequenceNumber; // PacketSequenceNumber
        // The timestamp and estimate are rebuilt from their values, so later changes to the
        // caller's objects do not reach this packet.
        this.timeStamp = new Timestamp(timestamp.integerPartOfSeconds, timestamp.fractionalPartOfSeconds); // Timestamp
        this.errorEstimate = new ErrorEstimate(errorEstimate.s_z_scale, errorEstimate.multiplier); // ErrorEstimate
        this.packetPadding = new byte[packetPadding.length]; // PacketPadding
        System.arraycopy(packetPadding, 0, this.packetPadding, 0, packetPadding.length); // PacketPadding
        for (int i = 0; i < integrityZeroPadding1.length; i++) // IntegrityZeroPadding1
        {
            this.integrityZeroPadding1[i] = 0;
        }
        for (int i = 0; i < integrityZeroPadding2.length; i++) // IntegrityZeroPadding2
        {
            this.integrityZeroPadding2[i] = 0;
        }

    }

    /**
     * packetPadding stays null here until a decoder sets it, and the printing method needs it set.
     */
    public StreamPackets_Authenticated_or_Encrypted() { // Receiver
        this.buffer = new byte[PACKET_LENGTH];
    }

    public void process_Datagram_StreamPackets_Authenticated_or_Encrypted() {
        //Outputs the information of the StreamPackets
        System.out.println(" sequenceNumber " + this.sequenceNumber);
        for (int i = 0; i < integrityZeroPadding1.length; i++) {
            System.out.println(" integrityZeroPadding1 " + i + " " + this.integrityZeroPadding1[i]);
        }

        // The integer seconds are widened to an unsigned long, so values above Integer.MAX_VALUE
        // print as positive.
        System.out.println(" timeStamp.integerPartOfSeconds " + unsignedIntToLong(this.timeStamp.integerPartOfSeconds));
        System.out.println(" timeStamp.fractionalPartOfSeconds " + this.timeStamp.fractionalPartOfSeconds);

        System.out.println(" errorEstimate.s_z_scale " + this.errorEstimate.s_z_scale);
        System.out.println(" errorEstimate.multiplier " + this.errorEstimate.multiplier);
        for (int i = 0; i < integrityZeroPadding2.length; i++) {
            System.out.println(" integrityZeroPadding2 " + i + " " + this.integrityZeroPadding2[i]);
        }

        for (int i = 0; i < packetPadding.length; i++) {
            System.out.println(" packetPadding " + i + " " + this.packetPadding[i]);
        }
    }
}
