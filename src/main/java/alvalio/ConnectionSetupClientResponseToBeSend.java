/*
 * Serializes the client setup reply into its 68-byte buffer at the offsets the receiver parses,
 * then sends it over TCP. Because sendCSCR rebuilds the buffer from the fields on every call,
 * field changes made before a send are included.
 */
package alvalio;

import java.net.Socket;

class ConnectionSetupClientResponseToBeSend extends ConnectionSetupClientResponse
{

  public ConnectionSetupClientResponseToBeSend(int _mode)
  {
    super(_mode);
  }

  public ConnectionSetupClientResponseToBeSend(int _mode,byte []_username, byte []_token,byte []_client_IV)
  {
    super(_mode,_username, _token, _client_IV);
  }

  public void datagrams_To_Buffer(){
    Int_To_Buffer(mode,0);
    Byte_To_Buffer(username,4);
    Byte_To_Buffer(token,20);
    Byte_To_Buffer(client_IV,52);
  }

  public void sendCSCR(Socket socket){
    datagrams_To_Buffer();
    sendTCP(socket,PACKET_LENGTH);
  }
}
