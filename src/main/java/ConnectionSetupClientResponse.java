class ConnectionSetupClientResponse extends Packets
{

  /*
   * Constructs an ConnectionSetupClientResponse datagram buffer for later use.
   */

  
  
  final static int PACKET_LENGTH=68;
  int mode;

  /*
   * Only use username byte array to send between client and server
   * 128bit = 16 byte
   */
  byte []username = new byte[16];
  /*
   * Only use token byte array to send between client and server
   * 256bit = 32 byte  
   */
  byte []token = new byte[32];
  /*
   * Only use client_IV byte array to send between client and server
   * 128 bit client IV
   */
  byte []client_IV = new byte[16];
  
  /*
   * this method is used to create a ConnectionSetupClientResponse datagram buffer for late use
   * initialize the mode and clear all byte arrays
   */
  public ConnectionSetupClientResponse(int mode)
  {
    super();
    buffer = new byte[ConnectionSetupClientResponse.PACKET_LENGTH];
    this.mode=mode;
    for(int i=0;i<username.length;i++)
    {
      username[i]=0;
    }
    for(int i=0;i<token.length;i++)
    {
      token[i]=0;
    }
    for(int i=0;i<client_IV.length;i++)
    {
      client_IV[i]=0;
    }
  }
  
  public ConnectionSetupClientResponse(int mode,byte []username1,byte []token1,byte[] client_IV1)
  {
    super();
    buffer = new byte[ConnectionSetupClientResponse.PACKET_LENGTH];
    this.mode=mode;
    System.arraycopy(username1, 0, username, 0, username1.length);
    System.arraycopy(token1, 0, token, 0, token1.length);
    System.arraycopy(client_IV1, 0, client_IV, 0, client_IV1.length);
  }
  
  public ConnectionSetupClientResponse()
  {
    super();
    buffer = new byte[ConnectionSetupClientResponse.PACKET_LENGTH];
    
  }
  // dumps the fields for debugging
  public void process_ConnectionSetupClientResponse()
  {
    System.out.println(" Mode "+mode );
    for(int i=0;i<username.length;i++)
    {
      System.out.println(" username " + i + " " + username[i]);
    }
    for(int i=0;i<token.length;i++)
    {
      System.out.println(" token " + i + " " + token[i]);
    }
    for(int i=0;i<client_IV.length;i++)
    {
      System.out.println(" client_IV " + i + " " + client_IV[i]);
    }
  }
  
}
