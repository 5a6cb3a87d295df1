package alvalio;

import java.util.Calendar;

/*
 * NTP message (RFC 1305), as used by HiResTimer2: the timestamps are held
 * as seconds since 1/1/1900 (NTP epoch) in doubles.
 *
 * Bytes 1 to 4:   LI (2 bits) | VN (3 bits) | Mode (3 bits), Stratum, Poll, Precision
 * Bytes 5 to 8:   Root Delay
 * Bytes 9 to 12:  Root Dispersion
 * Bytes 13 to 16: Reference Identifier
 * Bytes 17 to 24: Reference Timestamp (64)
 * Bytes 25 to 32: Originate Timestamp (64)
 * Bytes 33 to 40: Receive Timestamp (64)
 * Bytes 41 to 48: Transmit Timestamp (64)
 *
 * Each timestamp: Integer Part (32 bits) | Fractional Part (32 bits)
 */

class NtpMessage
{
    static final int PACKET_LENGTH = 48;
    static final long NTP2UNIX = 2208988800L;
    static final double EXP2POW32 = 4294967296.0;

    double originateTimestamp = 0;
    double receiveTimestamp = 0;
    double transmitTimestamp = 0;

    // A client request (version 3, mode 3)
    public NtpMessage()
    {
    }

    // A message received from the NTP server
    public NtpMessage(byte[] array)
    {
        setMessage(array);
    }

    public void setMessage(byte[] array)
    {
        originateTimestamp = decodeTimestamp(array, 24);		//Bytes 25 to 32
        receiveTimestamp = decodeTimestamp(array, 32);			//Bytes 33 to 40
        transmitTimestamp = decodeTimestamp(array, 40);			//Bytes 41 to 48
    }

    public byte[] toByteArray()
    {
        byte[] buffer = new byte[PACKET_LENGTH];

        buffer[0] = (byte)(0 << 6 | 3 << 3 | 3);				//Byte 1: leap indicator 0, version 3, mode 3 (client)

        encodeTimestamp(buffer, 24, originateTimestamp);		//Bytes 25 to 32
        encodeTimestamp(buffer, 32, receiveTimestamp);			//Bytes 33 to 40
        encodeTimestamp(buffer, 40, transmitTimestamp);			//Bytes 41 to 48
        return buffer;
    }

    public String toString()
    {
        return "Originate timestamp: " + timestampToString(originateTimestamp) + "\n" +
               "Receive timestamp:   " + timestampToString(receiveTimestamp) + "\n" +
               "Transmit timestamp:  " + timestampToString(transmitTimestamp);
    }

    // Writes the timestamp (seconds since 1900) as 32.32 fixed point at array[pointer]
    public static void encodeTimestamp(byte[] array, int pointer, double timestamp)
    {
        long integerPart = (long)timestamp;
        long fractionalPart = (long)((timestamp - integerPart) * EXP2POW32);

        for (int i = 0; i < 4; i++)
        {
            array[pointer + i] = (byte)((integerPart >> (24 - 8 * i)) & 0xFF);
            array[pointer + 4 + i] = (byte)((fractionalPart >> (24 - 8 * i)) & 0xFF);
        }
    }

    // Reads the 32.32 fixed point timestamp at array[pointer] as seconds since 1900
    private static double decodeTimestamp(byte[] array, int pointer)
    {
        long integerPart = 0;
        long fractionalPart = 0;

        for (int i = 0; i < 4; i++)
        {
            integerPart = (integerPart << 8) | (array[pointer + i] & 0xFF);
            fractionalPart = (fractionalPart << 8) | (array[pointer + 4 + i] & 0xFF);
        }
        return integerPart + fractionalPart / EXP2POW32;
    }

    public static String timestampToString(double timestamp)
    {
        if (timestamp == 0)
            return "0";

        double milliseconds = (timestamp - NTP2UNIX) * 1000.0;
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis((long)milliseconds);
        return time.getTime() + " (fraction = " + milliseconds % 1000 + " ms)";
    }
}
