/*
 * Reads one 32-byte Accept-Session message from a socket into the inherited buffer, then unpacks
 * it into the AcceptSession fields at fixed offsets 0, 1, 2, 4 and 20.
 */
package alvalio;

import java.net.Socket;

class AcceptSessionReceiver extends AcceptSession
{

  public AcceptSessionReceiver(){

  }

  public void create_Datagram_AcceptSession(byte [] _buffer){
    accept=_buffer[0];
    unused=_buffer[1];
    port = unsignedShortToInt(getShortFromByteArray(_buffer,2));
    System.arraycopy(_buffer,4,sid,0,16);
    System.arraycopy(_buffer,20,integrityZeroPadding,0,12);
  }

  public boolean receiveAS(Socket socket){

    int readn = receivePacket(socket, buffer, 0, PACKET_LENGTH);

    // On a short read it returns false and leaves the fields unchanged.
    if (readn != PACKET_LENGTH){ // not 32 bytes
      return false;
    }

    create_Datagram_AcceptSession(buffer);

    return true;
  }
}
