/*
 * Serializes a server greeting and writes PACKET_LENGTH bytes over TCP, then logs the socket. The
 * layout is: unused bytes from offset 0, modes as a big-endian int at 12, and the challenge from
 * 16.
 */
package alvalio;

import java.net.Socket;

class ConnectionSetupServerGreetingToBeSend extends ConnectionSetupServerGreeting
{

  public ConnectionSetupServerGreetingToBeSend(int _modes,byte []_challenge)
  {
    super(_modes,_challenge);
  }

  public void datagrams_To_Buffer(){
    Byte_To_Buffer(unused,0);
    Byte_To_Buffer(unused,0);
    Int_To_Buffer(modes,12);
    Byte_To_Buffer(challenge,16);
  }

  public void sendCSSG(Socket socket){
    datagrams_To_Buffer();
    sendTCP(socket,PACKET_LENGTH);
    System.out.println("\nConnectionSetupServerGreeting to "+socket.toString());
    System.out.println();
  }
}
