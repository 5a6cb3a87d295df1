import java.net.Socket;

class IntegrityZeroPaddingToBeSend extends IntegrityZeroPadding {
    /**
     *Creates an IntegrityZeroPadding object of the given length for sending the Integrity Zero
* Padding from a control connection.
     */
    public IntegrityZeroPaddingToBeSend (int integrityZeroPaddingLength){
	super (integrityZeroPaddingLength);
    }

    /**
     *Creates an IntegrityZeroPadding object of the length 16 for sending the Integrity Zero
* Padding from a control connection.
     */
    public IntegrityZeroPaddingToBeSend (){
	super ();
    }
    
    /**
     * The byte arrays of this packet are copied into the buffer to be sent over the network.
*/
    public void datagrams_To_Buffer (){
	Byte_To_Buffer (integrityZeroPadding, 0);
    }
    
    /**
     * Used to send the IntegrityZeroPadding.
*/
    public void sendIZP (Socket controlConnection){
	datagrams_To_Buffer ();
	
	sendTCP (controlConnection, integrityZeroPadding.length);
    }
}
