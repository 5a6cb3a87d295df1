/*
 * Sends unauthenticated stream packets from one reusable object.
 * streamPackets_UnauthenticatedToBeSend refills the fields in place, and sendSPU serializes them
 * and hands the buffer to the inherited sendUDP.
 */
package alvalio;

import java.net.DatagramSocket;
import java.net.InetAddress;

class StreamPackets_UnauthenticatedToBeSend extends StreamPackets_Unauthenticated
{
 /**
  * Constructor for StreamPackets_UnauthenticatedToBeSend which is used from sender method
  */

 public StreamPackets_UnauthenticatedToBeSend(
		     	int    _sequenceNumber, 
		     	Timestamp    _timeStamp,
     			ErrorEstimate    _errorEstimate,
     			byte[]    _packetPadding)
 {
   super( _sequenceNumber, _timeStamp, _errorEstimate, _packetPadding );
 }
 
 public void datagrams_To_Buffer( HiResTimer hiResTimer )
 {
   // Every field except the timestamp is written first, so that only the clock read and two int
   // writes stand between the timestamp and the send.
   Int_To_Buffer(sequenceNumber, 0);

   // Offsets 12 and 13 follow the 4-byte sequence number and the timestamp that occupies offsets 4
   // to 11.
   buffer[12] = errorEstimate.s_z_scale;

   buffer[13] = errorEstimate.multiplier;

   Byte_To_Buffer( packetPadding, 14 );
   
   // take the send timestamp as late as possible
   timeStamp.timestamp(hiResTimer.microTime(),(short) 2);
   
   // The timestamp just read replaces any value set earlier through the refill method.
   Int_To_Buffer( timeStamp.integerPartOfSeconds, 4);

   Int_To_Buffer( timeStamp.fractionalPartOfSeconds, 8);
 }

 public void sendSPU(InetAddress ia, DatagramSocket ds, int port, HiResTimer hiResTimer)
 {
   // serializing
   datagrams_To_Buffer(hiResTimer);
   // Serialization must come first because sendUDP works from the filled buffer.
   sendUDP(ia, ds, port);
 }

 public void streamPackets_UnauthenticatedToBeSend( int _sequenceNumber, Timestamp _timeStamp, ErrorEstimate _errorEstimate, byte[] _packetPadding )
 {
   sequenceNumber = _sequenceNumber;

   // This value is overwritten with the current time when sendSPU serializes the packet.
   timeStamp.timestamp( _timeStamp.integerPartOfSeconds, _timeStamp.fractionalPartOfSeconds );

   errorEstimate.errorEstimate( _errorEstimate.s_z_scale, _errorEstimate.multiplier );

   // Exactly packetPadding.length bytes are copied, so a shorter source array throws and a longer
   // one is cut off.
   System.arraycopy(  _packetPadding, 0, packetPadding, 0, packetPadding.length );

 }

} // class StreamPackets_UnauthenticatedToBeSend
