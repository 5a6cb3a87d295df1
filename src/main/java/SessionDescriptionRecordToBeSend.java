/*
 * Serializes a session record into the buffer sized by the parent constructor and writes it to a
 * socket. sendSDR always encodes first and then sends the whole buffer, including the zero pair
 * added when the range count is odd.
 */
import java.net.Socket;

class SessionDescriptionRecordToBeSend extends SessionDescriptionRecord {

    public SessionDescriptionRecordToBeSend(byte[] sid, int nextS, int numSkips, int skips[][]) {
        super(sid, nextS, numSkips, skips);
    }

    public void datagrams_To_Buffer() {
        // Buffers the SessionDescriptionRecord
        this.Byte_To_Buffer(this.sid, 0);
        this.Int_To_Buffer(this.nextSeqno, 16);
        this.Int_To_Buffer(this.numberOfSkipRanges, 20);

        if (this.numberOfSkipRanges > 0) {
            int i = 0;

            for (i = 0; i < this.numberOfSkipRanges; i++) {
                this.Int_To_Buffer(this.skipRangeDescriptions[i][0], 24 + i * 8);
                this.Int_To_Buffer(this.skipRangeDescriptions[i][1], 28 + i * 8);
            }

            // Here i equals the count, so for 3 ranges the zero pair lands at offsets 48 and 52
            // and fills the 56-byte buffer.
            if (this.numberOfSkipRanges % 2 == 1) {
                this.Int_To_Buffer(0, 24 + i * 8);
                this.Int_To_Buffer(0, 28 + i * 8);
            }
        }
    }

    public void sendSDR(Socket sock) {
        this.datagrams_To_Buffer();
        this.sendTCP(sock, this.buffer.length);
    }
}
