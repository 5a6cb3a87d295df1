/*
 * Holds the server's 48-byte OWAMP-Control setup response: 15 unused bytes, an accept byte at
 * offset 15, a 16-byte server IV, an 8-byte timestamp and 8 bytes of integrity zero padding. The
 * offsets add up as 15 + 1 + 16 + 8 + 8 = 48. The argument constructor fills these fields for a
 * sender. The empty constructor keeps the defaults and a fresh Timestamp, so the receiving
 * subclass can write the two timestamp halves directly into it.
 */
package alvalio;

class ConnectionSetupServerResponse extends Packets
{
  //example Integrity Zero Padding
   //  ----------- ServerConnectionSetup -----------
   //  0                   1                   2                   3
   //  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  |                                                               |
   //  +                         Unused                                +
   //  |                         (15 octets)                           |
   //  +                                                               +
   //  |                                                               |
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  |    Accept     |                                               |
   //  +-+-+-+-+-+-+-+-+                                               +
   //  |                         Server-IV                             |
   //  +                        (16 octets)                            +
   //  |                                                               |
   //  +                                               +-+-+-+-+-+-+-+-+
   //  |                                               |
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  |                                                               |
   //  +                         Timestamp                             +
   //  |                                                               |
   //  +                                               +-+-+-+-+-+-+-+-+
   //  |                                               |
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  ---------------------------------------------------------------
  
  // OWAMP-Control
   
  static final int PACKET_LENGTH = 48;

  byte unused_MBZ[] = new byte[15];
  // Unused
  byte accept;     // Accept 
  byte server_IV[] = new byte[16]; // Server-IV
  /**
   * Starts as its own object so the receiver has somewhere to store the two 32-bit halves read at
   * offsets 32 and 36.
   */
  Timestamp uptime = new Timestamp();          // Timestamp upper 32 bits are seconds, lower 32 bits are fraction of seconds
  /**
   * Trailing bytes 40 to 47; the receiver rejects the message unless testIntegrityZeroPadding
   * accepts them.
   */
  byte integrityZeroPadding[] = new byte[8];

  /**
   * _accept is narrowed to one byte, keeping only its low 8 bits; a _server_IV longer than 16
   * bytes makes arraycopy throw.
   */
  public ConnectionSetupServerResponse(short _accept,byte []_server_IV,Timestamp _uptime)
  {
    buffer = new byte[PACKET_LENGTH];
    for(int c=0;c<unused_MBZ.length;c++){
      unused_MBZ[c]=0;
    }
    accept=(byte)_accept;
    System.arraycopy(_server_IV, 0, server_IV, 0, _server_IV.length);
    // Stores the caller's object itself, not a copy, so later changes to it show up in this
    // response.
    uptime=_uptime;
    for(int c=0;c<integrityZeroPadding.length;c++){
      integrityZeroPadding[c]=0;
    }
  }

  public ConnectionSetupServerResponse()
  {
    buffer = new byte[PACKET_LENGTH];
  }
  
  
  public void process_ConnectionSetupServerResponse(){

    for(int i=0;i<unused_MBZ.length;i++){
      System.out.println(" unused_MBZ "+i+" "+unused_MBZ[i]);
    }
    System.out.println(" accept "+ accept);
    for(int i=0;i<server_IV.length;i++){
      System.out.println(" server_IV "+i+" "+server_IV[i]);
    }
    // Seconds go through unsignedIntToLong for printing, while the fraction prints as a signed
    // int.
    System.out.println(" integerPartOfSeconds "+ unsignedIntToLong(uptime.integerPartOfSeconds));
    System.out.println(" fractionalPartOfSeconds "+ uptime.fractionalPartOfSeconds);
    for(int i=0;i<integrityZeroPadding.length;i++){
      System.out.println(" integrityZeroPadding "+i+" "+integrityZeroPadding[i]);
    }
  }
}
