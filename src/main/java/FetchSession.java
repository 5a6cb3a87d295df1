/*
 * class FetchSession requests a range of records of a session
 * @param Type  always 4 for a FetchSession
 * @param beginSeq first requested record
 * @param endSeq last requested record
 * 
 * */

class FetchSession extends Packets
{

  final static int PACKET_LENGTH = 48;
  
  public FetchSession(int beginSeq1,int endSeq1,byte[] sid1)
  {
    super();
    buffer = new byte[FetchSession.PACKET_LENGTH];
    type=4;
    for(int i=0;i<unused.length;i++)
    {
      unused[i]=0;
    }
    beginSeq=beginSeq1;
    endSeq=endSeq1;
    sid=sid1;
    for(int i=0;i<integrityZeroPadding.length;i++)
    {
      integrityZeroPadding[i]=0;
    }
  }
  
  public FetchSession()
  {
    super();
    buffer = new byte[FetchSession.PACKET_LENGTH];
    type=4;
  }
  //the values is 4, when a packet is a FetchSession
  byte type ;
  //unused bytes
  byte [] unused=new byte[7];
  //Application session requested record range             
  int beginSeq;
  //Application session requested record range
  int endSeq;                             
  // the sid have 16 length
  byte [] sid=new byte[16];      
  //integrity control value
  byte[]integrityZeroPadding=new byte[16];         
  
  public void process_Datagram_FetchSession()
  {
    System.out.println(" type " + type);
    for(int i=0;i<unused.length;i++)
    {
      System.out.println(" unused " + i + " " + unused[i]);
    }
    System.out.println(" beginSeq " + beginSeq);
    System.out.println(" endSeq " + endSeq);
    for(int i=0;i<sid.length;i++)
    {
      System.out.println(" sid " + i + " " + (sid[i]&0xff));
    }
    
    for(int i=0;i<integrityZeroPadding.length;i++)
    {
      System.out.println(" integrityZeroPadding " + i + " " + integrityZeroPadding[i]);
    }
  }
  
  
}
