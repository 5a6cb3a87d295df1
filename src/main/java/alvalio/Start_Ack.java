package alvalio;

class Start_Ack extends Packets{


	//Packet length of Start_Ack packet in bytes
	static final int PACKET_LENGTH = 32;
	
	//packet fields:
	// behavior field in case of accepting session 
	byte accept;
	byte[] mbz;		//unused bytes
	byte[] integrityZeroPadding;	
	
	public Start_Ack(byte _accept) {
		buffer = new byte[PACKET_LENGTH]; 
		mbz = new byte[15];
		integrityZeroPadding = new byte[16];

		accept = _accept;

		for (int c=0; c<mbz.length; c++){
			mbz[c] = 0;		
		}
		for (int c=0; c<integrityZeroPadding.length; c++){
			integrityZeroPadding[c] = 0;		
		}
	}  

	public Start_Ack(){
		buffer = new byte[PACKET_LENGTH]; 
		mbz = new byte[15];
		integrityZeroPadding = new byte[16];
	}
	
	public void process_Datagram_Start_Ack(){
	
		System.out.println(" accept "+accept);
	
		for (int i=0; i< mbz.length; i++)
			System.out.println(" unused "+i+" "+mbz[i]);
		
		for (int i=0; i< integrityZeroPadding.length; i++)
			System.out.println(" integrityZeroPadding "+i+" "+integrityZeroPadding[i]);
	
	}
	
}//end:public class Start_Ack
