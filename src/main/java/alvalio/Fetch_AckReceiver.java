package alvalio;

import java.net.Socket;

/** 
*  Given the format of the Fetch Acknowledges packet the following code is
*  needed to reconstruct datagrams contained in the buffer.
**/

class Fetch_AckReceiver extends Fetch_Ack {

    /** 
     * Constructor of the class Fetch_AckReceiver.
     */
    public Fetch_AckReceiver() {
    }

    /**
     * Create the datagrams present in the Fetch Acknowledges packet received.
     *
     * @param   _buffer   the buffer with datagrams to be processed.
     */
    public void create_Datagram_Fetch_Ack(byte [] _buffer) {

        // Assign the buffer position's to the corresponding field in the packet
        //   byte accept;
        //   byte finished;
        //   byte unused[2];
        //   int nextSeqno; 
        //   int numSkipRanges;
        //   int numRecords;
        //   byte integrity_zero_padding[16];
        accept = _buffer[0];
        finished = _buffer[1];
        System.arraycopy (_buffer, 2, mbz, 0, 2);
        nextSeqno = getIntFromByteArray(_buffer, 4);
        numSkipRanges = getIntFromByteArray(_buffer, 8);
        numRecords = getIntFromByteArray(_buffer, 12);
        System.arraycopy (_buffer, 16, integrityZeroPadding, 0, 16);
    }

    /**
     * Receives a Fetch Acknowledges send by the server over the given socket. 
     *
     * @param   socket   the socket to send the message of the result.
     * @return  returns true if  a Fetch Acknowledges messages was received 
     *          successfully or false otherwise.
     */
    public boolean receiveFA(Socket socket) {

        int readn;

        // Read the Fetch Acknowledges packet received.
        readn = receivePacket(socket, buffer, 0, PACKET_LENGTH);
        if (readn != PACKET_LENGTH) {

            // The Fetch Acknowledges message was received with out success.
            return false;
        }

        if (!testIntegrityZeroPadding (buffer, (short)(PACKET_LENGTH/2), 
                                       (short)16)) {
            System.err.println ("Error: IntegrityZeroPadding should be all zeros.");

            // The Fetch Acknowledges message was received with out success.
            return (false);
        }

        // Transform the buffer read into the Fetch Acknowledges packet.
        create_Datagram_Fetch_Ack (buffer);

        // The Fetch Acknowledges messages was received successful
        return (true);
    }
}
