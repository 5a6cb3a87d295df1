/*
 * Packs the AcceptSession fields into the 32-byte buffer at the same offsets the receiver reads,
 * then writes the buffer to a TCP socket.
 */
package alvalio;

import java.net.Socket;

class AcceptSessionToBeSend extends AcceptSession
{
  
  public AcceptSessionToBeSend(short _accept,int _port,byte []_sid)
  {
    super(_accept,_port,_sid);
  }

  public void datagrams_To_Buffer(){
    buffer[0]=accept;
    buffer[1]=unused;
    Short_To_Buffer((short)port, 2);
    Byte_To_Buffer(sid,4);
    Byte_To_Buffer(integrityZeroPadding,20);
  }

  public void sendAS(Socket socket){
    datagrams_To_Buffer();
    sendTCP(socket,PACKET_LENGTH);
  }
}
