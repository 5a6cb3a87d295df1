/*
 * Fills the inherited packet fields from received bytes at fixed header offsets and turns every
 * byte after the 32-byte header into padding. The inherited buffer is not touched.
 */
package alvalio;

class StreamPackets_Authenticated_or_EncryptedReceiver extends StreamPackets_Authenticated_or_Encrypted
{

 /**
  * Constructor for StreamPackets_Authenticated_or_EncryptedReceiver which is used from receiver method
  */

 public StreamPackets_Authenticated_or_EncryptedReceiver( )
 {
 }

 public void create_Datagram_StreamPackets_Authenticated_or_Encrypted ( byte[] _buffer, int _buffer_length )
 {
   // The count of valid bytes must cover the header and fit inside the array, so a length of 40 in
   // a 100-byte array is accepted and yields 8 padding bytes.
   if ( _buffer == null || _buffer_length < PACKET_LENGTH || _buffer_length > _buffer.length )
     throw new IllegalArgumentException( "invalid datagram length " + _buffer_length );

   sequenceNumber = getIntFromByteArray( _buffer, 0 );

   // Offsets 4 to 15 are the first zero block, 16 to 23 the timestamp, 24 and 25 the error
   // estimate, and 26 to 31 the second zero block.
   System.arraycopy( _buffer, 4, integrityZeroPadding1, 0, 12 ) ;

   timeStamp.integerPartOfSeconds = getIntFromByteArray( _buffer, 16 );

   timeStamp.fractionalPartOfSeconds = getIntFromByteArray( _buffer, 20 );

   errorEstimate.s_z_scale = _buffer[24];

   errorEstimate.multiplier = _buffer[25];

   System.arraycopy( _buffer, 26, integrityZeroPadding2, 0, 6 ) ;

   packetPadding = new byte [ ( _buffer_length - PACKET_LENGTH ) ];

   System.arraycopy( _buffer, PACKET_LENGTH, packetPadding, 0, ( _buffer_length - PACKET_LENGTH ) ) ;
 }
} // class StreamPackets_Authenticated_or_EncryptedReceiver
