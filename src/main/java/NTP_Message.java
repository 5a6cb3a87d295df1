import java.net.InetAddress;
import java.util.Calendar;

/**
 * Builds the Network Time Protocol message that is used to exchange time references
 * between servers and client.
 */
class NTP_Message extends Packets {
    
    /**
     * The number of bytes that are used in the NTP Message.
     */
    final static int PACKET_LENGTH = 48;
    
    /**
     * Create an NTP message packet.
     */
    public NTP_Message (){
	super ();
	
	buffer = new byte [PACKET_LENGTH];
    }
    
    /**
     * Create an NTP message packet.
     */
    public NTP_Message (byte versionNumber){
	super ();
	
	buffer = new byte [PACKET_LENGTH];
	this.versionNumber = versionNumber;
    }
    
    /**
     * NTP Message
    
	  0                   1                   2                   3
	  0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
	 +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	 |LI | VN  |Mode |    Stratum    |     Poll      |   Precison    |
	 +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	 |                          Root Delay                           |
	 +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	 |                       Root Dispersion                         |
	 +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	 |                     Reference Identifier                      |
	 +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	 |                      Reference Timestamp                      |
	 +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	 |                      Originate Timestamp                      |
	 +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	 |                       Receive Timestamp                       |
	 +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
	 |                       Transmit Timestamp                      |
	 +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+

This two-bit code warns of an impending leap-second to be inserted/deleted in the last minute of the current day.
 */
    byte leapIndicator = 0;
    
    /**
     * This is a three-bit value indicating the NTP protocol version number.
 3 is used as default.
     */
    byte versionNumber = 3;
    
    /**
     * This value is used to indicate both the mode of operation and options. It is normally
 0x3 (client) or 0x4 (server). This implementation deals with client mode package.
     */
     byte mode = 3;
    
    /**
     * This value indicates the stratum level of the local clock. The government time
 and frequency dissemination services are primary servers (stratum 1), while a
 secondary server (stratum 2) is synchronized to the primary servers internet via
 NTP, and so forth. Stratum 0 is unspecified, and stratum 16 is used to indicate
 the stratum information is not available.
     */
    short stratum = 0;
    
    /**
     * This value indicates the maximum interval between successive messages, in seconds to the
 nearest power of two. The values that can appear in this field presently range from 4 (16 s) to
 14 (16284 s); however, most applications use only the sub-range 6 (64 s) to 10 (1024 s).
     */
     byte pollInterval = 0;
    
    /**
     * This value indicates the precision of the local clock, in seconds to the nearest power
 of two. The values that normally appear in this field range from -6 for mains-frequency
 clocks to -20 for microsecond clocks found in some workstations.
     */
    byte precision = 0;
    
    /**
     * This value indicates the total roundtrip delay to the primary reference source, in
 seconds to the nearest sign plus 16-bit fraction. Note that this variable can take on
 both positive and negative values, depending on the relative time and frequency offsets.
 The value of this field ranges from less than 1 ms on a LAN to more than a second on
 intercontinental links.
     */
    double rootDelay = 0;
    
    /**
     * This value indicates the estimated error relative to the primary reference source,
 in seconds to the nearest sign plus 16-bit fraction. Note that this variable can take
 on both positive and negative values, depending on the relative time and frequency
 offsets. The value of this field ranges from less than 1 ms on a LAN to more than a
 second on intercontinental links.
     */
    double rootDispersion = 0;
    
    /**
     * This is a four-octet array identifying the particular reference source. In
 the case of NTP Version 3 or Version 4 stratum 0 (unspecified) or stratum 1
 (primary) servers, this is a four-character string left justified and zero padded
 to 32 bits. In NTP Version 3 secondary servers, this is the 32-bit IP address
 of the master time server. In NTP Version 4 secondary servers, this is the first
 32 bits of the MD5 hash of the IP address of the master time server. The
 reference identifier is used for loop detection.
     */
    byte [] referenceIdentifier = new byte [4];
    
    /**
     * This is the time at which the local clock was last set or corrected, in 64-bit timestamp
 format.
     */
    Timestamp referenceTimestamp = new Timestamp (0,0);
    
    /**
     * This is the time at which the request departed the client for the server, in 64-bit
 timestamp format.
     */
    Timestamp originateTimestamp = new Timestamp (0,0);
    
    /**
     * This is the time at which the request arrived at the server or the reply arrived at
 the client, in 64-bit timestamp format.
     */
    Timestamp receiveTimestamp = new Timestamp (0,0);
    
    /**
     * This is the time at which the reply departed the server for the client, in 64-bit
 timestamp format. This filed is used only in reply packet, so it remains zero in
 request packet.
     */
    Timestamp transmitTimestamp = new Timestamp (0,0);
    
    /**
     * Prints the fields of this NTP message.
*/
    public void process_NTP_Message (){	
	// Printing bites indicating NTP leap indicator, version and mode
	System.out.println (" Leap indicator: " + leapIndicator);
	System.out.println (" Version: " + versionNumber);
	System.out.println (" Mode: "+mode);	
	
	System.out.println (" Stratum: " + stratum);
	System.out.println (" Poll: " + pollInterval);
	System.out.println (" Precision: " + precision);
	System.out.println (" Root delay: " + rootDelay*1000.0 + " ms");
	System.out.println (" Root dispersion: " + rootDispersion*1000.0 + " ms");
	System.out.print (" Reference identifier: ");
	if (stratum == 0 || stratum == 1){
	    System.out.println (new String (referenceIdentifier));
	}
	else {
	    if (versionNumber == 3){
		try {
		    System.out.println (InetAddress.getByAddress (referenceIdentifier));
		}
		catch (Exception e){
		    System.err.print (e);
		}
	    }
	    else if (versionNumber == 4){
		// The identifier is read as the fractional part of a timestamp
		Timestamp ntpTime = new Timestamp ();
		ntpTime.integerPartOfSeconds = 0;
		ntpTime.fractionalPartOfSeconds = getIntFromByteArray (referenceIdentifier, 0);
		System.out.println (ntpTime.timeInMillisecondsSince1900 ()%1000.0/1000.0);
	    }
	}
	
	// Created a GregorianCalendar using the local time zone and 
	// set clock to the time referenced in milliseconds since January 1, 1970
	Calendar calendar = Calendar.getInstance ();
	
	System.out.print (" Reference timestamp: ");
	calendar.setTimeInMillis ((long)referenceTimestamp.timeInMillisecondsSince1970 ());
	System.out.println (calendar.getTime ()+" (fraction = "+
		referenceTimestamp.timeInMillisecondsSince1970 ()%1000.0+" ms)");
	
	System.out.print (" Originate timestamp: ");
	calendar.setTimeInMillis ((long)originateTimestamp.timeInMillisecondsSince1970 ());
	System.out.println (calendar.getTime ()+" (fraction = "+
		originateTimestamp.timeInMillisecondsSince1970 ()%1000.0+" ms)");
	
	System.out.print (" Receive timestamp: ");
	calendar.setTimeInMillis ((long)receiveTimestamp.timeInMillisecondsSince1970 ());
	System.out.println (calendar.getTime ()+" (fraction = "+
		receiveTimestamp.timeInMillisecondsSince1970 ()%1000.0+" ms)");
	
	System.out.print (" Transmit timestamp: ");
	calendar.setTimeInMillis ((long)transmitTimestamp.timeInMillisecondsSince1970 ());
	System.out.println (calendar.getTime ()+" (fraction = "+
		transmitTimestamp.timeInMillisecondsSince1970 ()%1000.0+" ms)");	
    }
}
