package alvalio;

import java.net.Socket;

class ConnectionSetupServerGreetingReceiver extends ConnectionSetupServerGreeting
{

  public ConnectionSetupServerGreetingReceiver(){

  }

  public void create_Datagram_ConnectionSetupServerGreeting(byte [] _buffer){
    System.arraycopy(_buffer,0,unused,0,12);
    // only the low three bits of the last Modes octet are kept
    modes=_buffer[15] & 0x7;
    System.arraycopy(_buffer,16,challenge,0,16);
  }

  public boolean receiveCSSG(Socket socket){

    int readn = receivePacket(socket, buffer, 0, PACKET_LENGTH);

    if (readn != PACKET_LENGTH){ // not 32 bytes
      return false;
    }

    create_Datagram_ConnectionSetupServerGreeting(buffer);

    return true;
  }
}
