import java.net.Socket;

class IntegrityZeroPaddingReceiver extends IntegrityZeroPadding {
    /**
     *Creates an IntegrityZeroPadding object of the given length for receiving the Integrity Zero
* Padding from a control connection.
     */
    public IntegrityZeroPaddingReceiver (int integrityZeroPaddingLength){
	super (integrityZeroPaddingLength);
    }

    /**
     *Creates an IntegrityZeroPadding object of the length 16 for receiving the Integrity Zero
* Padding from a control connection.
     */
    public IntegrityZeroPaddingReceiver (){
	super ();
    }
    
    /**
     * Create a IntegrityZeroPadding received from network.
*/
    public void create_Datagram_IntegrityZeroPadding (byte [] buffer){
	// IntegrityZeroPadding
	System.arraycopy (buffer, 0, integrityZeroPadding, 0, integrityZeroPadding.length);
    }
    
    /**
     * Reads the Integrity Zero Padding from the control connection and checks
     * that it is all zeros.
*/
    public boolean receiveIZP (Socket controlConnection){
	int bytesRead = 0;
	
	// IntegrityZeroPadding
	bytesRead = receivePacket (controlConnection, buffer, 0, integrityZeroPadding.length);
	if (bytesRead != integrityZeroPadding.length)
	    return false;
	
	// Checking if IntegrityZeroPadding bits are all zeros
	if (!testIntegrityZeroPadding(buffer, (short)0, (short)integrityZeroPadding.length)){
	    System.err.println ("Error: IntegrityZeroPadding should be all zeros.");
	    return false;
	}
	
	// Storing the read bytes into the corresponding attributes of this packet
	create_Datagram_IntegrityZeroPadding (buffer);
	
	return true;
	}
}
