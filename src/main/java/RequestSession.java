/* Session Request */
class RequestSession extends Packets {

	/**
	 * Total serialized size: the last block written by datagrams_To_Buffer is 16 bytes at offset
	 * 96, which ends at 112.
	 */
	static final int PACKET_LENGTH = 112;

        /**
         * The byte arrays are copied into this object's preallocated arrays: up to 16 bytes for
         * each address and for sid, and up to 4 for typeP_Descriptor. A longer input makes
         * System.arraycopy throw IndexOutOfBoundsException, and a shorter one leaves the remaining
         * bytes zero. startTime and timeout are stored as references, so the caller's later
         * changes to them show up when the request is serialized.
         */
        public RequestSession (short mbzIPVN, short confSender, short confReceiver, 
                               int numberOfScheduleSlots, int numberOfPackets,
                               int senderPort, int receiverPort, 
                               byte[] senderAddress, byte[] receiverAddress, 
                               byte[] sid, int paddingLenght, Timestamp startTime, Timestamp timeout, byte[] typeP_Descriptor) {
		buffer = new byte[PACKET_LENGTH];
		// Both constructors set type to 1, and it is the first byte written to the buffer.
		type = 1;
		this.mbz_iPVN = (byte)mbzIPVN;
		this.confSender = (byte)confSender;
		this.confReceiver = (byte)confReceiver;
                this.numberOfScheduleSlots = numberOfScheduleSlots;
                this.numberOfPackets = numberOfPackets;
                this.senderPort = senderPort;
                this.receiverPort = receiverPort;
                System.arraycopy(senderAddress,0,this.senderAddress,0,senderAddress.length);
                System.arraycopy(receiverAddress,0,this.receiverAddress,0,receiverAddress.length);
                System.arraycopy(sid,0,this.sid,0,sid.length);
                this.paddingLenght = paddingLenght;
                this.startTime = startTime;
                this.timeout = timeout;
                System.arraycopy(typeP_Descriptor,0,this.typeP_Descriptor,0,typeP_Descriptor.length);

                // Both trailing blocks must stay all zero, since they are serialized as-is at
                // offsets 88 and 96.
                for (int i=0;i<mBZ2.length;i++) {
                   mBZ2[i]=0;
                }//for i

                for (int i=0;i<integrityZeroPadding.length;i++) {
                   integrityZeroPadding[i]=0;
                }//for i

	}//end RequestSession

	/**
	 * Every array and Timestamp is allocated again, replacing the field initializers, so a default
	 * request serializes as 112 bytes with only the type byte nonzero apart from whatever default
	 * Timestamp holds.
	 */
	public RequestSession () {
		buffer = new byte[PACKET_LENGTH];
		type = 1;
		mbz_iPVN = 0;
		confSender = 0;
		confReceiver = 0;
                numberOfScheduleSlots = 0;
                numberOfPackets = 0;
                senderPort = 0;
                receiverPort = 0;
                senderAddress = new byte[16];
                receiverAddress = new byte[16];
                sid = new byte[16];
                paddingLenght = 0;
                startTime = new Timestamp();
                timeout = new Timestamp();
                typeP_Descriptor  = new byte[4];
                mBZ2 = new byte[8];
                integrityZeroPadding = new byte[16];
	}

	/**
	 * Each of these bytes fills one buffer byte, at offsets 0 through 3.
	 */
	byte type, mbz_iPVN, confSender, confReceiver; // 1 byte
	int numberOfScheduleSlots, numberOfPackets; // 4 bytes
	/**
	 * Ports are held as int but cast to short when serialized, so only the low 16 bits are sent;
	 * for example, 70000 goes out as 4464.
	 */
	int senderPort, receiverPort; // 2 bytes
	byte[] senderAddress = new byte[16]; // 16 bytes
	byte[] receiverAddress = new byte[16]; // 16 bytes
	byte[] sid = new byte[16]; // 16 bytes
	int paddingLenght; // 4 bytes
	Timestamp startTime = new Timestamp(); // 8 bytes
	Timestamp timeout = new Timestamp(); // 8 bytes
	byte[] typeP_Descriptor  = new byte[4]; // 4 bytes
	byte[] mBZ2 = new byte[8]; // 8 bytes
	byte[] integrityZeroPadding = new byte[16]; // 16 bytes

