import java.net.Socket;

/*
 * This class from buffer data  to Java data , then receive AcceptSession  in transport
 * 
 * */

class AcceptSessionReceiver extends AcceptSession
{
  public AcceptSessionReceiver()
  {
    super();
  }

  /*
   * this method changes the received buffer data to the Java fields
   * 
   * */
  public void create_Datagram_AcceptSession(byte[] b)
  {
    accept = b[0];    
    unused = b[1];
    port = this.unsignedShortToInt(this.getShortFromByteArray(b, 2));
    System.arraycopy(b, 4, this.sid, 0, 16);
    System.arraycopy(b, 20, this.integrityZeroPadding, 0, 12);

 }

 public boolean receiveAS(Socket socket)
   {
    if (receivePacket(socket, buffer, 0, AcceptSession.PACKET_LENGTH) != AcceptSession.PACKET_LENGTH)
   {
       return false;  
   }
    this.create_Datagram_AcceptSession(this.buffer);
    return true;
 }

}
