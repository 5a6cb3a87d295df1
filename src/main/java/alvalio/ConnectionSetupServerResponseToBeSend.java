/*
 * Serializes a server response and writes PACKET_LENGTH bytes over TCP, then logs the socket. The
 * layout is: the must-be-zero block from 0, the accept byte at 15, the server IV at 16, the two
 * big-endian uptime parts at 32 and 36, and zero padding from 40.
 */
package alvalio;

import java.net.Socket;

class ConnectionSetupServerResponseToBeSend extends ConnectionSetupServerResponse
{

  public ConnectionSetupServerResponseToBeSend(short _accept,byte []_server_IV,Timestamp _uptime)
  {
    super(_accept, _server_IV,_uptime);
  }

  public void datagrams_To_Buffer(){
    Byte_To_Buffer(unused_MBZ,0);
    // The accept byte is written after the zero block, so that block cannot overwrite it.
    buffer[15]=accept;
    Byte_To_Buffer(server_IV,16);
    Int_To_Buffer(uptime.integerPartOfSeconds,32);
    Int_To_Buffer(uptime.fractionalPartOfSeconds,36);
    Byte_To_Buffer(integrityZeroPadding,40);
  }

  public void sendCSSR(Socket socket){
    datagrams_To_Buffer();

    sendTCP(socket,PACKET_LENGTH);
    System.out.println("ConnectionSetupServerResponse to "+socket.toString());
    System.out.println();
  }
}
