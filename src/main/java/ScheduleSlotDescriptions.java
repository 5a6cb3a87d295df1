/* Schedule Slot Description */
class ScheduleSlotDescriptions extends Packets {

	/**
	 * Layout: a 1-byte slot type, 7 zero bytes and an 8-byte timestamp, giving 16 bytes.
	 */
	static final int PACKET_LENGTH = 16;

	/**
	 * slotType keeps only its low 8 bits. slotParameter is stored as a reference, so the caller's
	 * later changes to it affect the serialized slot.
	 */
	public ScheduleSlotDescriptions(short slotType, Timestamp slotParameter) {
		buffer = new byte[PACKET_LENGTH];
		this.slotType = (byte)slotType;

		for (int i=0;i<mBZ.length;i++) { mBZ[i]=0; }

		this.slotParameter = slotParameter;
	}

	public ScheduleSlotDescriptions() {
         buffer = new byte[PACKET_LENGTH];
        }

	byte slotType;
	byte[] mBZ = new byte[7];
	Timestamp slotParameter = new Timestamp();


	/**
	 * The slot type and mBZ bytes print as signed values, and the seconds are widened to an
	 * unsigned long.
	 */
	public void process_Datagram_ScheduleSlotDescriptions () {

	System.out.println(" slotType " + slotType);
        for (int i = 0; i < mBZ.length; i++) System.out.println(" mBZ " + i + " " + mBZ[i]);
	System.out.println(" slotParameter.integerPartOfSeconds " + unsignedIntToLong(slotParameter.integerPartOfSeconds));
        System.out.println(" slotParameter.fractionalPartOfSeconds " + slotParameter.fractionalPartOfSeconds);
}//end process_Datagram_ScheduleSlotDescriptions


	/**
	 * Call this after the fields are set: type at 0, zero bytes at 1..7, seconds at 8 and fraction
	 * at 12, filling all 16 bytes.
	 */
	public void datagrams_To_Buffer() {
		buffer[0] = slotType;
		Byte_To_Buffer(mBZ, 1);
		Int_To_Buffer(slotParameter.integerPartOfSeconds, 8);
		Int_To_Buffer(slotParameter.fractionalPartOfSeconds, 12);
	}//end datagrams_To_Buffer

}//end ScheduleSlotDescriptions