		/**
		 * Addresses print each of their 16 bytes as 0..255 followed by a dot, trailing zero bytes
		 * included. sid bytes are also printed unsigned. The header bytes, typeP_Descriptor, mBZ2
		 * and the padding bytes print as signed values.
		 */
		public void process_RequestSession () {
          System.out.println(" type " + type);
          System.out.println(" mbz_iPVN " + mbz_iPVN);
          System.out.println(" confSender " + confSender);
          System.out.println(" confReceiver " + confReceiver);
          System.out.println(" numberOfScheduleSlots " + numberOfScheduleSlots);
          System.out.println(" numberOfPackets " + numberOfPackets);
          System.out.println(" senderPort " + senderPort);
          System.out.println(" receiverPort " + receiverPort);
	  System.out.println(" senderAddress ");
          for (int i = 0; i < senderAddress.length; i++)
		System.out.print((senderAddress[i] & 0xFF) + ".");
          System.out.println();
          System.out.println(" receiverAddress ");
          for (int i = 0; i < receiverAddress.length; i++)
                System.out.print((receiverAddress[i] & 0xFF) + ".");
          System.out.println();
          for (int i = 0; i < sid.length; i++)
                System.out.println(" sid " + i + " " + (sid[i] & 0xFF));
          System.out.println(" paddingLenght " + paddingLenght);
          System.out.println(" startTime.integerPartOfSeconds " + unsignedIntToLong(startTime.integerPartOfSeconds));
          System.out.println(" startTime.fractionalPartOfSeconds " + startTime.fractionalPartOfSeconds);
          System.out.println(" timeout.integerPartOfSeconds " + unsignedIntToLong(timeout.integerPartOfSeconds));
          System.out.println(" timeout.fractionalPartOfSeconds " + timeout.fractionalPartOfSeconds);
          for (int i = 0; i < typeP_Descriptor.length; i++)
                System.out.println(" typeP_Descriptor " + i + " " + typeP_Descriptor[i]);
          for (int i = 0; i < mBZ2.length; i++)
                System.out.println(" mBZ2 " + i + " " + mBZ2[i]);
          for (int i = 0; i < integrityZeroPadding.length; i++)
                System.out.println(" integrityZeroPadding " + i + " " + integrityZeroPadding[i]);
     }

	/**
	 * Must run after the fields are set and before the buffer is sent; nothing here sends it.
	 * Offsets are fixed and contiguous: header bytes 0..3, counts at 4 and 8, ports at 12 and 14,
	 * addresses at 16 and 32, sid at 48 and padding length at 64.
	 */
	public void datagrams_To_Buffer (){

	buffer [0] = type;

	buffer [1] = mbz_iPVN;

	buffer [2] = confSender;

	buffer [3] = confReceiver;

	Int_To_Buffer (numberOfScheduleSlots, 4);

	Int_To_Buffer (numberOfPackets, 8);

	Short_To_Buffer ((short) senderPort, 12);

	Short_To_Buffer ((short) receiverPort, 14);

	Byte_To_Buffer (senderAddress, 16);

	Byte_To_Buffer (receiverAddress, 32);

	Byte_To_Buffer (sid, 48);

	Int_To_Buffer (paddingLenght, 64);

	// Each Timestamp takes 8 bytes, as two 4-byte ints: whole seconds first, then the fraction.
	Int_To_Buffer (startTime.integerPartOfSeconds, 68);
	Int_To_Buffer (startTime.fractionalPartOfSeconds, 72);

	Int_To_Buffer (timeout.integerPartOfSeconds, 76);
	Int_To_Buffer (timeout.fractionalPartOfSeconds, 80);

	// The type-P descriptor fills 84..87, and mBZ2 then covers 88..95.
	Byte_To_Buffer (typeP_Descriptor, 84);

	Byte_To_Buffer (mBZ2, 88);

	// The final 16 bytes, 96..111, fill the buffer exactly to PACKET_LENGTH.
	Byte_To_Buffer (integrityZeroPadding, 96);
     }//end datagrams_To_Buffer

}//end class RequestSession
