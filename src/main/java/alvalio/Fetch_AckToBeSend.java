package alvalio;

import java.net.Socket;

/**
*  The following code is needed to construct and send Fetch Acknowledges
*  packet ...
**/

class Fetch_AckToBeSend extends Fetch_Ack {

    /**
     * Constructor of the class Fetch_AckToBeSend. Allocates the memory for the
     * fields of the packet to be sent.
     *
     * @param   accept            contains the response to the RequestSession
     *                            message (Client->server)
     * @param   finished          reply random request with end-of-session
     *                            packet (Server->client).
     * @param   nextSeqno         the next sequence sequence number to be
     *                            transmitted from the server.
     * @param   numSkipRanges     the number of sequence number ranges to test
     *                            (start and end sequence numbers) in the
     *                            Send Schedule.
     * @param   numRecords        the total number of session packets that are
     *                            to be returned from the server.
     */
    public Fetch_AckToBeSend(byte accept, byte finished, int nextSeqno, 
                             int numSkipRanges, int numRecords) {
        super(accept, finished, nextSeqno, numSkipRanges, numRecords);
    }

    /**
     * Constructor of the class Fetch_AckToBeSend. Allocates the memory for the 
     * fields of the packet to be sent.
     * 
     * @param   accept            contains the response to the RequestSession
     *                            message (Client->server)
     */
    public Fetch_AckToBeSend(byte accept) {

        super (accept, (byte)0, 0, 0, 0);
    }

    /**
     * Transform the datagrams present that will be part of the Fetch 
     * Acknowledges packet to be send.
     */
    public void datagrams_To_Buffer() {

        // Assign to some position of the buffer the corresponding information
        // for each field of the packet
        //   byte accept;
        //   byte finished;
        //   byte unused[2];
        //   int nextSeqno;
        //   int numSkipRanges;
        //   int numRecords;
        //   byte integrity_zero_padding[16];
        buffer[0] = accept;
        buffer[1] = finished;
        Byte_To_Buffer(mbz, 2);
        Int_To_Buffer(nextSeqno, 4);
        Int_To_Buffer(numSkipRanges, 8);
        Int_To_Buffer(numRecords, 12);
        Byte_To_Buffer(integrityZeroPadding, 16);
    }

    /**
     * Send a Fetch Acknowledges over the given socket. 
     *
     * @param   socket   the socket to send the message of the result.
     */
    public void sendFA(Socket socket) {

        // Transform the datagrams to send into the buffer's Fetch 
        // Acknowledges packet
        datagrams_To_Buffer();

        // Send the Fetch Acknowledges packet from the buffer
        sendTCP(socket, PACKET_LENGTH);
    }
}
