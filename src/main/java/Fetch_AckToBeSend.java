/*
 * Encodes a Fetch_Ack into its 32-byte buffer and sends it over TCP; sendFA always serializes the
 * fields first.
 */
import java.net.Socket;

class Fetch_AckToBeSend extends Fetch_Ack
{
  public Fetch_AckToBeSend(byte accept1,byte finished1,int nextSeqno1,int numSkipRanges1,int numRecords1)
  {
    super(accept1,finished1,nextSeqno1,numSkipRanges1,numRecords1);
  }
  
  /**
   * For a reply that carries only accept: finished, nextSeqno, numSkipRanges and numRecords all go
   * out as zero.
   */
  public Fetch_AckToBeSend(byte accept1)
  {
    super(accept1,(byte)0,0,0,0);
  }
  
  /**
   * The offsets match those read by create_Datagram_Fetch_Ack: accept 0, finished 1, mbz 2-3, ints
   * at 4, 8, 12, padding 16-31.
   */
  public void datagrams_To_Buffer()
  {
    buffer[0]=this.accept;
    buffer[1]=this.finished;
    Byte_To_Buffer(this.mbz, 2);
    Int_To_Buffer(this.nextSeqno, 4);
    Int_To_Buffer(this.numSkipRanges, 8);
    Int_To_Buffer(this.numRecords, 12);
    Byte_To_Buffer(this.integrityZeroPadding, 16);
  }
  
  public void sendFA(Socket socket)
  {
    this.datagrams_To_Buffer();
    super.sendTCP(socket, Fetch_Ack.PACKET_LENGTH);
  }
}
