/*
 * Holds the server's 32-byte OWAMP-Control greeting: 12 unused bytes, a 32-bit modes word and a
 * 16-byte challenge. The argument constructor fills these fields for a sender and allocates the
 * buffer. The empty constructor only allocates the buffer, for the receiving subclass, which keeps
 * just the low three bits of the last modes byte.
 */
package alvalio;

class ConnectionSetupServerGreeting extends Packets
{
  //  ----------- ServerConnectionSetup -----------
   //  0                   1                   2                   3
   //  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  |                                                               |
   //  +                         Unused                                +
   //  |                                                               |
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  |                         Modes                                 |
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  |                                                               |
   //  +                                                               +
   //  |                      Challenge                                |
   //  +                        (16 octets)                            |
   //  |                                                               |
   //  +                                               +-+-+-+-+-+-+-+-+
   //  |                                               |
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  ----------------------------------------------
  
  // OWAMP-Control
   
  static final int PACKET_LENGTH = 32;

  /**
   * Twelve zero bytes at offset 0, ahead of modes at offset 12.
   */
  byte unused[] = new byte[12];
  // Unused
  int modes;        // Modes 
  /**
   * Challenge occupies bytes 16 to 31 and ends the 32-byte message.
   */
  byte challenge[] = new byte[16];    // Challenge

  /**
   * _challenge must not exceed 16 bytes or arraycopy throws; a shorter one leaves the rest zero.
   */
  public ConnectionSetupServerGreeting(int _modes,byte [] _challenge)
  {
    buffer = new byte[PACKET_LENGTH];
    for(int c=0;c<unused.length;c++){
      unused[c]=0;
    }
    modes=_modes;
    System.arraycopy(_challenge, 0, challenge, 0, _challenge.length);
    
  }

  public ConnectionSetupServerGreeting()
  {
    buffer = new byte[PACKET_LENGTH];
  }
  
  
  /**
   * Debug dump of every field in wire order.
   */
  public void process_ConnectionSetupServerGreeting(){


    for(int i=0;i<unused.length;i++){
      System.out.println(" Unused "+i+" "+unused[i]);
    }
    System.out.println(" Modes "+ modes);
    for(int i=0;i<challenge.length;i++){
      System.out.println(" challenge "+i+" "+challenge[i]);
    }

  }  

}
