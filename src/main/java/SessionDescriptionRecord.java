/**
 * Holds one session record: a 16-byte session id, the next sequence number and a list of skipped
 * sequence ranges, together with the byte buffer that the sender and receiver subclasses encode
 * into or decode from. The full constructor sizes that buffer for the 24-byte head plus every
 * range pair. The empty constructor allocates only the head, and a receiver grows it once it knows
 * the range count.
 */
class SessionDescriptionRecord extends Packets {

    // length of the packet for this message 
    final static int PACKET_LENGTH = 24;
    byte[] sid = new byte[16];
    int nextSeqno, numberOfSkipRanges;
    int skipRangeDescriptions[][];

    public SessionDescriptionRecord(byte[] sid, int nextS, int numSkips, int skips[][]) {
        // Each range takes 8 bytes, and an odd count is rounded up to an even one. So 3 ranges
        // give 24 + 8*4 = 56 bytes, and the sender writes the extra pair as zeros.
        this.buffer = new byte[PACKET_LENGTH + 8 * (numSkips % 2 == 0 ? numSkips : numSkips + 1)];
        // Only the first 16 bytes are copied; an id array shorter than 16 makes arraycopy throw.
        System.arraycopy(sid, 0, this.sid, 0, this.sid.length);
        this.nextSeqno = nextS;
        this.numberOfSkipRanges = numSkips;
        if (numSkips > 0) {
            this.skipRangeDescriptions = new int[numSkips][2];
            for (int i = 0; i < numSkips; i++) {
                this.skipRangeDescriptions[i][0] = skips[i][0];
                this.skipRangeDescriptions[i][1] = skips[i][1];
            }
        } else {
            // With no ranges the array stays null, and the printing loop below never touches it
            // because it runs on the count.
            this.skipRangeDescriptions = null;
        }
    }

    public SessionDescriptionRecord() {
        this.buffer = new byte[PACKET_LENGTH];
    }

    public void process_Datagram_SessionDescriptionRecord() {
        //Outputs the information of the SessionDescriptionRecord
        for (int i = 0; i < this.sid.length; i++) {
            System.out.println(" sid " + i + " " + (this.sid[i] & 0xFF));
        }

        System.out.println(" nextSeqno " + this.nextSeqno);
        System.out.println(" numberOfSkipRanges " + this.numberOfSkipRanges);

        for (int i = 0; i < this.numberOfSkipRanges; i++) {
            System.out.println(" firstSeqnoSkipped " + this.skipRangeDescriptions[i][0]);
            System.out.println(" lastSeqnoSkipped " + this.skipRangeDescriptions[i][1]);
        }
    }
}
