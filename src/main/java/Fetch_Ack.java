/*
 * class Fetch_Ack is the server's answer to a FetchSession
 * @param Accept servers accept reject a fetch 
 * @param finished whether the session is finished
 * @param nextSeqno, numSkipRanges, numRecords describe the records that follow
 * 
 * */

class Fetch_Ack extends Packets
{

  final static int PACKET_LENGTH = 32;
  
  public Fetch_Ack(byte accept1,byte finished1,int nextSeqno1,int numSkipRanges1,int numRecords1)
  {
    super();
    buffer = new byte[Fetch_Ack.PACKET_LENGTH];
    accept=accept1;
    finished=finished1;
    for(int i=0;i<mbz.length;i++)
    {
      mbz[i]=0;
    }
    nextSeqno=nextSeqno1;
    numSkipRanges=numSkipRanges1;
    numRecords=numRecords1;
    for(int i=0;i<integrityZeroPadding.length;i++)
    {
      integrityZeroPadding[i]=0;
    }
  }
  
  public Fetch_Ack()
  {
    super();
    buffer = new byte[Fetch_Ack.PACKET_LENGTH];
  }
  byte accept;
  byte finished;
  byte [] mbz=new byte[2];  
  int nextSeqno;
  int numSkipRanges;
  int numRecords;
  byte[]integrityZeroPadding=new byte[16];         
  public void process_Datagram_Fetch_Ack()
  {
    System.out.println(" accept " + accept);
    System.out.println(" finished " + finished);
    for(int i=0;i<mbz.length;i++)
    {
      System.out.println(" unused " + i + " " + mbz[i]);
    }
    System.out.println(" nextSeqno " + nextSeqno);
    System.out.println(" numSkipRanges " + numSkipRanges);
    System.out.println(" numRecords " + numRecords);
    for(int i=0;i<integrityZeroPadding.length;i++)
    {
      System.out.println(" integrityZeroPadding " + i + " " + integrityZeroPadding[i]);
    }
  }
}
