/*
 * Holds an unauthenticated stream packet: a 14-byte header followed by padding, with the inherited
 * buffer sized for both. The receiver constructor fixes the padding length in advance. The sender
 * constructor copies the caller's values.
 */
package alvalio;

class StreamPackets_Unauthenticated extends Packets
{
 /**
  * The header is 4 bytes of sequence number, 8 bytes of timestamp and 2 bytes of error estimate.
  */
 static final int PACKET_LENGTH = 14;

 int sequenceNumber;
 
 // 8 bytes
 Timestamp timeStamp = new Timestamp();
 
 // 2 bytes
 ErrorEstimate errorEstimate = new ErrorEstimate();
 
 byte packetPadding[];

 /**
  * Constructor for StreamPackets_Unauthenticated which is used from receiver method
  */

 public StreamPackets_Unauthenticated( int paddingLength )
 {
   // The padding length is fixed when the packet is built. The other fields keep their defaults
   // until something sets them.
   buffer = new byte[ PACKET_LENGTH + paddingLength];
   packetPadding = new byte[paddingLength];
 }

 /**
  * Constructor for StreamPackets_Unauthenticated which is used from sender method
  */

 public StreamPackets_Unauthenticated(
		     	int    _sequenceNumber, 
		     	Timestamp    _timeStamp,
     			ErrorEstimate    _errorEstimate,
     			byte[]    _packetPadding)
 {
   // For example, 20 bytes of padding give a 34-byte buffer.
   buffer = new byte[PACKET_LENGTH + _packetPadding.length];

   sequenceNumber = _sequenceNumber;
    
   timeStamp = new Timestamp( _timeStamp.integerPartOfSeconds, _timeStamp.fractionalPartOfSeconds );

   errorEstimate = new ErrorEstimate( _errorEstimate.s_z_scale, _errorEstimate.multiplier );

   // The padding is copied so the caller can reuse its own array.
   packetPadding = new byte[_packetPadding.length];
   System.arraycopy(_packetPadding, 0, packetPadding, 0, _packetPadding.length);

 }

public void process_Datagram_StreamPackets_Unauthenticated()
 {

   System.out.println( " sequenceNumber " + sequenceNumber );

   // The seconds are passed through unsignedIntToLong, and the fraction prints as a raw int, the
   // same as in the authenticated packet.
   System.out.println( " timeStamp.integerPartOfSeconds " + unsignedIntToLong(timeStamp.integerPartOfSeconds) );
   System.out.println( " timeStamp.fractionalPartOfSeconds " + timeStamp.fractionalPartOfSeconds );
   System.out.println( " errorEstimate.s_z_scale " + errorEstimate.s_z_scale);
   System.out.println( " errorEstimate.multiplier " + errorEstimate.multiplier ); 
   for ( int i = 0; i < packetPadding.length ; ++i )
     System.out.println( " packetPadding " + i + " " + packetPadding[i]); 
 }   
} // class StreamPackets_Unauthenticated
