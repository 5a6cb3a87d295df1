import java.net.Socket;

/*
 * receives a ConnectionSetupServerGreeting and changes it to Java data
 * 
 */

class ConnectionSetupServerGreetingReceiver extends
    ConnectionSetupServerGreeting
{
  public ConnectionSetupServerGreetingReceiver()
  {
    super();
  }

  /*
   * this method changes the received buffer data to the Java fields
   */
  public void create_Datagram_ConnectionSetupServerGreeting(byte[] b)
  {

    // 12byte = 96 bit
    System.arraycopy(b, 0, this.unused, 0, 12);
    // only the lowest 3 bits of byte 15 hold the modes
    this.modes = 0x07 & b[15];

    System.arraycopy(b, 16, this.challenge, 0, 16);

  }

  /*
   * @param socket stream connection for the class to receive data from
   * @return the method return true if the method executes successfully
   * otherwise , return false
   */

  public boolean receiveCSSG(Socket socket)
  {
    if (receivePacket(socket, buffer, 0,
        ConnectionSetupServerGreeting.PACKET_LENGTH) != ConnectionSetupServerGreeting.PACKET_LENGTH)
    {
      return false;
    }

    create_Datagram_ConnectionSetupServerGreeting(buffer);
    return true;
  }

}
