/*
 * Serializes the inherited NTP message fields into the inherited byte buffer and then sends it
 * over UDP. Header bytes fill offsets 0 to 15, and four timestamps fill offsets 16 to 47 as pairs
 * of 4-byte words. Both sendMessage overloads first rebuild the buffer, which stamps the transmit
 * time, and then call sendUDP, so every send carries a freshly taken transmit timestamp.
 */
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 *
 * Class <code>NTP_MessageToBeSend</code> implements a NTP message to be send.
 * 
 */
class NTP_MessageToBeSend extends NTP_Message {
     
     /**
       * Constructor.
       */
     public NTP_MessageToBeSend(byte versionNumber){
          super(versionNumber); 
     }
     
     /**
       * Constructor.
       */
     public  NTP_MessageToBeSend() { 
     
     }

     /** 
       * Creates a datagram to be send, a buffer, from the NTP message.
       *
       */
     public void datagrams_To_Buffer(HiResTimer hiResTimer) {
          // Packs three fields into one byte: leap indicator in the top 2 bits, version in bits 3
          // to 5, mode in the low 3 bits. Nothing is masked, so each value must fit its width. For
          // example, 0, 3 and 3 give 0x1B.
          buffer[0] = (byte)(leapIndicator << 6 | versionNumber << 3 | mode);
          buffer[1] = (byte) stratum;
          buffer[2] = pollInterval;
          buffer[3] = precision;
          // Root delay becomes 16.16 fixed point, written big-endian. For example, 0.5 gives
          // 32768, which is written as 00 00 80 00.
          int l = (int) (rootDelay * 65536.0);
          buffer[4] = (byte)((l >> 24) & 0xff);
          buffer[5] = (byte)((l >> 16) & 0xff);
          buffer[6] = (byte)((l >> 8) & 0xff);
          buffer[7] = (byte)(l & 0xff);
          // Root dispersion uses the same 16.16 scaling. Only the low 32 bits of the long are
          // written.
          long ul = (long) (rootDispersion * 65536.0);
          buffer[8] = (byte)((ul >> 24) & 0xff);
          buffer[9] = (byte)((ul >> 16) & 0xff);
          buffer[10] = (byte)((ul >> 8) & 0xff);
          buffer[11] = (byte)(ul & 0xff);
          // The reference identifier is copied as four raw bytes.
          buffer[12] = referenceIdentifier[0];
          buffer[13] = referenceIdentifier[1];
          buffer[14] = referenceIdentifier[2];
          buffer[15] = referenceIdentifier[3];
          // Each timestamp is written as two 4-byte words, whole seconds first and then the
          // fraction.
          Int_To_Buffer(referenceTimestamp.integerPartOfSeconds, 16);
          Int_To_Buffer(referenceTimestamp.fractionalPartOfSeconds, 20);
          Int_To_Buffer(originateTimestamp.integerPartOfSeconds, 24);
          Int_To_Buffer(originateTimestamp.fractionalPartOfSeconds, 28);
          Int_To_Buffer(receiveTimestamp.integerPartOfSeconds, 32);
          Int_To_Buffer(receiveTimestamp.fractionalPartOfSeconds, 36);
          // The transmit time is read only now, just before it is written, so it is as close to
          // the actual send as the serialization allows. With no timer it is built from 0.0.
          if(hiResTimer!=null) transmitTimestamp.timestamp(hiResTimer.milliTime(), (short) 1);
          else transmitTimestamp.timestamp(0.0, (short) 1);
          Int_To_Buffer(transmitTimestamp.integerPartOfSeconds, 40);
          Int_To_Buffer(transmitTimestamp.fractionalPartOfSeconds, 44);
    }

     /** 
       * Sends a datagram to be send, a buffer, from the NTP message.
       *
       */
     public boolean sendMessage(InetAddress address, DatagramSocket socket, int port, HiResTimer hiResTimer) {
          // The timer-based stamp is taken here. The result is whatever sendUDP reports.
          datagrams_To_Buffer(hiResTimer);
          return sendUDP(address, socket, port);
     }
     
     /** 
       * Sends a datagram to be send, a buffer, from the NTP message.
       *
       */
     public boolean sendMessage(InetAddress address, DatagramSocket socket, int port) {
          // Without a timer, the transmit timestamp is built from 0.0 instead of the current time.
          datagrams_To_Buffer(null);
          return sendUDP(address, socket, port);
     }
}
