/**
 * Encodes all fields into the buffer sized by the parent constructor. The fixed fields go at
 * offsets 0, 4, 16, 20, 24, 25 and 26, and the padding runs from offset 32 to the end. This only
 * fills the buffer; sending happens elsewhere.
 */
class StreamPackets_Authenticated_or_EncryptedToBeSend extends StreamPackets_Authenticated_or_Encrypted {

    public StreamPackets_Authenticated_or_EncryptedToBeSend(int sequenceNumber, Timestamp timestamp, ErrorEstimate errorEstimate, byte[] packetPadding) {
        super(sequenceNumber, timestamp, errorEstimate, packetPadding);
    }

    public void datagrams_To_Buffer() {
        //Buffers the StreamPackets
        this.Int_To_Buffer(this.sequenceNumber, 0); // PacketSequenceNumber
        this.Byte_To_Buffer(this.integrityZeroPadding1, 4); // IntegrityZeroPadding1
        this.Int_To_Buffer(this.timeStamp.integerPartOfSeconds, 16); // Timestamp
        this.Int_To_Buffer(this.timeStamp.fractionalPartOfSeconds, 20); // Timestamp
        // The two error-estimate bytes are stored exactly as held, with no conversion.
        this.buffer[24] = this.errorEstimate.s_z_scale; // ErrorEstimate
        this.buffer[25] = this.errorEstimate.multiplier; // ErrorEstimate
        this.Byte_To_Buffer(this.integrityZeroPadding2, 26); // IntegrityZeroPadding2
        this.Byte_To_Buffer(this.packetPadding, 32); // PacketPadding
    }
}
