import java.net.Socket;

/*
 * This class from buffer data get to Java data
 * 
 * */
class ConnectionSetupClientResponseReceiver extends ConnectionSetupClientResponse
{
  public ConnectionSetupClientResponseReceiver()
  {
    super();
  }
  /*
   * this method changes the received buffer data to the Java fields
   * 
   * */
  public void create_Datagram_ConnectionSetupClientResponse(byte [] b)
   {
    mode = this.getIntFromByteArray(b, 0);
    System.arraycopy(b, 4, this.username, 0, 16);
    System.arraycopy(b, 20, this.token, 0, 32);
    System.arraycopy(b, 52, this.client_IV, 0, 16);
   }
  
  
  /*
   * @param socket stream connection for the class to receive data from
   * @return the method return true if the method executes successfully
   * otherwise , return false
   */
  public boolean receiveCSCR(Socket socket)
  {
    if (receivePacket(socket, buffer, 0, ConnectionSetupClientResponse.PACKET_LENGTH) != ConnectionSetupClientResponse.PACKET_LENGTH)
    {
      return false;
    }
    create_Datagram_ConnectionSetupClientResponse(buffer);
    System.out.println("ConnectionSetupClientResponse from " +socket.toString());
    System.out.println();
    return true;
  }
 

 

}
