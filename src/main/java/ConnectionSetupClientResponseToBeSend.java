import java.net.Socket;

/*
 * this class change java Object to Datagrams which can be transported over TCP
 * 
 * */

class ConnectionSetupClientResponseToBeSend extends ConnectionSetupClientResponse
{
  public ConnectionSetupClientResponseToBeSend(int mode)
  {
    super(mode);
  }
  
  
  public ConnectionSetupClientResponseToBeSend(int mode,byte [] username1,byte [] token1,byte[] client_IV1)
  {
    super(mode, username1, token1, client_IV1);
  }
  
  /*
   * this method change Java data to Datagrams which can be transported over TCP
   * 
   * */
  public void datagrams_To_Buffer()
  {
    Int_To_Buffer(mode,0);
    Byte_To_Buffer(username, 4);
    Byte_To_Buffer(token,20);
    Byte_To_Buffer(client_IV,52);
  }
  /*
   * the parameter is the specified socket as a stream connection
   * to send out packet data
   * */
  public void sendCSCR(Socket socket)
     {
  datagrams_To_Buffer(); 
  super.sendTCP(socket, ConnectionSetupClientResponse.PACKET_LENGTH);
  }
}
