/*
 * Writes the type byte at 0, the unused bytes from 1 and the padding from 16 into the buffer, then
 * sends its fixed 32 bytes over a socket.
 */
import java.net.Socket;

class StartingTestSessionsToBeSend extends StartingTestSessions {

    public StartingTestSessionsToBeSend() {
        super();
    }

    public void datagrams_To_Buffer() {
        // Buffers the StartingTestSessions
        this.buffer[0] = this.type;
        this.Byte_To_Buffer(this.unused, 1);
        this.Byte_To_Buffer(this.integrityZeroPadding, 16);
    }

    public void sendSTS(Socket sock) {
        this.datagrams_To_Buffer();
        this.sendTCP(sock, PACKET_LENGTH);
    }
}
