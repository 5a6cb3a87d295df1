/*
 * Writes a server response into the inherited buffer, then sends its first PACKET_LENGTH bytes
 * over a TCP socket and logs the peer.
 */
import java.net.Socket;

/*
 * this class is used to send datagrams
 * 
 * */

class ConnectionSetupServerResponseToBeSend extends
    ConnectionSetupServerResponse
{
  public ConnectionSetupServerResponseToBeSend(short accept1,byte[] serverIV1,Timestamp uptime1)
  {
    super(accept1,serverIV1,uptime1);
  }
  
  public void datagrams_To_Buffer ()
  {
    Byte_To_Buffer(this.unused_MBZ,0);
    buffer[15]=this.accept; 
    Byte_To_Buffer(this.server_IV, 16);
    // The uptime goes out as two ints: whole seconds at offset 32 and the fraction at 36.
    Int_To_Buffer(this.uptime.integerPartOfSeconds, 32);
    Int_To_Buffer(this.uptime.fractionalPartOfSeconds, 36);
    Byte_To_Buffer(this.integrityZeroPadding,40);
    
  }
  
  public void sendCSSR(Socket socket)
  {
    this.datagrams_To_Buffer();
    super.sendTCP(socket, ConnectionSetupServerResponse.PACKET_LENGTH);
    System.out.println("ConnectionSetupServerResponse to " +socket.toString());
    System.out.println();
  }
}
