import java.net.Socket;

/*
 * this class change java Object to Datagrams which can be transported over TCP
 * 
 * */
class AcceptSessionToBeSend extends AcceptSession
{

  public AcceptSessionToBeSend(short accept1, int port1, byte[] sid1)
  {
    super(accept1, port1, sid1);
  }

  public void datagrams_To_Buffer()
  {
    buffer[0] = accept;
    buffer[1] = unused;
    Short_To_Buffer((short) port, 2);
    Byte_To_Buffer(sid, 4);
    Byte_To_Buffer(integrityZeroPadding, 20);
  }

  public void sendAS(Socket socket)
  {
    this.datagrams_To_Buffer();
    super.sendTCP(socket, AcceptSession.PACKET_LENGTH);
  }
}
