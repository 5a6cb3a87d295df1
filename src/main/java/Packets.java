import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class Packets extends OWAMP_Base {

    static final long _2POW31 = (long)2*(long)1024*(long)1024*(long)1024; /* 2^31 = 2147483648 */

    protected byte[] buffer;


    public Packets (int length) {
        buffer = new byte[length];
    } // end Packets constructor

    public Packets () {
    }


    public static long unsignedIntToLong (int i32) {

        if (((long)i32 & 0x80000000) == 0x80000000)
            return (((long)i32 & 0x7FFFFFFF) + _2POW31);
        else
	    return (long)i32;
    }


    public int longToUnsignedInt ( long l64) {

        int i = 0;

	if (l64 > Integer.MAX_VALUE) {

	    l64 = l64 - _2POW31;
	    i = (int)l64;
	    return (i | 0x80000000);

        } else
	  return (int) l64;
    }



    public void  Int_To_Buffer (int i32, int offset) {
        valToBuffer (i32, 4, offset);
    } // end Int_To_Buffer


    public void  Short_To_Buffer (short i16, int offset) {
        valToBuffer (i16, 2, offset);
    } // end Short_To_Buffer



    public void Byte_To_Buffer (byte[] datagram, int offset) {

    for (int i = 0; i < datagram.length; i++) buffer [offset + i] = datagram [i];
    } // end Byte_To_Buffer


    public void valToBuffer (long l64, int length, int offset) {
        int i = 0;
	while (i < length) {
	    buffer[offset + (length - 1) - i] = (byte) ((l64 >> (i * 8)) & 0xFF); // big-endian
	    i++;
      }
   } // end valToBuffer




// conversion from unsigned byte to integer
public static int unsignedByteToInt (byte b) {
   return (int) b & 0xFF;
}//end unsignedByteToInt

// conversion from unsigned byte to short
public static short unsignedByteToShort (byte b) {

   short st = 0;
   if((b&0x80) == 0x80) { // negative
      st = (short)(0x80+(b&0x7F));
      return st;
   } else
      return (short) b;

}//end unsignedByteToShort


// conversion from byte array for Integer
public static int getIntFromByteArray (byte[] bytes, int startIndex){
 int i = startIndex;
 int p = 0;
 // collate the values in the byte array into an integer value
 p = p + (unsignedByteToInt(bytes[i++]) << 24);
 p = p + (unsignedByteToInt(bytes[i++]) << 16);
 p = p + (unsignedByteToInt(bytes[i++]) << 8);
 p = p + (unsignedByteToInt(bytes[i++]) << 0);
 return p;
}

public static long getUnsignedIntFromByteArray (byte[] bytes, int startIndex){

 int i = startIndex;
 long j = 0;
 // collate the values in the byte array into an integer value

 if ((bytes[i] & 0x80) == 0x80){
     j = j + ((bytes[i++] & 0x7F) << 24);
     j = j + (unsignedByteToInt(bytes[i++]) << 16);
     j = j + (unsignedByteToInt(bytes[i++]) << 8);
     j = j + (unsignedByteToInt(bytes[i++]) << 0);
     j = j + _2POW31;
 } else {
        j = j + (unsignedByteToInt(bytes[i++]) << 24);
        j = j + (unsignedByteToInt(bytes[i++]) << 16);
        j = j + (unsignedByteToInt(bytes[i++]) << 8);
        j = j + (unsignedByteToInt(bytes[i++]) << 0);
     }
 return j;

}


// conversion from byte array for Short
public short getShortFromByteArray (byte[] bytes, int startIndex){
 int i = startIndex;
 short p = 0;
 // collate the values in the byte array into a short value
 p += (unsignedByteToInt(bytes[i++]) << 8);
 p += (unsignedByteToInt(bytes[i++]) << 0);
 return p;
}




	public boolean sendTCP (Socket socketS, int length) {

            try {
              OutputStream fsocketoutput = socketS.getOutputStream();
	      fsocketoutput.write(buffer, 0, length);
              fsocketoutput.flush();
              return true;
            } catch (IOException e){
              System.err.println(e); return false;}
    	}//end sendTCP



	public boolean sendUDP (InetAddress receiver, DatagramSocket socketUDP, int portUDP) {

             try{

               DatagramPacket pkt_test = new DatagramPacket(buffer, buffer.length, receiver, portUDP);
               socketUDP.send(pkt_test);
               return true;

              } catch (IOException e) { System.err.println("Error: " + e); return false;}
                catch (Exception e) { System.err.println("Error: " + e); return false;
                }
	}//end sendUDP


	public boolean testIntegrityZeroPadding (byte[] buffer, short position, short lengthIPZ) {

        for (int i = 0; i < lengthIPZ; i++) {
                if (buffer[position + i] != 0) {
                  System.err.println("Error: Integrity Zero Padding should be all zero");
                  return false;
                }
             }
        return true;
     } // end testIntegrityZeroPadding


    //find session in the current session, sessionID is the SID in REQUEST SESSION
    //messageCounter is the number of accepted or pending sessions.
    public int findSession (byte[] sessionID, RequestSession[] accepted, Socket[] socketTCPConnection, int messageCounter) {

	    for (int i = 0; i < messageCounter; i++) { // the number of the current sessions

                if (!socketTCPConnection[i].isClosed()) {
                      int j = 0;
                      while ((j < sessionID.length) && (sessionID[j] == accepted[i].sid[j]))
                                 j++;
                      if (j == sessionID.length)
                             return i;
                      }
              } //end i
          return -1;
       } //end findSession

}// end class Packets
