/*
 * Decodes an unauthenticated test packet that is already in the buffer: sequence number, the two
 * timestamp halves and two error-estimate bytes, followed by the padding.
 */
package alvalio;

class StreamPackets_UnauthenticatedReceiver extends StreamPackets_Unauthenticated
{

 /**
  * Constructor for StreamPackets_UnauthenticatedReceiver which is used from receiver method
  */

 public StreamPackets_UnauthenticatedReceiver( int paddingLength )
 {
   super( paddingLength );
 }

 public void create_Datagram_StreamPackets_Unauthenticated( )
 {
   sequenceNumber = getIntFromByteArray( buffer, 0 );

   timeStamp.integerPartOfSeconds = getIntFromByteArray( buffer, 4 );

   timeStamp.fractionalPartOfSeconds = getIntFromByteArray( buffer, 8 );

   errorEstimate.s_z_scale = buffer[12];

   errorEstimate.multiplier = buffer[13];

   // The padding starts right after the fixed header at PACKET_LENGTH, so the buffer must hold
   // PACKET_LENGTH plus packetPadding.length bytes.
   System.arraycopy( buffer, PACKET_LENGTH, packetPadding, 0, packetPadding.length );
 }
} // class StreamPackets_UnauthenticatedReceiver
