/**
 * Models a 32-byte message whose type byte is fixed at 2, followed by 15 unused bytes and 16
 * padding bytes. The constructor prepares both the fields and the buffer that subclasses encode
 * from or decode into.
 */
class StartingTestSessions extends Packets {

    // length of the packet for this message 
    final static int PACKET_LENGTH = 32;
    byte type;
    byte[] unused = new byte[15];
    byte[] integrityZeroPadding = new byte[16];

    public StartingTestSessions() {
        this.buffer = new byte[PACKET_LENGTH];
        // The type is set here, so every instance, including a receiver before it decodes, starts
        // with type 2.
        this.type = 2;
        for (int i = 0; i < unused.length; i++) {
            this.unused[i] = 0;
        }

        for (int i = 0; i < integrityZeroPadding.length; i++) {
            this.integrityZeroPadding[i] = 0;
        }
    }

    public void process_Datagram_StartingTestSessions() {
        //Outputs the information of the StartingTestSessions
        System.out.println(" type " + this.type);

        for (int i = 0; i < unused.length; i++) {
            System.out.println(" unused " + i + " " + this.unused[i]);
        }

        for (int i = 0; i < integrityZeroPadding.length; i++) {
            System.out.println(" integrityZeroPadding " + i + " " + this.integrityZeroPadding[i]);
        }
    }
}
