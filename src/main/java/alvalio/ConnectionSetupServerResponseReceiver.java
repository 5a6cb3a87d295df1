/*
 * Reads the 48-byte server setup response and checks that its last 8 bytes pass the integrity zero
 * padding test. Only after that check does it unpack the unused bytes, accept, server IV and both
 * timestamp halves into the inherited fields.
 */
package alvalio;

import java.net.Socket;

class ConnectionSetupServerResponseReceiver extends ConnectionSetupServerResponse
{

  public ConnectionSetupServerResponseReceiver(){

  }

  public void create_Datagram_ConnectionSetupServerResponse(byte [] _buffer){
    System.arraycopy(_buffer,0,unused_MBZ,0,15);
    accept=_buffer[15];
    System.arraycopy(_buffer,16,server_IV,0,16);
    uptime.integerPartOfSeconds=getIntFromByteArray(_buffer,32);
    uptime.fractionalPartOfSeconds=getIntFromByteArray(_buffer,36);
    System.arraycopy(_buffer,40,integrityZeroPadding,0,8);
  }

  public boolean receiveCSSR(Socket socket){

    int readn = receivePacket(socket, buffer, 0, PACKET_LENGTH);
    // On a short read it returns false, and the fields keep their old values.
    if (readn != PACKET_LENGTH){ // not 48 bytes
      return false;
    }

    //Test the Integrity Zero Padding
    if(!testIntegrityZeroPadding(buffer,(short)40,(short)8)){
      // A failed padding check is reported on stderr and returns false before parsing, so the
      // fields keep their old values.
      System.err.println("Error: Error of IntegrityZeroPadding in operation Connection Setup.");
      return false;
    }

    create_Datagram_ConnectionSetupServerResponse(buffer);

    return true;
  }
}
