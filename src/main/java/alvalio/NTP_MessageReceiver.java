/*
 * Decodes a received NTP reply from the inherited 48-byte buffer into the header fields and the
 * four timestamps. Call it only after a datagram has been received into that buffer, as
 * HiResTimer3 does by wrapping buffer in its DatagramPacket.
 */
package alvalio;

class NTP_MessageReceiver extends NTP_Message
{
	public NTP_MessageReceiver()
    {
    }
    
    public void create_Datagram_NTP_MessageReceived()
    {
	    // The first byte packs leap indicator, version and mode; for example, 0x1C gives leap 0,
	    // version 3, mode 4.
	    leapIndicator = (byte) ((buffer[0] >> 6) & 0x3);
	    versionNumber = (byte) ((buffer[0] >> 3) & 0x7);
	    mode = (byte) (buffer[0] & 0x7);
	    stratum = unsignedByteToShort(buffer[1]);
	    pollInterval = buffer[2];
	    precision = buffer[3];

	    // Both values are 16.16 fixed-point seconds, and only the top byte of rootDelay is kept
	    // signed; bytes 00 00 40 00 give 64/256 = 0.25 s.
	    rootDelay = buffer[4] * 256.0 + unsignedByteToShort(buffer[5]) + unsignedByteToShort(buffer[6]) / 256.0 + unsignedByteToShort(buffer[7]) / 65536.0;
	    rootDispersion = unsignedByteToShort(buffer[8]) * 256.0 + unsignedByteToShort(buffer[9]) + unsignedByteToShort(buffer[10]) / 256.0 + unsignedByteToShort(buffer[11]) / 65536.0;

	    referenceIdentifier[0] = buffer[12];
	    referenceIdentifier[1] = buffer[13];
	    referenceIdentifier[2] = buffer[14];
	    referenceIdentifier[3] = buffer[15];

	    // Offsets 16 to 47 hold four 8-byte timestamps, each with 4 bytes of seconds followed by 4
	    // bytes of fraction.
	    referenceTimestamp.integerPartOfSeconds = getIntFromByteArray(buffer, 16);
	    referenceTimestamp.fractionalPartOfSeconds = getIntFromByteArray(buffer, 20);

	    originateTimestamp.integerPartOfSeconds = getIntFromByteArray(buffer, 24);
	    originateTimestamp.fractionalPartOfSeconds = getIntFromByteArray(buffer, 28);

	    receiveTimestamp.integerPartOfSeconds = getIntFromByteArray(buffer, 32);
	    receiveTimestamp.fractionalPartOfSeconds = getIntFromByteArray(buffer, 36);

	    transmitTimestamp.integerPartOfSeconds = getIntFromByteArray(buffer, 40);
	    transmitTimestamp.fractionalPartOfSeconds = getIntFromByteArray(buffer, 44);
	}
}
