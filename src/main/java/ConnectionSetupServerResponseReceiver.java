import java.net.Socket;

/*
 * This class is used change datagrams to java data
 * 
 * 
 * */

class ConnectionSetupServerResponseReceiver extends
    ConnectionSetupServerResponse
{

  public ConnectionSetupServerResponseReceiver()
  {
    super();
  }
  
  // change the data from buffer to java object
  public void create_Datagram_ConnectionSetupServerResponse(byte[] b)
  {
    System.arraycopy(b, 0, this.unused_MBZ, 0, 15);
    accept =  b[15];
    System.arraycopy(b, 16, this.server_IV, 0, 16);
    uptime.integerPartOfSeconds = this.getIntFromByteArray(b, 32);
    uptime.fractionalPartOfSeconds = this.getIntFromByteArray(b, 36);
    System.arraycopy(b, 40, this.integrityZeroPadding, 0, 8);
    

  }

  // connection setup deal with receive data
  public boolean receiveCSSR(Socket socket)
  {
    if (receivePacket(socket, buffer, 0,
        ConnectionSetupServerResponse.PACKET_LENGTH) != ConnectionSetupServerResponse.PACKET_LENGTH)
    {
      return false;
    }

    if (!testIntegrityZeroPadding(buffer, (short) 40, (short) 8))
    {
      System.err
          .println("Error: Error of IntegrityZeroPadding in operation Connection Setup.");
      return false;
    }
    create_Datagram_ConnectionSetupServerResponse(buffer);
    return true;
  }

}
