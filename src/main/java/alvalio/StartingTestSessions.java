/*
 * Holds a 32-byte start-sessions control message: a type byte set to 2, 15 unused bytes and 16
 * integrity zero-padding bytes. Subclasses fill the buffer or read it, and the print method lists
 * every field.
 */
package alvalio;

class StartingTestSessions extends Packets {

	//Packet length of StartingTestSessions packet in bytes
	static final int PACKET_LENGTH = 32;
	
	//message type
	byte type;
	byte[] unused;
	byte[] integrityZeroPadding;
	
	public StartingTestSessions() 
	{	 
		buffer = new byte[PACKET_LENGTH]; 
		unused = new byte[15];
		integrityZeroPadding = new byte[16];
		
		// The receiving subclass overwrites this with the byte it reads.
		type=2;
		for (int c=0; c<unused.length; c++){
			unused[c] = 0;		
		}
		for (int c=0; c<integrityZeroPadding.length; c++){
			integrityZeroPadding[c] = 0;		
		}
	} 
	
	public void process_Datagram_StartingTestSessions(){
		
		System.out.println(" type "+type);
		
		for (int i=0; i< unused.length; i++)
			System.out.println(" unused "+i+" "+unused[i]);
		
		for (int i=0; i< integrityZeroPadding.length; i++)
			System.out.println(" integrityZeroPadding "+i+" "+integrityZeroPadding[i]);

	}
	
	
}
