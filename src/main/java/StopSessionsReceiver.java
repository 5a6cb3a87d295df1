/*
 * Receives the stop message and, when it reports acceptance, the session records and padding that
 * follow it on the same control socket. receiveSS must run first. It reads the 16-byte head under
 * a temporary timeout, checks the type byte, and decodes accept and the session count.
 * receiveCompleteSS then uses those to size its result and to decide whether to read records.
 */
import java.io.IOException;
import java.net.Socket;

class StopSessionsReceiver extends StopSessions {

    public StopSessionsReceiver(int ns) {
        super();
        // This count is replaced by the decoded value once receiveSS accepts a packet.
        this.numberOfSessions = ns;
    }

    public StopSessionsReceiver() {
        super();
    }

    public void create_Datagram_StopSessions() {
        // Creates a StopSessions from the buffer of bytes
        this.type = this.buffer[0];
        this.accept = this.buffer[1];
        System.arraycopy(this.buffer, 2, this.mbz1, 0, 2);
        this.numberOfSessions = getIntFromByteArray(this.buffer, 4);
        System.arraycopy(this.buffer, 8, this.mbz2, 0, 8);
    }

    public short receiveSS(Socket controlSocket, double time_out) {
        if (controlSocket.isClosed()) {
            System.err.println("Error: Error in operation receiveSS. The socket connections is closed or doesn't exits.\n");
            return -1;
        }
        try {
            int n;
            if (time_out < 0.0) {
                // Negative timeouts become 1.0 before being cast to an int timeout.
                time_out = 1.0;
            }
            // The previous timeout is saved and put back after the read, so later reads on the
            // control socket keep their own setting.
            int t = controlSocket.getSoTimeout();
            controlSocket.setSoTimeout((int) time_out);
            n = this.receivePacket(controlSocket, this.buffer, 0, PACKET_LENGTH);
            controlSocket.setSoTimeout(t);
            // The read's results 0, -1 and -2 pass straight to the caller. A return of 1 means a
            // stop header was decoded. Any other length, or a type byte other than 3, gives -1.
            switch (n) {
                case 0:
                    return 0;
                case -1:
                    return -1;
                case -2:
                    return -2;
            }
            if (n == PACKET_LENGTH) {
                if ((this.buffer[0] & 0xFF) == 3)
                {
                    this.create_Datagram_StopSessions();
                    return 1;
                } else {
                    System.err.println("Error: Packet received is not a StopSession packet.");
                    return -1;
                }
            } else {
                System.err.println("Error: Packet received is not a StopSession packet.");
                return -1;
            }
        } catch (IOException e) {
            System.err.println(e);
            return -1;
        }
    }

    public SessionDescriptionRecordReceiver[] receiveCompleteSS(Socket controlSocket) {
        if (controlSocket.isClosed()) {
            System.err.println("Error: Error in operation receiveCompleteSS. The socket connections is closed or doesn't exits.");
            return null;
        }
        // The array is sized from the decoded count, so with accept 0 and a count of zero only the
        // padding is read.
        SessionDescriptionRecordReceiver sdr[] = new SessionDescriptionRecordReceiver[this.numberOfSessions];
        switch (this.accept) {
            case 0: // Session accepted
                for (int i = 0; i < this.numberOfSessions; i++) {
                    sdr[i] = new SessionDescriptionRecordReceiver();
                    // Records are read in order, and the first failure returns null, discarding
                    // any records already read.
                    if (!sdr[i].receiveSDR(controlSocket)) {
                        return null; //operation not completed
                    }
                }

                // The trailing 16-byte padding must also arrive before the records are returned.
                IntegrityZeroPaddingReceiver izp = new IntegrityZeroPaddingReceiver(16);
                if (!izp.receiveIZP(controlSocket)) {
                    System.err.println("Error: Error receiving packet IntegrityZeroPadding in operation Stop-Sessions.");
                    return null; // operation not completed
                }
                return sdr;
            case 1: // Failure of some sort
                System.err.println("Error: Failure of some sort.");
                return null;
            default:
                System.err.println("Error: The accept value is not valid.");
                return null;
        }
    }
}
