/**
 * Models a 32-byte message made of a one-byte accept value, 15 reserved bytes and 16 padding
 * bytes. It also carries the buffer that its sender and receiver subclasses encode into or decode
 * from.
 */
class Start_Ack extends Packets {

    final static int PACKET_LENGTH = 32; // length of the packet for this message
    byte accept;
    byte[] mbz = new byte[15];
    byte[] integrityZeroPadding = new byte[16];

    public Start_Ack(byte ac)
    {
        // Both constructors allocate the fixed 32 bytes, but only this one sets accept. The
        // explicit zeroing leaves the arrays as Java's defaults already had them.
        this.buffer = new byte[PACKET_LENGTH];

        this.accept = ac;
        for (int i = 0; i < mbz.length; i++) {
            this.mbz[i] = 0;
        }

        for (int i = 0; i < integrityZeroPadding.length; i++) {
            this.integrityZeroPadding[i] = 0;
        }
    }

    public Start_Ack()
    {
        this.buffer = new byte[PACKET_LENGTH];
    }

    public void process_Datagram_Start_Ack() {
        //Outputs the information of the Start_Ack
        System.out.println(" accept " + this.accept);

        for (int i = 0; i < mbz.length; i++) {
            System.out.println(" unused " + i + " " + this.mbz[i]);
        }

        for (int i = 0; i < integrityZeroPadding.length; i++) {
            System.out.println(" integrityZeroPadding " + i + " " + this.integrityZeroPadding[i]);
        }
    }
}
