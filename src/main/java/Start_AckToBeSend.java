/*
 * Encodes accept, the reserved bytes and the padding at offsets 0, 1 and 16, then sends exactly 32
 * bytes over a socket.
 */
import java.net.Socket;

class Start_AckToBeSend extends Start_Ack {

    public Start_AckToBeSend(byte ac) {
        super(ac);
    }

    public void datagrams_To_Buffer() {
        // Buffers the Start_Ack
        this.buffer[0] = this.accept;
        this.Byte_To_Buffer(this.mbz, 1);
        this.Byte_To_Buffer(this.integrityZeroPadding, 16);
    }

    public void sendSA(Socket sock) {
        this.datagrams_To_Buffer();
        this.sendTCP(sock, PACKET_LENGTH);
    }
}
