/*
 * Packs the NTP header fields inherited from NTP_Message into the 48-byte buffer and sends it over
 * UDP. datagrams_To_Buffer writes each field at its fixed offset and stamps the transmit timestamp
 * last. Both sendMessage overloads fill the buffer before calling sendUDP. The overload without a
 * timer encodes a transmit time of 0.0.
 */
package alvalio;

import java.net.DatagramSocket;
import java.net.InetAddress;

class NTP_MessageToBeSend extends NTP_Message
{
    public NTP_MessageToBeSend (byte versionNumber)
    {
        super(versionNumber);
    }
    
    public NTP_MessageToBeSend ()
    {
        super();
    }

    public void datagrams_To_Buffer (HiResTimer hiResTimer)
    { 
    	// Leap indicator goes in the top two bits, version in the next three and mode in the low
    	// three; e.g. 0<<6 | 3<<3 | 3 = 24 + 3 = 27, i.e. 0x1B.
    	buffer[0] = (byte)(leapIndicator << 6 | versionNumber << 3 | mode);				//Byte 1      	
    	buffer[1] = (byte)stratum;												//Byte 2
    	buffer[2] = pollInterval;											//Byte 3
    	buffer[3] = precision;												//Byte 4
         	
    	// Root delay becomes 16.16 fixed point by scaling with 65536, then is written highest byte
    	// first; e.g. 0.5 gives 32768, stored as 00 00 80 00.
    	int rootDelayAux = (int)(rootDelay * 65536.0);					//Bytes 5 to 8
    	buffer[4] = (byte)((rootDelayAux >> 24) & 0xFF); 
        buffer[5] = (byte)((rootDelayAux >> 16) & 0xFF);
        buffer[6] = (byte)((rootDelayAux >>  8) & 0xFF);
        buffer[7] = (byte)((rootDelayAux >>  0) & 0xFF);
                 
        // Same 16.16 scaling, held in a long; only its low 32 bits reach the buffer.
        long rootDispersionAux = (long)(rootDispersion * 65536.0);		//Bytes 9 to 12
        buffer[8] = (byte)((rootDispersionAux >> 24) & 0xFF); 
        buffer[9] = (byte)((rootDispersionAux >> 16) & 0xFF);
        buffer[10] = (byte)((rootDispersionAux >>  8) & 0xFF);
        buffer[11] = (byte)((rootDispersionAux >>  0) & 0xFF);
       
        buffer[12] = referenceIdentifier[0];									//Bytes 13 to 16
        buffer[13] = referenceIdentifier[1];
        buffer[14] = referenceIdentifier[2];
        buffer[15] = referenceIdentifier[3];
                 
        Int_To_Buffer(referenceTimestamp.integerPartOfSeconds, 16);				//Bytes 17 to 20
        Int_To_Buffer(referenceTimestamp.fractionalPartOfSeconds, 20);			//Bytes 21 to 24
                                                                        
        Int_To_Buffer(originateTimestamp.integerPartOfSeconds, 24);				//Bytes 25 to 28
        Int_To_Buffer(originateTimestamp.fractionalPartOfSeconds, 28);			//Bytes 29 to 32
                
        Int_To_Buffer(receiveTimestamp.integerPartOfSeconds, 32);				//Bytes 33 to 36
        Int_To_Buffer(receiveTimestamp.fractionalPartOfSeconds, 36);			//Bytes 37 to 40
        
        
	    // The transmit time is read only after every other field is packed, just before sending;
	    // with no timer it is encoded from 0.0.
	    if (hiResTimer != null)
	    {		    	
	    	transmitTimestamp.timestamp (hiResTimer.milliTime (), (short)1);
	    }
	    else 
	    {
	    	transmitTimestamp.timestamp (0.0, (short)1);
	    }             	
	    Int_To_Buffer(transmitTimestamp.integerPartOfSeconds, 40);			//Bytes 41 to 44
	    Int_To_Buffer(transmitTimestamp.fractionalPartOfSeconds, 44);		//Bytes 45 to 48
    }    
    
    public boolean 
      sendMessage 
           (InetAddress ia,  DatagramSocket ds,  int port,
            HiResTimer hiResTimer)
    {	
        // The buffer must be filled before sendUDP is called; its boolean result is returned
        // unchanged.
        datagrams_To_Buffer (hiResTimer);
    	return sendUDP (ia, ds, port);
    }
    
    public boolean 
      sendMessage 
           (InetAddress ia,  DatagramSocket ds,  int port)
    {	
        // Passing null makes the transmit timestamp 0.0.
        datagrams_To_Buffer (null);
    	return sendUDP (ia, ds, port);
    }                          
}
