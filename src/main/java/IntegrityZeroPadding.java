/**
 * Integrity Zero Padding
 */
class IntegrityZeroPadding extends Packets {
    
    /**
     * The number of bytes of the buffer of this packet.
     */
    final static int PACKET_LENGTH = 16;
    
    /**
     * Integrity Zero Padding
     */
     byte [] integrityZeroPadding;
    
    /**
     * Create an IntegrityZeroPadding packet. The IntegrityZeroPadding can be with variable
     * length.
     */
    public IntegrityZeroPadding (int integrityZeroPaddingLength){
	super ();
	
	buffer = new byte [PACKET_LENGTH];
	integrityZeroPadding = new byte [integrityZeroPaddingLength];
	
	for (int i = 0; i < integrityZeroPadding.length; i++) {
	    integrityZeroPadding[i] = 0;
	}
    }
    
    /**
     * Create an IntegrityZeroPadding packet.
     */
    public IntegrityZeroPadding(){
	super ();
	
	buffer = new byte [PACKET_LENGTH];
	integrityZeroPadding = new byte [16];
	
	for (int i = 0; i < integrityZeroPadding.length; i++) {
	    integrityZeroPadding[i] = 0;
	}
    }
    
    /**
     * Prints the bytes of the Integrity Zero Padding.
*/
    public void process_Datagram_IntegrityZeroPadding(){
	for (int i = 0; i < integrityZeroPadding.length; i++) {
	    System.out.println (" integrityZeroPadding "+i+" "+integrityZeroPadding[i]);
	}
    }    
}
