/*
 * class ConnectionSetupServerGreeting is sent by the server during connection setup
 * @parameter unused: should always be zero
 * @parameter modes: modes representing the security policy of the server
 * @parameter challenge: 128 bit challenge
 * */
class ConnectionSetupServerGreeting extends Packets
{

  final static int PACKET_LENGTH = 32;

  /*
   * constructs an ConnectionSetupServerGreeting  buffer for later use
   */
  public ConnectionSetupServerGreeting(int modes1, byte[] challenge1)
  {
    super();
    buffer = new byte[ConnectionSetupServerGreeting.PACKET_LENGTH];
    for (int i = 0; i < unused.length; i++)
    {
      unused[i] = 0;
    }
    modes = modes1;
    System.arraycopy(challenge1, 0, challenge, 0, challenge1.length);

  }

  public ConnectionSetupServerGreeting()
  {
    super();
    buffer = new byte[ConnectionSetupServerGreeting.PACKET_LENGTH];
  }

  // 12byte = 96 bit
  byte[] unused = new byte[12];

  int modes;
  // challenge is 128bit. if you declare it as byte[],System.arraycopy is easy
  byte[] challenge = new byte[16];

  /*
   * this method is used to dump or debug the ConnectionSetupServerGreeting
   */
  public void process_ConnectionSetupServerGreeting()
  {
    for (int i = 0; i < unused.length; i++)
    {
      System.out.println(" Unused " + i + " " + unused[i]);
    }
    System.out.println(" Modes " + modes);
    for (int i = 0; i < challenge.length; i++)
    {
      System.out.println(" challenge " + i + " " + challenge[i]);
    }
  }
}
