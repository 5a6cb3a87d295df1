/*
 * Sends a stop message on one connected socket, optionally followed by session records and a
 * 16-byte padding block. Each send re-encodes the header from the fields, so the same object can
 * be sent several times.
 */
import java.net.Socket;

class StopSessionsToBeSend extends StopSessions {

    public StopSessionsToBeSend(short acc, int ns) {
        super(acc, ns);
    }

    public void datagrams_To_Buffer() {
        // Buffers the Stop message
        this.buffer[0] = this.type;
        this.buffer[1] = this.accept;
        this.Byte_To_Buffer(this.mbz1, 2);
        this.Int_To_Buffer(this.numberOfSessions, 4);
        this.Byte_To_Buffer(this.mbz2, 8);
    }

    public void sendSS(Socket sock) {
        this.datagrams_To_Buffer();
        this.sendTCP(sock, PACKET_LENGTH);
    }

    // returns true if no problem has occur
    public boolean sendCompleteSS(SessionDescriptionRecordToBeSend sdr[], Socket sock) {
        // The socket must be connected and open; otherwise nothing is written and false is
        // returned.
        if (sock.isConnected() && !sock.isClosed()) {
            this.sendSS(sock);
            for (int i = 0; i < sdr.length; i++) {
                // Null slots in the array are skipped without error.
                if (sdr[i] != null) {
                    sdr[i].sendSDR(sock);
                }
            }
            IntegrityZeroPaddingToBeSend izp = new IntegrityZeroPaddingToBeSend(16);
            izp.sendIZP(sock);
        } else {
            System.err.println("Error: The socket connection is no longer available.");
            return false;
        }
        return true;
    }

    /**
     * This single-record variant keeps the same order of header, record, then padding; a null
     * record throws.
     */
    public boolean sendCompleteSS(SessionDescriptionRecordToBeSend sdr, Socket sock) {
        if (sock.isConnected() && !sock.isClosed()) {
            this.sendSS(sock);
            sdr.sendSDR(sock);
            IntegrityZeroPaddingToBeSend izp = new IntegrityZeroPaddingToBeSend(16);
            izp.sendIZP(sock);
            return true;
        } else {
            System.err.println("Error: The socket connection is no longer available.");
            return false;
        }
    }
}
