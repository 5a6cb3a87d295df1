/*
 * Holds one authenticated-or-encrypted stream packet: a 32-byte header followed by padding of any
 * length, together with the inherited buffer sized for them. The receiver constructor allocates
 * only the header buffer and leaves the fields for the subclass to fill from a datagram. The
 * sender constructor copies the caller's values so the sending subclass can write them into the
 * buffer. The print method dumps every field, so it needs packetPadding to be set first.
 */
package alvalio;

class StreamPackets_Authenticated_or_Encrypted extends Packets
{
 /**
  * The header adds up to 4 bytes of sequence number, 12 zero bytes, 8 bytes of timestamp, 2 bytes
  * of error estimate and 6 zero bytes, which is 32 in all.
  */
 static final int PACKET_LENGTH = 32;

 // 4 bytes
 int sequenceNumber;
 
 // 8 bytes
 Timestamp timeStamp = new Timestamp();
 
 // 2 bytes
 ErrorEstimate errorEstimate = new ErrorEstimate();

 byte packetPadding[];

 byte integrityZeroPadding1[] = new byte[12];
 byte integrityZeroPadding2[] = new byte[6];

 /**
  * Constructor for StreamPackets_Authenticated_or_Encrypted which is used from receiver method
  */

 public StreamPackets_Authenticated_or_Encrypted()
 {
   // packetPadding stays null here until a receiver fills it, so printing before that point fails
   // at the padding loop.
   buffer = new byte[ PACKET_LENGTH ];
 }

 /**
  * Constructor for StreamPackets_Authenticated_or_Encrypted which is used from sender method
  */

 public StreamPackets_Authenticated_or_Encrypted(
		     	int    _sequenceNumber, 
		     	Timestamp    _timeStamp,
 			ErrorEstimate    _errorEstimate,
 			byte[]    _packetPadding)
 {
   // Header plus padding, so a 10-byte padding gives a 42-byte buffer.
   buffer = new byte[ PACKET_LENGTH + _packetPadding.length ];

   sequenceNumber = _sequenceNumber;
    
   // New Timestamp and ErrorEstimate objects and a padding copy keep later changes to the caller's
   // objects out of this packet.
   timeStamp = new Timestamp( _timeStamp.integerPartOfSeconds, _timeStamp.fractionalPartOfSeconds );

   errorEstimate = new ErrorEstimate( _errorEstimate.s_z_scale, _errorEstimate.multiplier );

   packetPadding = new byte[_packetPadding.length];
   System.arraycopy(_packetPadding, 0, packetPadding, 0, _packetPadding.length);

   for ( int c = 0; c < integrityZeroPadding1.length ; ++c ) 
    integrityZeroPadding1[c] = 0;

   for ( int c = 0; c < integrityZeroPadding2.length ; ++c ) 
    integrityZeroPadding2[c] = 0;
 }

 // display packet info

 public void process_Datagram_StreamPackets_Authenticated_or_Encrypted()
 {

   System.out.println( " sequenceNumber " + sequenceNumber );

   for ( int i = 0; i < integrityZeroPadding1.length ; ++i )
     System.out.println( " integrityZeroPadding1 " + i + " " + integrityZeroPadding1[i]);
   // The integer seconds go through unsignedIntToLong before printing, while the fractional part
   // prints as a raw int.
   System.out.println( " timeStamp.integerPartOfSeconds " + unsignedIntToLong(timeStamp.integerPartOfSeconds) );
   System.out.println( " timeStamp.fractionalPartOfSeconds " + timeStamp.fractionalPartOfSeconds );
   System.out.println( " errorEstimate.s_z_scale " + errorEstimate.s_z_scale);
   System.out.println( " errorEstimate.multiplier " + errorEstimate.multiplier ); 
   for ( int i = 0; i < integrityZeroPadding2.length ; ++i )
     System.out.println( " integrityZeroPadding2 " + i + " " + integrityZeroPadding2[i]);
   for ( int i = 0; i < packetPadding.length ; ++i )
     System.out.println( " packetPadding " + i + " " + packetPadding[i]); 
 }
} // class StreamPackets_Authenticated_or_Encrypted
