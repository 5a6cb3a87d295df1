/**
 * Holds a compact test packet: a 14-byte fixed part for sequence number, timestamp and error
 * estimate, plus a padding tail. One constructor copies the given values and padding into new
 * objects. The other only sizes the buffer and a zeroed padding array of the given length, leaving
 * the other fields at their defaults.
 */
class StreamPackets_Unauthenticated extends Packets {

    final static int PACKET_LENGTH = 14;
    int sequenceNumber;
    Timestamp timeStamp = new Timestamp();
    ErrorEstimate errorEstimate = new ErrorEstimate();
    byte[] packetPadding;

    public StreamPackets_Unauthenticated(int sequenceNumber, Timestamp timestamp, ErrorEstimate errorEstimate, byte[] packetPadding) {
        this.buffer = new byte[PACKET_LENGTH + packetPadding.length];
        this.sequenceNumber = sequenceNumber;
        // The timestamp and estimate are copied by value, so the caller's objects stay independent
        // of this packet.
        this.timeStamp = new Timestamp(timestamp.integerPartOfSeconds, timestamp.fractionalPartOfSeconds);
        this.errorEstimate = new ErrorEstimate(errorEstimate.s_z_scale, errorEstimate.multiplier);
        this.packetPadding = new byte[packetPadding.length];
        System.arraycopy(packetPadding, 0, this.packetPadding, 0, packetPadding.length);
    }

    public StreamPackets_Unauthenticated(int paddingSize) {
        // With a paddingSize of 0 the buffer is just the 14 fixed bytes; a negative size throws.
        this.buffer = new byte[PACKET_LENGTH + paddingSize];
        this.packetPadding = new byte[paddingSize];
    }

    public void process_Datagram_StreamPackets_Unauthenticated() {
        //Outputs the information of the StreamPackets
        System.out.println(" sequenceNumber " + this.sequenceNumber);

        // The integer seconds print as unsigned through a long.
        System.out.println(" timeStamp.integerPartOfSeconds " + unsignedIntToLong(this.timeStamp.integerPartOfSeconds));
        System.out.println(" timeStamp.fractionalPartOfSeconds " + this.timeStamp.fractionalPartOfSeconds);

        System.out.println(" errorEstimate.s_z_scale " + this.errorEstimate.s_z_scale);
        System.out.println(" errorEstimate.multiplier " + this.errorEstimate.multiplier);

        for (int i = 0; i < packetPadding.length; i++) {
            System.out.println(" packetPadding " + i + " " + this.packetPadding[i]);
        }
    }
}
