/* Test Packet Record */
class OwampTestPacketRecord extends Packets {


	/**
	 * Fixed record size: a 4-byte sequence number, two timestamps of 8 bytes each, four 1-byte
	 * error fields and a 1-byte TTL give 4 + 16 + 4 + 1 = 25 bytes.
	 */
	static final int PACKET_LENGTH = 25;

	/**
	 * The timestamps and error estimates are rebuilt as new objects, so later changes to the
	 * caller's objects do not reach this record. The TTL is narrowed to a byte, so only its low 8
	 * bits are kept; for example, 300 becomes 44.
	 */
	public OwampTestPacketRecord (int sequenceNumber, Timestamp sendTimestamp, ErrorEstimate sendError, 
                                  Timestamp receiveTimestamp, ErrorEstimate receiveError, short ttl) {
		buffer = new byte [PACKET_LENGTH];
		this.sequenceNumber = sequenceNumber;
		this.sendError = new ErrorEstimate(sendError.s_z_scale, sendError.multiplier);
		this.receiveError = new ErrorEstimate(receiveError.s_z_scale, receiveError.multiplier);
		this.sendTimestamp = new Timestamp(sendTimestamp.integerPartOfSeconds, sendTimestamp.fractionalPartOfSeconds);
		this.receiveTimestamp = new Timestamp(receiveTimestamp.integerPartOfSeconds, receiveTimestamp.fractionalPartOfSeconds);
		this.ttl = (byte)ttl;
	}

	/**
	 * Only the buffer is allocated here; the fields keep their initial values until they are
	 * filled in, for example by the receiver subclass decoding a packet.
	 */
	public OwampTestPacketRecord () {
		buffer = new byte [PACKET_LENGTH];
	}


		int sequenceNumber;
		Timestamp sendTimestamp = new  Timestamp();
		Timestamp receiveTimestamp = new  Timestamp();
		ErrorEstimate sendError = new ErrorEstimate();
		ErrorEstimate receiveError = new ErrorEstimate();
		byte ttl;



		/**
		 * Seconds are printed through unsignedIntToLong. The single-byte fields are masked with
		 * 0xFF, so they show as 0..255 instead of negative; for example, a TTL byte of -1 prints
		 * as 255. Fractional parts and multipliers are printed as stored, without conversion.
		 */
		public void process_Datagram_OwampTestPacketRecord (){


         System.out.println(" sequenceNumber " + sequenceNumber);
         System.out.println(" sendTimestamp.integerPartOfSeconds " + unsignedIntToLong(sendTimestamp.integerPartOfSeconds));
         System.out.println(" sendTimestamp.fractionalPartOfSeconds " + sendTimestamp.fractionalPartOfSeconds);
         System.out.println(" receiveTimestamp.integerPartOfSeconds " + unsignedIntToLong(receiveTimestamp.integerPartOfSeconds));
         System.out.println(" receiveTimestamp.fractionalPartOfSeconds " + receiveTimestamp.fractionalPartOfSeconds);
         System.out.println(" sendError.s_z_scale " + (sendError.s_z_scale & 0xFF));
         System.out.println(" sendError.multiplier " + sendError.multiplier);
         System.out.println(" receiveError.s_z_scale " + (receiveError.s_z_scale & 0xFF));
         System.out.println(" receiveError.multiplier " + receiveError.multiplier);
         System.out.println(" TTL " + (ttl & 0xFF));

      }//end process_Datagram_OwampTestPacketRecord

}
