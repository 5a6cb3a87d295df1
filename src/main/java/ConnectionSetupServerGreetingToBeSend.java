/*
 * Writes a server greeting into the inherited buffer, then sends its first PACKET_LENGTH bytes
 * over a TCP socket and logs the peer.
 */
import java.net.Socket;

class ConnectionSetupServerGreetingToBeSend extends
    ConnectionSetupServerGreeting
{
  public ConnectionSetupServerGreetingToBeSend(int modes1,byte[] challenge1)
  {
    super(modes1,challenge1);
  }

  public void datagrams_To_Buffer()
  {
    Byte_To_Buffer(unused ,0);
    Int_To_Buffer(modes, 12);
    Byte_To_Buffer(challenge,16);
    
  }
  
  
  public void  sendCSSG(Socket socket)
  {
    // The buffer must be filled first, because sendTCP sends it as it stands.
    this.datagrams_To_Buffer();
    super.sendTCP(socket,ConnectionSetupServerGreeting.PACKET_LENGTH);
    System.out.println("\nConnectionSetupServerGreeting to " +socket.toString());
    System.out.println();
  }
}
