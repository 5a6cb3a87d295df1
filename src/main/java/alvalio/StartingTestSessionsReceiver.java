/*
 * Parses a received message into the fields: byte 0 is the type, bytes 1-15 are unused, bytes
 * 16-31 are padding. Input shorter than 32 bytes throws.
 */
package alvalio;

class StartingTestSessionsReceiver extends  StartingTestSessions {

	public StartingTestSessionsReceiver(){
		
	}
	
	public void create_Datagram_StartingTestSessions(byte[] _buffer){
		
		//	buffer to StartingTestSessions datagrams
		type=_buffer[0];
		System.arraycopy(_buffer,1,unused,0,15);
		System.arraycopy(_buffer,16,integrityZeroPadding,0,16);

	}//end:create_Datagram_StartingTestSessions
}
