package alvalio;

/**
* @pdl   datagram accept, finished, unused[2],
*        next_seqno,
*        num_skip_ranges,
*        num_records,
*        integrity_zero_padding[16]
*
**/

class Fetch_Ack extends Packets {

    /**
     * Packet length.
     */
    static final int PACKET_LENGTH = 32;

    // Datagrams of the Fetch Acknowledges packet received.
    byte accept;
    byte finished;
    int nextSeqno;
    int numSkipRanges;
    int numRecords;

    /**
     * Constructor of the class Fetch_Ack. Allocates the memory for the fields 
     * of the packet to be received.
     */
    public Fetch_Ack() {

        // Create a new array of bytes with the length of the packet.
        buffer = new byte[PACKET_LENGTH];
    }

    /**
     * Constructor of the class Fetch_Ack. Allocates the memory for the fields 
     * of the packet to be sent.
     *
     * @param   accept            contains the response to the RequestSession
     *                            message (Client->server).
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
    public Fetch_Ack(byte accept, byte finished, int nextSeqno, 
                     int numSkipRanges, int numRecords) {
    
        // Create a new array of bytes with the length of the packet.
        buffer = new byte[PACKET_LENGTH];
    
        // Assign to each datagram the corresponding information:
        //   byte accept;
        //   byte finished;
        //   byte unused[2];
        //   int nextSeqno;
        //   int numSkipRanges;
        //   int numRecords;
        //   byte integrity_zero_padding[16];
        
        this.accept = accept;
        this.finished = finished;
        for (int c = 0; c < mbz.length; c++) {
            mbz[c] = 0;
        }
        this.nextSeqno = nextSeqno;
        this.numSkipRanges = numSkipRanges;
        this.numRecords = numRecords;
        for (int c = 0; c < integrityZeroPadding.length; c++) {
            integrityZeroPadding[c] = 0;
        }
    }

    // Variables to hold the field: (!!This is unused field!!)
    byte[] mbz = new byte[2];
    // Variables to hold the integrity zero padding field.
    byte[] integrityZeroPadding = new byte[16];

    /**
     * Process the datagrams of the Fetch Acknowledges packet received 
     * (used only for debugging).
     */
    public void process_Datagram_Fetch_Ack() {

        System.out.println (" accept " + accept);
        System.out.println (" finished " + finished);
        for (int i = 0; i < mbz.length; i++) {
            System.out.println (" unused " + i + " " + mbz[i]);
        }
        System.out.println (" nextSeqno " + nextSeqno);
        System.out.println (" numSkipRanges " + numSkipRanges);
        System.out.println (" numRecords " + numRecords);
        for (int i = 0; i < integrityZeroPadding.length; i++) {
            System.out.println (" integrityZeroPadding " + i + " " + 
                                integrityZeroPadding[i]);
        }
    }
}
