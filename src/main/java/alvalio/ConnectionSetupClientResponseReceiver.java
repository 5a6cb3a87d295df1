/*
 * Reads the 68-byte client setup reply from a socket and splits it into mode, username, token and
 * client IV at offsets 0, 4, 20 and 52.
 */
package alvalio;

import java.net.Socket;

class ConnectionSetupClientResponseReceiver extends ConnectionSetupClientResponse
{

  public ConnectionSetupClientResponseReceiver(){

  }

  public void create_Datagram_ConnectionSetupClientResponse(byte [] _buffer){
    mode=getIntFromByteArray(_buffer,0);

    System.arraycopy(_buffer,4,username,0,16);

    System.arraycopy(_buffer,20,token,0,32);

    System.arraycopy(_buffer,52,client_IV,0,16);
  }

  public boolean receiveCSCR(Socket socket){

    int readn = receivePacket(socket, buffer, 0, PACKET_LENGTH);
    // A short read returns false before any field is touched or the arrival is logged.
    if (readn != PACKET_LENGTH){ // not 68 bytes
      return false;
    }
    create_Datagram_ConnectionSetupClientResponse(buffer);
    System.out.println("ConnectionSetupClientResponse from "+socket.toString());
    System.out.println();
    return true;
  }
}
