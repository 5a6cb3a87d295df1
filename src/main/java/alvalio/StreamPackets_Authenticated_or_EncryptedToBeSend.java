/*
 * Serializes the copied fields into the inherited buffer at the same offsets the receiver reads.
 * Build it with the values first, then call datagrams_To_Buffer.
 */
package alvalio;

class StreamPackets_Authenticated_or_EncryptedToBeSend extends StreamPackets_Authenticated_or_Encrypted
{
 /**
  * Constructor for StreamPackets_Authenticated_or_EncryptedToBeSend which is used from sender method
  */

 public StreamPackets_Authenticated_or_EncryptedToBeSend(
		     	int    _sequenceNumber, 
		     	Timestamp    _timeStamp,
 			ErrorEstimate    _errorEstimate,
 			byte[]    _packetPadding)
 {
   super( _sequenceNumber, _timeStamp, _errorEstimate, _packetPadding );
 }

 public void datagrams_To_Buffer( )
 {
   // 32 bytes header

   Int_To_Buffer( sequenceNumber, 0 );

   Byte_To_Buffer( integrityZeroPadding1, 4); 
   
   Int_To_Buffer( timeStamp.integerPartOfSeconds, 16);

   Int_To_Buffer( timeStamp.fractionalPartOfSeconds, 20);

   buffer[24] = errorEstimate.s_z_scale;

   buffer[25] = errorEstimate.multiplier;

   Byte_To_Buffer( integrityZeroPadding2, 26); 

   // Padding starts right after the header, and the super constructor sized the buffer to 32 plus
   // the padding length, so it fills the buffer exactly.
   Byte_To_Buffer( packetPadding, 32);
 }

} // class StreamPackets_Authenticated_or_EncryptedToBeSend
