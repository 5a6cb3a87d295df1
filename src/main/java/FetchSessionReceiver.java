/**
 * Decodes a 48-byte FetchSession held in the inherited buffer. receiveFS reads no socket, so the
 * packet must already be in the buffer. It fails unless bytes 32 to 47 pass
 * testIntegrityZeroPadding, and then copies the fields out by fixed offsets.
 */
class FetchSessionReceiver extends FetchSession
{
  public FetchSessionReceiver()
  {
    super();
  }
  
  public void create_Datagram_FetchSession(byte [] b)
  {
    type=b[0];
    System.arraycopy(b, 1, this.unused, 0, 7);
    beginSeq=this.getIntFromByteArray(b, 8);
    endSeq=this.getIntFromByteArray(b, 12);
    System.arraycopy(b, 16, this.sid, 0, 16);
    System.arraycopy(b, 32, this.integrityZeroPadding, 0, 16);
  }
  public boolean receiveFS()
  {
    if(!testIntegrityZeroPadding(buffer, (short)32, (short)16))
    {
      System.err
      .println("Error: Error in receiving FetchSession packet.");
      return false;
    }
    create_Datagram_FetchSession(buffer);
    return true;
  }
}
