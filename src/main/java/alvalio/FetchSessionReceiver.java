/*
 * Validates and unpacks a Fetch-Session request that is already in the inherited buffer. receiveFS
 * reads nothing from a socket, so the buffer must be filled before it is called.
 */
package alvalio;

class FetchSessionReceiver extends FetchSession
{

  public FetchSessionReceiver(){

  }

  public void create_Datagram_FetchSession(byte [] _buffer){
    type=_buffer[0];
    System.arraycopy(_buffer,1,unused,0,7);
    beginSeq=getIntFromByteArray(_buffer,8);
    endSeq=getIntFromByteArray(_buffer,12);
    System.arraycopy(_buffer,16,sid,0,16);
    System.arraycopy(_buffer,32,integrityZeroPadding,0,16);
  }

  public boolean receiveFS(){
    
    //Test the Integrity Zero Padding
    if(!testIntegrityZeroPadding(buffer,(short)32,(short)16)){
      // On a padding failure the fields keep their old values.
      System.err.println("Error: Error in receiving FetchSession packet.");
      return false;
    }

    create_Datagram_FetchSession(buffer);

    return true;
  }
}
