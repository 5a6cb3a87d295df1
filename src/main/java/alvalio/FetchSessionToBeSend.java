/*
 * Builds a Fetch-Session request and writes it to a TCP socket. The empty constructor, followed by
 * fetchSessionToBeSend, lets one object be refilled and reused, with type still 4 from the
 * parent's empty constructor.
 */
package alvalio;

import java.net.Socket;

class FetchSessionToBeSend extends FetchSession
{

  public FetchSessionToBeSend(int _beginSeq, int _endSeq,byte []_sid)
  {
    super(_beginSeq, _endSeq, _sid);
  }

  public FetchSessionToBeSend()
  {
    
  }
  
  public void fetchSessionToBeSend(int _beginSeq, int _endSeq,byte []_sid){
    for(int c=0;c<unused.length;c++){
      unused[c]=0;
    }
    beginSeq=_beginSeq;
    endSeq=_endSeq;
    sid=_sid;
    for(int c=0;c<integrityZeroPadding.length;c++){
      integrityZeroPadding[c]=0;
    }
  }

  /**
   * Offsets match the receiver: type at 0, unused at 1, sequence numbers at 8 and 12, SID at 16
   * and padding at 32.
   */
  public void datagrams_To_Buffer(){
    buffer[0]=type;
    Byte_To_Buffer(unused, 1);

    Int_To_Buffer(beginSeq,8);
    Int_To_Buffer(endSeq,12);

    Byte_To_Buffer(sid, 16);
    Byte_To_Buffer(integrityZeroPadding, 32);
  }

  public void sendFS(Socket socket){
    datagrams_To_Buffer();
    sendTCP(socket,PACKET_LENGTH);
  }
}
