/*
 * Reads a 32-byte message from a socket and rejects it unless the padding check passes. Only then
 * does it decode accept from byte 0, reserved bytes from 1 to 15 and padding from 16 to 31.
 */
import java.net.Socket;

class Start_AckReceiver extends Start_Ack {

    public Start_AckReceiver() {
        super();
    }

    public void create_Datagram_Start_Ack(byte buffer[]) {
        // Creates a Start_Ack from a buffer of bytes
        this.accept = buffer[0];
        System.arraycopy(buffer, 1, this.mbz, 0, 15);
        System.arraycopy(buffer, 16, this.integrityZeroPadding, 0, 16);
    }

    public boolean receiveSA(Socket sock) {
        if (receivePacket(sock, this.buffer, 0, PACKET_LENGTH) != PACKET_LENGTH) {
            return false; //operation not completed
        }

        // The check runs before any field is set, so on failure the fields keep their previous
        // values.
        if (!this.testIntegrityZeroPadding(this.buffer, (short) 16, (short) 16)) {
            System.err.println("Error: IntegrityZeroPadding should be all zeros.");
            return false;
        }
        this.create_Datagram_Start_Ack(this.buffer);
        return true;
    }
}
