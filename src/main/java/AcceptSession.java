class AcceptSession extends Packets
{
  //the PacketLength of a AcceptSession packet is 32 byte
  final static int PACKET_LENGTH=32;

  /*
   accept or reject code of the session request
   */
  byte accept;

  /*
   unused byte, set to 0 when the packet is built
   */
  byte unused;

  /*
   the port that can be used by the client for getting data
   */
  int port;

  /*
   Server-generated SID value for this session, always 16 byte
   */
  byte[] sid = new byte[16];

  /*
   padding that has to be all zeros
   */
  byte[] integrityZeroPadding = new byte[12];

  /*
   * Constructs an AcceptSession datagram buffer with the given values.
   */
  public AcceptSession(short accept1, int port1, byte[] sid1)
  {
    super();
    buffer = new byte[AcceptSession.PACKET_LENGTH];
    accept = (byte) (accept1);
    unused = 0;
    port = port1;
    System.arraycopy(sid1, 0, sid, 0, sid1.length);
    for (int i = 0; i < integrityZeroPadding.length; i++)
    {
      integrityZeroPadding[i] = 0;
    }
  }

  /*
   * Constructs an empty datagram buffer for later use.
   */
  public AcceptSession()
  {
    super();
    buffer = new byte[AcceptSession.PACKET_LENGTH];
  }

  public void process_Datagram_AcceptSession()
  {
    System.out.println(" accept " + accept);
    System.out.println(" unused " + unused);
    System.out.println(" port " + port);
    for (int i = 0; i < sid.length; i++)
    {
      System.out.println(" sid " + i + " " + (sid[i] & 0xff));
    }
    for (int i = 0; i < integrityZeroPadding.length; i++)
    {
      System.out.println(" integrityZeroPadding " + i + " "
          + integrityZeroPadding[i]);
    }

  }
}
