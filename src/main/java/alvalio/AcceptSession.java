/*
 * Holds the fields of the 32-byte Accept-Session message: an accept byte, a zero byte, a 16-bit
 * port, a 16-byte SID and 12 bytes of integrity zero padding, at offsets 0, 1, 2, 4 and 20. The
 * argument constructor fills these fields and allocates the buffer for the sending subclass. The
 * empty constructor only allocates the buffer, which the receiving subclass reads into and then
 * parses.
 */
package alvalio;

//  ----------- AcceptSession -----------
//   0                   1                   2                   3
//   0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
//  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
//  |    Accept     |    Unused     |            Port               |
//  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
//  |                                      |
//  +      16 Octets (one block)           +
//  |                   SID                |
//  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
//  |           Integrity Zero Padding     |
//  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
//
//  2 Octets Port
//  16 Octets SID
//  12 Octets Integrity Zero Padding
//  ----------------------------------------------

class AcceptSession extends Packets
{
  static final int PACKET_LENGTH = 32;

  byte accept;
  byte unused; // zero padding
  int port;
  byte sid[] = new byte[16];
  byte integrityZeroPadding[] = new byte[12];

  public AcceptSession(short _accept,int _port,byte []_sid)
  {
    buffer = new byte[PACKET_LENGTH];

    accept = (byte)_accept;
    unused=0;
    port = _port;
    // _sid must be at most 16 bytes or arraycopy throws; a shorter SID leaves the remaining bytes
    // zero.
    System.arraycopy(_sid, 0, sid, 0, _sid.length);

    for(int c=0;c<integrityZeroPadding.length;c++){
      integrityZeroPadding[c]=0;
    }
  }

  public AcceptSession()
  {
    buffer = new byte[PACKET_LENGTH];
  }
  
  
  /**
   * Debug dump; SID bytes are masked with 0xff so they print as 0 to 255.
   */
  public void process_Datagram_AcceptSession(){

    System.out.println(" accept "+accept);
    System.out.println(" unused "+unused);
    System.out.println(" port "+port);
    for(int i=0;i<sid.length;i++){
      System.out.println(" sid "+i+" "+(sid[i]&0xff));
    }
    for(int i=0;i<integrityZeroPadding.length;i++){
      System.out.println(" integrityZeroPadding "+i+" "+integrityZeroPadding[i]);
    }  
    
  }  
}
