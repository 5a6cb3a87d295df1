package alvalio;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

/**
 *
 * Base class for OWAMP (One Way Active Measurement Protocol)
 */

public class Packets extends OWAMP_Base {

    static final long _2POW31 = 2147483648L;	// 2^31
    protected byte[] buffer;		// Buffer for transmission and rx of packets

    public Packets(int length)
    {
	buffer = new byte[length];
    }

    public Packets()
    {

    }

    /**
     * Convert a signed 32 bit integer to unsigned long (64 bits)
     */

    public static long unsignedIntToLong ( int val ) {
	if((val & 0x80000000) == 0x80000000) {
	    long aux = val & 0x7fffffff;
	    return ((aux + 0x80000000L ));
	}
	return val;
    }

    /**
     * Convert a unsigned 64 bit integer to signed integer (32 bits)
     */
    public int longToUnsignedInt ( long val ) {
	int a = 0;
	if(val > 2147483647L) {
	    a = (int)(val - 0x80000000L);
	    return (a | 0x80000000);
	}
	return (int)val;
    }

    /**
     * put an integer value into buffer
     */
    public void Int_To_Buffer(int val, int pos) {
	valToBuffer(val, 4, pos);
    }

    /**
     * put a short value into buffer
     */
    public void Short_To_Buffer(short val, int pos){
	valToBuffer(val, 2, pos);
    }

    /**
     * put a byte array (bytes) into buffer
     */
    public void Byte_To_Buffer( byte[] buf, int pos ) {
	for (int i=0;i<buf.length;i++) {
	    buffer[pos + i] = buf[i];
	}
    }

    //conversao de um inteiro em byte
    public void valToBuffer(long val, int valLength, int pos) {
	for(int iInd = 0; iInd < valLength; iInd++) {
	    buffer[pos + valLength - 1 - iInd] = (byte)((val >> (iInd << 3)) & 0xFFL);
	}
    }

    /* put a unsigned byte value into signed int */
    public static int unsignedByteToInt(byte b) {
	return (int) b & 0xFF;
    }


    /*    Convert a unsigned 8 bit integer to signed integer (16 bits) */
    public static short unsignedByteToShort(byte b) {
	{
	    if((b & 0x80) == 0x80 )
	    {
		return (short)(0x80 + (b & 0x7F));
	    }
	    return (short)b;
	}
    }


    //retrieve an integer value from buffer
    public static int getIntFromByteArray(byte[] array, int pos) {
	int i = 0;
	i+=(unsignedByteToInt(array[pos++]) << 24);
	i+=(unsignedByteToInt(array[pos++]) << 16);
	i+=(unsignedByteToInt(array[pos++]) << 8);
	i+=(unsignedByteToInt(array[pos++]) << 0);

	return i;
    }


    //retrieve an unsignet integer value & return long
    // 32 bit (4 bytes)
    public static long getUnsignedIntFromByteArray(byte[] array, int pos) {
	//if this value is negative (two complement)
	if ( (array[pos] & 0x80) == 0x80) { 
	    long i = 0;
	    i += ((array[pos++] & 0x7F) << 24);
	    i += (unsignedByteToInt( array[pos++]) << 16);
	    i += (unsignedByteToInt( array[pos++]) << 8);
	    i += (unsignedByteToInt( array[pos++]) << 0);
	    i += java.lang.Integer.MAX_VALUE;
	    i += 1;

	    return i;
	}
	else {
	    //if this value is positive

	    int i = 0;
	    i += (unsignedByteToInt( array[pos++]) << 24);
	    i += (unsignedByteToInt( array[pos++]) << 16);
	    i += (unsignedByteToInt( array[pos++]) << 8);
	    i += (unsignedByteToInt( array[pos++]) << 0);
	    return i;
	}
    }


    //retrieve a short value from buffer
    public short getShortFromByteArray(byte[] array, int pos) {
	short i = 0;
	i+=(unsignedByteToInt(array[pos++]) << 8);
	i+=(unsignedByteToInt(array[pos++] )<< 0);
	return i;
    }

    /**
     * Send Packet in TCP protocol
     */

    public boolean sendTCP(Socket  theSocket, int buffer_length) {
	try{
	    OutputStream theOutputStream = theSocket.getOutputStream();
	    theOutputStream.write(buffer, 0, buffer_length);
	    theOutputStream.flush();
	    return true;
	} 
	catch (IOException e) {		
	    System.err.println(e);
	} // catch		
	return false;
    } // sendTCP

    /**
     * Send Packet in UDP protocol
     */
    public boolean sendUDP(InetAddress ia, DatagramSocket ds, int port)
    {
	try
	{
	    DatagramPacket dp = new DatagramPacket(buffer, buffer.length, ia, port);
	    ds.send(dp);

	    return true;
	} 
	catch (IOException e) {		
	    System.err.println("Error: " + e);
	} // catch
	catch (Exception e)
	{
	    System.err.println("Error: " + e);
	} // catch

	return false;
    } // sendUDP



    /**
     * Test the integrity (all zero byte) of the Integrity Zero Padding fields
     */

    public boolean testIntegrityZeroPadding(byte[] _buffer, short pos, short length)
    {
	for (int i=0; i< length; i++)
	    if(_buffer[pos + i] != 0) {
		System.err.println("Error: Integrity Zero Padding should be all zero");
		return false; 
	    }
	return true;
    }

    public int findSession(byte[] sid, RequestSession[] arrayOfdataRS, Socket[] arrayOfSocketToS_R, int numRS) {
	int j = 0;
	// Search for a session with sid 
	for (int i=0; i<numRS; i++)
	{
	    // Check if a session is already closed.
	    if(!arrayOfSocketToS_R[i].isClosed())
	    {
		for (j=0; j<sid.length; j++)
		    if (sid[j] != arrayOfdataRS[i].sid[j]) break;

		if (j == sid.length) return i;	// in position i is the session to used in this request
	    }
	}	
	return -1;
    }





} // class
