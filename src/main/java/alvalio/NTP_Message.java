/*
 * Models the 48-byte NTP packet drawn in the diagram below. The header fields and four timestamps
 * are held as fields with client defaults, and the raw bytes live in the inherited buffer.
 * Subclasses fill the fields from buffer or write them into it, and process_NTP_Message prints
 * every field in readable form. The Timestamp objects are created once here and are then updated
 * in place.
 */
package alvalio;

import java.net.InetAddress;
import java.util.Calendar;

/*
 * 0 1 2 3 
 * 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 
 * +-------------+---------+---------+-------+---------------+---------------+ | LI |VN
 * |Mode |Stratum| Poll | Precision | 
 * V
 * +-------------+---------+---------+-------+---------------+---------------+ | Root
 * Delay| 
 * V
 * +--------------------------------------------------------------------------+ | Root
 * Dispersion| 
 * V
 * +--------------------------------------------------------------------------+ | Reference
 * Identifier| 
 * V
 * +--------------------------------------------------------------------------+ | Reference
 * Timestamp (64)
 * V
 * +--------------------------------------------------------------------------+ | Originate
 * Timestamp (64)
 * V
 * +--------------------------------------------------------------------------+ | Receive
 * Timestamp (64)
 * V
 * +--------------------------------------------------------------------------+ | Transmit
 * Timestamp (64)
 * V
 * +--------------------------------------------------------------------------+ | Key
 * Identifier(optional) 
 * V
 * +--------------------------------------------------------------------------+ |
 * |-+ | message-digest (optional)|
 * |-+
 * +--------------------------------------------------------------------------+
 * 
 */

class NTP_Message extends Packets {

    /**
     * Size of the NTP header without the optional key identifier and digest; both constructors
     * size buffer with it.
     */
    static final int PACKET_LENGTH = 48;

    public NTP_Message() {
        buffer = new byte[PACKET_LENGTH];
    }

    public NTP_Message(byte versionNumber) {

        buffer = new byte[PACKET_LENGTH];
        
        // Field initializers run before this body, so this replaces the default version 3 set
        // below.
        this.versionNumber = versionNumber;        
    }

    byte   leapIndicator = 0;
    byte   versionNumber = 3;
    /**
     * With these defaults, a freshly built message is a version 3 client request unless a
     * constructor or a parse replaces them.
     */
    byte   mode = 3; // 3 (client)
    short  stratum = 0;
    byte   pollInterval = 0;
    byte   precision = 0;
    
    /**
     * Both values are in seconds; process_NTP_Message multiplies them by 1000 to print
     * milliseconds.
     */
    double  rootDelay = 0;
    double  rootDispersion = 0;
    /**
     * Each instance gets its own four-byte array, which the receiver overwrites byte by byte.
     */
    byte[]   referenceIdentifier = { 0, 0, 0, 0 }; 


    Timestamp referenceTimestamp = new Timestamp(0, 0);
    Timestamp originateTimestamp = new Timestamp(0, 0);

    Timestamp receiveTimestamp = new Timestamp(0, 0);
    Timestamp transmitTimestamp = new Timestamp(0, 0);

    /*
     * 0 1 2 3 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4
     * 5 6 7 8 9 0 1 +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+ |
     * Integer Part (32 bits) | +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * | Fractional Part (32 bits) | +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     */

	public void process_NTP_Message()
	{
        System.out.println(" Leap indicator: " + leapIndicator);
        System.out.println(" Version: " + versionNumber);
        System.out.println(" Mode: " + mode);
        System.out.println(" Stratum: " + stratum);
        System.out.println(" Poll: " + pollInterval);
        System.out.println(" Precision: " + precision);
        System.out.println(" Root delay: " + rootDelay * 1000 + " ms");
        System.out.println(" Root dispersion: " + rootDispersion * 1000 + " ms");
        System.out.print(" Reference identifier: ");

        // At stratum 0 or 1 the four bytes are printed as characters in the platform charset.
        // Otherwise the meaning depends on the version, and for a version other than 3 or 4
        // nothing follows the label, not even a line break.
        if (stratum == 0 || stratum == 1)
            System.out.println(new String(referenceIdentifier));
        else if (versionNumber == 3)
        {
        	try
            {
                // Version 3 reads the four bytes as an IPv4 address; a failure is printed to
                // standard error.
                System.out.println(InetAddress.getByAddress(referenceIdentifier));
            }
        	catch (Exception e)
        	{
        		System.err.print(e);
        	}
        }
        else if (versionNumber == 4)
        {
        	Timestamp timestamp = new Timestamp();
        	timestamp.integerPartOfSeconds = 0;
        	// Version 4 reads the four bytes as the fractional part of a Timestamp with zero
        	// seconds, then prints its sub-second milliseconds divided by 1000.
        	timestamp.fractionalPartOfSeconds = getIntFromByteArray(referenceIdentifier, 0);
        	System.out.println(timestamp.timeInMillisecondsSince1900() % 1000 / 1000.0);
        }

        Calendar time = Calendar.getInstance();
        System.out.print(" Reference timestamp: ");
        time.setTimeInMillis((long)referenceTimestamp.timeInMillisecondsSince1970());
        // Each timestamp prints as a Calendar date built from the truncated millisecond value,
        // plus the remainder modulo 1000 of the unrounded double as the fraction.
        System.out.println(time.getTime()+" (fraction = "+referenceTimestamp.timeInMillisecondsSince1970() % 1000+" ms)");
        System.out.print(" Originate timestamp: ");
        time.setTimeInMillis((long)originateTimestamp.timeInMillisecondsSince1970());
        System.out.println(time.getTime()+" (fraction = "+originateTimestamp.timeInMillisecondsSince1970() % 1000+" ms)");

        System.out.print(" Receive timestamp: ");
        time.setTimeInMillis((long)receiveTimestamp.timeInMillisecondsSince1970());
        System.out.println(time.getTime()+" (fraction = "+receiveTimestamp.timeInMillisecondsSince1970() % 1000+" ms)");
        System.out.print(" Transmit timestamp: ");
        time.setTimeInMillis((long)transmitTimestamp.timeInMillisecondsSince1970());
        System.out.println(time.getTime()+" (fraction = "+transmitTimestamp.timeInMillisecondsSince1970() % 1000+" ms)");
    }

}
