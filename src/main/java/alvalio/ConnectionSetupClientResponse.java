/*
 * Models the client's 68-byte OWAMP-Control setup reply: a 4-byte mode, a 16-byte username, a
 * 32-byte encrypted token and a 16-byte client IV, laid out back to back at offsets 0, 4, 20 and
 * 52. Each constructor allocates the 68-byte buffer that the shared send and receive helpers work
 * on. The sending subclass builds the reply from a mode alone or from all four fields. The
 * receiving subclass uses the empty constructor and fills the fields from the wire.
 */
package alvalio;

class ConnectionSetupClientResponse extends Packets
{
   //  ----------- ClientConnectionSetup -----------
   //  0                   1                   2                   3
   //  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  |                         Mode                                  |
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  |                                                               |
   //  +                                                               +
   //  |                      Username                                 |
   //  +                                                               +
   //  |                        (16 octets)                            |
   //  +                                                               +
   //  |                                                               |
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  |                                                               |
   //  +                       EncryptedToken                          +
   //  |                       (32 octets)                             |
   //  +                                                               +
   //  |                                                               |
   //  +                                               +-+-+-+-+-+-+-+-+
   //  |                                               |
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  |                                                               |
   //  +                    Client-IV (16 octets)                      +
   //  |                                                               |
   //  +                                               +-+-+-+-+-+-+-+-+
   //  |                                               |
   //  +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   //  ----------------------------------------------
  
  // OWAMP-Control
   
  static final int PACKET_LENGTH = 68;

  /**
   * Whole 32-bit mode word, written and read as four bytes at offset 0.
   */
  int mode;        // Mode 
  byte username[] = new byte[16];      // Username 
  byte token[] = new byte[32];        // EncryptedToken 
  byte client_IV[] = new byte[16]; // Client-IV

  /**
   * Mode-only form: username, token and IV stay all zero, so those 64 bytes go out as zeros.
   */
  public ConnectionSetupClientResponse(int _mode)
  {
    buffer = new byte[PACKET_LENGTH];
    mode=_mode;
    for(int i=0;i<username.length;i++){
      username[i]=0;
    }
    for(int i=0;i<token.length;i++){
      token[i]=0;
    }
    for(int i=0;i<client_IV.length;i++){
      client_IV[i]=0;
    }
    
  }
  
  /**
   * Each array is copied into its fixed-size field. An argument longer than its field (16, 32 and
   * 16 bytes) makes arraycopy throw, and a shorter one leaves the tail zero.
   */
  public ConnectionSetupClientResponse(int _mode,byte []_username, byte []_token,byte []_client_IV)
  {
    buffer = new byte[PACKET_LENGTH];
    mode=_mode;
    System.arraycopy(_username, 0, username, 0, _username.length);
    System.arraycopy(_token, 0, token, 0, _token.length);
    System.arraycopy(_client_IV, 0, client_IV, 0, _client_IV.length);
  }

  /**
   * Used by the receiver, which overwrites every field after a full read.
   */
  public ConnectionSetupClientResponse()
  {
    buffer = new byte[PACKET_LENGTH];
  }

  /**
   * Debug dump; bytes print as signed values, so 0xff shows as -1.
   */
  public void process_ConnectionSetupClientResponse(){

    System.out.println(" Mode "+mode);
    for(int i=0;i<username.length;i++){
      System.out.println(" username "+i+" "+username[i]);
    }
    for(int i=0;i<token.length;i++){
      System.out.println(" token "+i+" "+token[i]);
    }
    for(int i=0;i<client_IV.length;i++){
      System.out.println(" client_IV "+i+" "+client_IV[i]);
    }
  }
}
