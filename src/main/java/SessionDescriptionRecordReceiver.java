/*
 * Reads one session record from a socket and decodes it into the inherited fields. receiveSDR
 * first reads the fixed 24-byte head and takes the range count from offset 20. It then reads the
 * padded range block in pieces and swaps in a buffer that holds head plus ranges.
 * create_Datagram_SessionDescriptionRecord can then decode everything from one array at fixed
 * offsets.
 */
import java.io.ByteArrayOutputStream;
import java.net.Socket;

class SessionDescriptionRecordReceiver extends SessionDescriptionRecord {

    public SessionDescriptionRecordReceiver() {
        super();
    }

    public void create_Datagram_SessionDescriptionRecord() {
        // Creates a SessionDescriptionRecord from the buffer of bytes

        System.arraycopy(this.buffer, 0, this.sid, 0, 16);
        // The head fields sit at fixed offsets: the next sequence number at 16 and the range count
        // at 20. Ranges start at 24.
        this.nextSeqno = getIntFromByteArray(this.buffer, 16);
        this.numberOfSkipRanges = getIntFromByteArray(this.buffer, 20);

        if (this.numberOfSkipRanges > 0) {
            this.skipRangeDescriptions = new int[this.numberOfSkipRanges][2];

            for (int i = 0; i < this.numberOfSkipRanges; i++) {
                // Pair i starts at 24 + i*8, so for i = 2 the first and last skipped numbers come
                // from offsets 40 and 44.
                this.skipRangeDescriptions[i][0] = getIntFromByteArray(this.buffer, 24 + i * 8);
                this.skipRangeDescriptions[i][1] = getIntFromByteArray(this.buffer, 28 + i * 8);
            }
        }
    }

    public boolean receiveSDR(Socket sock) {
        if (receivePacket(sock, this.buffer, 0, PACKET_LENGTH) != PACKET_LENGTH) {
            System.err.println("Error: Error receiving packets SessionDescriptionRecords in operation Stop Sessions.");
            return false; //operation not completed
        }
        int nskipped = getIntFromByteArray(this.buffer, 20);
        if (nskipped > 0) {
            // This is computed as a long so a huge count cannot overflow. For example, 5 ranges
            // round up to 6 pairs, which is 48 bytes. The cap keeps head plus block within an
            // int-sized array.
            long total = 8L * (nskipped % 2 == 0 ? (long) nskipped : (long) nskipped + 1);
            if (total > Integer.MAX_VALUE - 8 - PACKET_LENGTH) {
                System.err.println("Error: Error receiving packets SkipRangeDescriptions in operation Stop Sessions.");
                return false; //operation not completed
            }
            int remaining = (int) total;
            // the skip ranges are read in pieces, so memory grows only with the data that arrives
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            received.write(this.buffer, 0, PACKET_LENGTH);
            byte[] chunk = new byte[Math.min(remaining, 65536)];
            while (remaining > 0) {
                int len = Math.min(remaining, chunk.length);
                int aux = receivePacket(sock, chunk, 0, len);
                // Any read that returns fewer than len bytes aborts with false. At that point the
                // buffer field still holds only the head.
                if (aux != len) {
                    System.err.println("Error: Error receiving packets SkipRangeDescriptions in operation Stop Sessions.");
                    return false; //operation not completed
                }
                received.write(chunk, 0, len);
                remaining -= len;
            }
            // The buffer must be replaced before decoding, because the decoder reads the ranges
            // from this.buffer.
            this.buffer = received.toByteArray();
        }
        this.create_Datagram_SessionDescriptionRecord();
        return true;
    }
}
