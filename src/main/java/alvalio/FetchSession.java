/*
 * Holds the 48-byte OWAMP-Control Fetch-Session request: type byte 4, 7 unused bytes, 32-bit begin
 * and end sequence numbers at offsets 8 and 12, a 16-byte SID at 16 and 16 bytes of integrity zero
 * padding at 32. The offsets add up as 1 + 7 + 4 + 4 + 16 + 16 = 48. Both constructors allocate
 * the buffer and set type to 4. The argument form also zeroes the unused and padding bytes and
 * stores the SID for a sender. The empty form is for a receiver, which overwrites every field.
 */
package alvalio;

class FetchSession extends Packets
{

  //example Integrity Zero Padding
   //  ----------- FetchSession---------
   //  0                   1                   2                   3
   //  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  | Type = 4      |                                               |
   //  +-+-+-+-+-+-+-+-+                                               +
   //  |                                                               |
   //  +                       Unused                                  +
   //  |                                                               |
   //  +                                               +-+-+-+-+-+-+-+-+
   //  |                                               |               |
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+              .
   //  |                       Begin Seq  (32 bits)    .              .    
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+  <---32 Bits->
   //  |                       End Seq (32 bits)       |              .            
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+              .
   //  |               |               |               |              .
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+             .
   //  |                SID (128 bits)                 |              .
   //  +                                              +              .
   //  |                                              |              .
   //  +                                   +-+-+-+-+-+-+-+-+---------
   //  |                                   |
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  |                                       |              .
   //  +                Integrity Zero Padding                   +
   //  |                                       |              .
   //  +                                                   ----+--------
   //  |                                                       |
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-
   //  |                       |
   //  +-+-+-+-+-+-+-+-+-+-+-+-+---------------------------------------
   //  ---------------------------------------------------------------
  
  // OWAMP-Control
   
  static final int PACKET_LENGTH = 48;
  /**
   * Set to 4 by both constructors; the receiver overwrites it with whatever byte 0 holds.
   */
  byte type;
  byte unused[] = new byte[7];
  /**
   * Range of sequence numbers asked for, carried as two 32-bit fields.
   */
  int beginSeq;
  int endSeq;
  byte[] sid = new byte[16];
  byte integrityZeroPadding[] = new byte[16];


  public FetchSession(int _beginSeq, int _endSeq,byte []_sid)
  {
    buffer = new byte[PACKET_LENGTH];
    type=4;
    for(int c=0;c<unused.length;c++){
      unused[c]=0;
    }
    beginSeq=_beginSeq;
    endSeq=_endSeq;
    // The caller's array is kept rather than copied, so edits to it before sending change the SID
    // that goes out, and a receiver's copy into sid writes into that same array.
    sid=_sid;
    for(int c=0;c<integrityZeroPadding.length;c++){
      integrityZeroPadding[c]=0;
    }
  }

  public FetchSession()
  {
    buffer = new byte[PACKET_LENGTH];
    type=4;
  }
  
  
  /**
   * Debug dump in wire order; SID bytes are masked with 0xff so they print as 0 to 255.
   */
  public void process_Datagram_FetchSession(){
    System.out.println(" type "+(type));
    for(int i=0;i<unused.length;i++){
      System.out.println(" unused "+i+" "+unused[i]);
    }
    System.out.println(" beginSeq "+(beginSeq));
    System.out.println(" endSeq "+(endSeq));
    for(int i=0;i<sid.length;i++){
      System.out.println(" sid "+i+" "+(sid[i]&0xff));
    }
    for(int i=0;i<integrityZeroPadding.length;i++){
      System.out.println(" integrityZeroPadding "+i+" "+integrityZeroPadding[i]);
    }
    
  }    
}
