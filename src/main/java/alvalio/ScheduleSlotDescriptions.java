/*
 * Holds one 16-byte schedule slot entry: a one-byte slot type, seven zero bytes, and a timestamp
 * whose two 32-bit parts go at offsets 8 and 12. Either constructor allocates the buffer.
 * datagrams_To_Buffer fills the buffer from the fields, and
 * process_Datagram_ScheduleSlotDescriptions prints the fields.
 */
package alvalio;

/**
 * Schedule Slot Descriptions Definition
 */

class ScheduleSlotDescriptions extends Packets{
	

	//Packet length of ScheduleSlotDescriptions in bytes
	static final int PACKET_LENGTH = 16;
	
	byte slotType;//to unsigned
	byte[] mBZ;
	
	Timestamp slotParameter;
	
	public ScheduleSlotDescriptions (short _slotType,	Timestamp _slotParameter) {
		buffer = new byte[PACKET_LENGTH]; 
		mBZ = new byte[7];
		slotParameter = new Timestamp();
		
		// The narrowing cast keeps only the low 8 bits, so 255 is stored as byte -1 and is printed
		// as -1.
		slotType = (byte) _slotType;

		for (int c=0; c<mBZ.length; c++){
			mBZ[c] = 0;		
		}

		// This replaces the Timestamp allocated above with the caller's object, so later changes
		// to that object show up here.
		slotParameter = _slotParameter;
	}
	
	public ScheduleSlotDescriptions(){
		buffer = new byte[PACKET_LENGTH]; 
		mBZ = new byte[7];
		slotParameter = new Timestamp();
	}
	
	public void process_Datagram_ScheduleSlotDescriptions(){
		System.out.println(" slotType "+slotType);

		for (int i=0; i< mBZ.length; i++)
			System.out.println(" mBZ "+i+" "+mBZ[i]);
		
		System.out.println(" slotParameter.integerPartOfSeconds "+ unsignedIntToLong(slotParameter.integerPartOfSeconds));
		System.out.println(" slotParameter.fractionalPartOfSeconds "+ slotParameter.fractionalPartOfSeconds);
	}

	public void datagrams_To_Buffer() {
		
		// Buffer layout: byte 0 is the slot type, bytes 1-7 come from mBZ, 8-11 hold the integer
		// seconds and 12-15 the fraction.
		buffer[0]=slotType; 
		Byte_To_Buffer(mBZ,1);
		
		Int_To_Buffer (slotParameter.integerPartOfSeconds, 8);
		Int_To_Buffer (slotParameter.fractionalPartOfSeconds, 12);
	}
	
}//end:public class ScheduleSlotDescriptions
