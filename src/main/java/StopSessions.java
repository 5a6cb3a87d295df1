/*
 * Models the 16-byte stop message: type 3, an accept byte, two reserved bytes, a session count at
 * offset 4 and eight reserved bytes. Besides holding fields for its sender and receiver
 * subclasses, it offers a static helper that sends this message to peers and closes their sockets.
 */
import java.net.Socket;

class StopSessions extends Packets {

    // length of the packet for this message 
    final static int PACKET_LENGTH = 16;
    byte type, accept;
    byte[] mbz1 = new byte[2];
    int numberOfSessions;
    byte[] mbz2 = new byte[8];

    public StopSessions(short acc, int ns) {
        this.buffer = new byte[PACKET_LENGTH];
        this.type = 3;
        // acc is narrowed to a byte, so only its low 8 bits are kept.
        this.accept = (byte) acc;
        for (int i = 0; i < mbz1.length; i++) {
            this.mbz1[i] = 0;
        }

        this.numberOfSessions = ns;

        for (int i = 0; i < mbz2.length; i++) {
            this.mbz2[i] = 0;
        }
    }

    public StopSessions() {
        this.buffer = new byte[PACKET_LENGTH];
    }

    public void process_Datagram_StopSessions() {
        //Outputs the information of the StopSessions
        System.out.println(" type " + this.type);
        System.out.println(" accept " + this.accept);
        for (int i = 0; i < mbz1.length; i++) {
            System.out.println(" mbz1 " + i + " " + this.mbz1[i]);
        }

        System.out.println(" numberOfSessions " + this.numberOfSessions);

        for (int i = 0; i < mbz2.length; i++) {
            System.out.println(" mbz2 " + i + " " + this.mbz2[i]);
        }
    }

    public static void stopAllSessions(Socket controlSocket, Socket sockets_send[], int nsockets_send, boolean includeController) {
        // One packet with accept 1 and a count of 0 is reused for every socket, and sendSS
        // re-encodes it on each send.
        StopSessionsToBeSend stop_packet = new StopSessionsToBeSend((short) 1, 0);
        if (includeController && stop_packet.isSocketConnected(controlSocket)) {
            stop_packet.sendSS(controlSocket);
        }
        // The control socket is closed whether or not the message was sent to it. Each of the
        // first nsockets_send entries must be non-null, and closed ones are skipped.
        closeSocket(controlSocket);
        for (int i = 0; i < nsockets_send; i++) {
            if (!sockets_send[i].isClosed()) {
                stop_packet.sendSS(sockets_send[i]);
                closeSocket(sockets_send[i]);
            }
        }
    }
}
