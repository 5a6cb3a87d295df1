/*
 * Reads a 32-byte Fetch_Ack from a socket and decodes it. receiveFA fails on a short read, or when
 * bytes 16 to 31 are not all zero. Only after both checks does it copy the fields out by fixed
 * offsets.
 */
import java.net.Socket;

class Fetch_AckReceiver extends Fetch_Ack
{
  
  public Fetch_AckReceiver()
  {
    super();
  }
  
  public void create_Datagram_Fetch_Ack(byte [] b)
  {
    accept=b[0];
    finished=b[1];
    
    System.arraycopy(b, 2, this.mbz, 0, 2);
    nextSeqno=this.getIntFromByteArray(b, 4);
    numSkipRanges=this.getIntFromByteArray(b, 8);
    numRecords=this.getIntFromByteArray(b, 12);
    System.arraycopy(b, 16, this.integrityZeroPadding, 0, 16);

  }
  public boolean receiveFA(Socket socket)
  {
    if (receivePacket(socket, buffer, 0,
        Fetch_Ack.PACKET_LENGTH) !=  Fetch_Ack.PACKET_LENGTH)
    {
      return false;
    }
    // The check runs on the raw buffer before decoding, so the fields keep their earlier values
    // whenever the packet is rejected.
    if(!testIntegrityZeroPadding(buffer,(short)16,(short)16))
    {
      System.err.println("Error: IntegrityZeroPadding should be all zeros.");
      return false;
    }
    create_Datagram_Fetch_Ack(buffer);
    return true;
  }
}
