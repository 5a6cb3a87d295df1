/*
 * class ConnectionSetupServerResponse is used deliver the server uptime from server to client
 * @param Accept servers accept reject a connection setup 
 * @param ServerIV server IV
 * @param Uptime server uptime
 * 
 * */

class ConnectionSetupServerResponse extends Packets
{

  final static int PACKET_LENGTH = 48;

  public ConnectionSetupServerResponse(short accept1,byte[] serverIV1,Timestamp uptime1)
  {
    super();
    buffer = new byte[ConnectionSetupServerResponse.PACKET_LENGTH];
    for(int i=0;i<unused_MBZ.length;i++)
    {
      unused_MBZ[i]=0;
    }
    accept=(byte)accept1;
    System.arraycopy(serverIV1, 0, server_IV, 0, serverIV1.length);
    uptime=uptime1;
    for(int i=0;i<integrityZeroPadding.length;i++)
    {
      integrityZeroPadding[i]=0;
    }
    
  }
  
  public ConnectionSetupServerResponse()
  {
    super();
    buffer = new byte[ConnectionSetupServerResponse.PACKET_LENGTH];
  }
  // unused, must be zero
  byte [] unused_MBZ = new byte[15];
  byte accept;
  //  the server_IV have 16 length
  byte []server_IV=new byte[16];
  Timestamp uptime = new Timestamp();
  byte [] integrityZeroPadding=new byte[8];

 
  public void process_ConnectionSetupServerResponse()
  {
    
    for(int i=0;i<unused_MBZ.length;i++)
    {
      System.out.println(" unused_MBZ " + i + " " + unused_MBZ[i]);
    }
    System.out.println(" accept " + accept);
    for(int i=0;i<server_IV.length;i++)
    {
      System.out.println(" server_IV " + i + " " + server_IV[i]);
    }
    System.out.println(" integerPartOfSeconds "+unsignedIntToLong(uptime.integerPartOfSeconds )) ;
    System.out.println(" fractionalPartOfSeconds "+uptime.fractionalPartOfSeconds );
    for(int i=0;i<integrityZeroPadding.length;i++)
    {
      System.out.println(" integrityZeroPadding " + i + " " + integrityZeroPadding[i]);
    }
  }
}
