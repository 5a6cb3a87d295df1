/*
 * Encodes a FetchSession into its 48-byte buffer and writes it to a TCP socket. sendFS serializes
 * the fields just before sending, so any values set by fetchSessionToBeSend are carried into the
 * buffer.
 */
import java.net.Socket;

class FetchSessionToBeSend extends FetchSession
{
  public FetchSessionToBeSend(int beginSeq1,int endSeq1,byte[] sid1)
  {
    super(beginSeq1,endSeq1,sid1);
  }
  
  /**
   * The implicit super() still allocates the buffer and sets type to 4; the other fields stay zero
   * until fetchSessionToBeSend is called.
   */
  public FetchSessionToBeSend()
  {
    
  }
  public void fetchSessionToBeSend(int beginSeq1,int endSeq1,byte[] sid1)
  {
    
    for(int i=0;i<unused.length;i++)
    {
      unused[i]=0;
    }
    beginSeq=beginSeq1;
    endSeq=endSeq1;
    // sid is shared with the caller's array rather than copied, so later changes to it appear in
    // the next send.
    sid=sid1;
    for(int i=0;i<integrityZeroPadding.length;i++)
    {
      integrityZeroPadding[i]=0;
    }
  
    
    
  }
  
  public void datagrams_To_Buffer()
  {
    buffer[0]=this.type;
    Byte_To_Buffer(this.unused, 1);
    Int_To_Buffer(this.beginSeq, 8);
    Int_To_Buffer(this.endSeq, 12);
    Byte_To_Buffer(this.sid, 16);
    Byte_To_Buffer(this.integrityZeroPadding, 32);
  }
  
  public void sendFS(Socket socket)
  {
    this.datagrams_To_Buffer();
    super.sendTCP(socket, FetchSession.PACKET_LENGTH);
  }
}
