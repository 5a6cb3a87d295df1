/*
 * Builds an unauthenticated stream packet in the inherited buffer and sends it over UDP. sendSPU
 * fills the buffer with a fresh timestamp and then transmits it, while the last method refills the
 * fields in place.
 */
import java.net.DatagramSocket;
import java.net.InetAddress;

class StreamPackets_UnauthenticatedToBeSend extends StreamPackets_Unauthenticated {

    public StreamPackets_UnauthenticatedToBeSend(int sequenceNumber, Timestamp timeStamp, ErrorEstimate errorEstimate, byte[] packetPadding) {
        super(sequenceNumber, timeStamp, errorEstimate, packetPadding);
    }

    /**
     * Layout: sequence number at 0, timestamp seconds at 4, fraction at 8, error-estimate scale
     * and multiplier at 12 and 13, padding from 14.
     */
    public void datagrams_To_Buffer(HiResTimer hr) {
        Int_To_Buffer(sequenceNumber, 0);
        buffer[12] = errorEstimate.s_z_scale;
        buffer[13] = errorEstimate.multiplier;
        Byte_To_Buffer(packetPadding, 14);
        // format 2: microseconds since 1970
        timeStamp.timestamp(hr.microTime(), (short) 2);
        Int_To_Buffer(timeStamp.integerPartOfSeconds, 4);
        Int_To_Buffer(timeStamp.fractionalPartOfSeconds, 8);
    }

    public void sendSPU(InetAddress ia, DatagramSocket ds, int port, HiResTimer hr) {
        datagrams_To_Buffer(hr);
        sendUDP(ia, ds, port);
    }

    public void streamPackets_UnauthenticatedToBeSend(int sequenceNumber, Timestamp timeStamp, ErrorEstimate errorEstimate, byte[] packetPadding) {
        this.sequenceNumber = sequenceNumber;
        this.timeStamp.timestamp(timeStamp.integerPartOfSeconds, timeStamp.fractionalPartOfSeconds);
        this.errorEstimate.errorEstimate(errorEstimate.s_z_scale, errorEstimate.multiplier);
        // Copies exactly this.packetPadding.length bytes, so the given array must be at least that
        // long.
        System.arraycopy(packetPadding, 0, this.packetPadding, 0, this.packetPadding.length);
    }

}
