/*
 * Reads a Request-Session control message from a TCP socket, checks its type byte and zero
 * padding, and decodes the fixed fields into the inherited fields. receiveCompleteRequestSession
 * does not read the header itself; it decodes whatever the buffer already holds, so receiveRS must
 * fill the buffer first. It then reads the schedule slot descriptions and the trailing padding
 * block. sendTheCompleteRSreceived writes the same three parts in the same order onto another
 * socket.
 */
package alvalio;

import java.net.Socket;

class RequestSessionReceiver extends RequestSession {

    // Largest number of schedule slots or of packets taken from a Request-Session, since arrays are sized by them
    // (2^24: over a day of 100 packets a second).
    static final int MAX_SLOTS_OR_PACKETS = 1 << 24;

    public RequestSessionReceiver(short _mbz_iPVN, short _confSender, short _confReceiver, 
	   int _numberOfScheduleSlots, int _numberOfPackets, int _senderPort, int _receiverPort, 
	   byte[] _senderAddress, byte[] _receiverAddress, byte[] _sid, int _paddingLenght, 
	   Timestamp _startTime, Timestamp _timeout, byte[] _typeP_Descriptor)
    {

	super(_mbz_iPVN, _confSender, _confReceiver, 
		_numberOfScheduleSlots, _numberOfPackets, _senderPort, _receiverPort, 
		_senderAddress, _receiverAddress, _sid, _paddingLenght, 
		_startTime, _timeout, _typeP_Descriptor);
    }

    public RequestSessionReceiver() {
    }

    /**
     * The offsets run from 0 to 111, so the buffer must hold at least 112 bytes. The destination
     * arrays must already be large enough for each copy, for example 16 bytes for sid, or
     * arraycopy throws.
     */
    public void create_Datagram_RequestSession(byte[] _buffer) {

	type = _buffer[0];
	mbz_iPVN = _buffer[1];			
	confSender = _buffer[2];   
	confReceiver = _buffer[3];	
	numberOfScheduleSlots = getIntFromByteArray(_buffer, 4);	
	numberOfPackets = getIntFromByteArray(_buffer, 8);			
	senderPort = unsignedShortToInt(getShortFromByteArray(_buffer, 12));	
	receiverPort = unsignedShortToInt(getShortFromByteArray(_buffer, 14));	
	System.arraycopy(_buffer, 16, senderAddress, 0, 16);	
	System.arraycopy(_buffer, 32, receiverAddress, 0, 16);	
	System.arraycopy(_buffer, 48, sid, 0, 16);		
	paddingLenght = getIntFromByteArray(_buffer, 64);	
	startTime.integerPartOfSeconds = getIntFromByteArray(_buffer, 68);  
	startTime.fractionalPartOfSeconds = getIntFromByteArray(_buffer, 72); 
	timeout.integerPartOfSeconds = getIntFromByteArray(_buffer, 76);    
	timeout.fractionalPartOfSeconds = getIntFromByteArray(_buffer, 80);   
	System.arraycopy(_buffer, 84, typeP_Descriptor, 0, 4);	
	System.arraycopy(_buffer, 88, mBZ2, 0, 8);       
	System.arraycopy(_buffer, 96, integrityZeroPadding, 0, 16);	
    }


    // recebe valor como parametro
    public boolean receiveRS(Socket socket) {
	// A short read, such as a connection that closes early, fails here before any decoding, so the
	// fields keep their earlier values.
	int readn = receivePacket(socket, buffer, 0, PACKET_LENGTH);
	if (readn != PACKET_LENGTH) {
	    System.err.println("Error: Error receiving the packet RS.");
	    return false;
	}

	// Type 1 marks a Request-Session. Reading the byte as unsigned makes 0x81 compare as 129
	// rather than -127.
	if(unsignedByteToInt(buffer[0]) != 1) {
	    System.err.println("Error: The packet received is not a Request-Session packet.");
	    return false;
	}


	// Bytes 96-111 are checked before decoding, so a rejected message leaves the fields unchanged.
	if  (!testIntegrityZeroPadding(buffer, (short)96, (short)16))	{
	    System.err.println("Error: IntegrityZeroPadding should be all zeros.");
	    return false;
	}

	create_Datagram_RequestSession(buffer);

	return true;
    }

    // recebe valor como parametro
    public boolean receiveCompleteRequestSession( ScheduleSlotDescriptionsReceiver[] arrayOfdataSSD, Socket socket) {


	//test integrity zero padding
	if  (!testIntegrityZeroPadding(buffer, (short)96, (short)16))	{
	    System.err.println("Error: Error receiving packet RequestSession (Integrity Zero Padding should be all zero).");
	    return false;
	}
	// No socket read happens here, so the decoded values come from the last packet that receiveRS
	// stored in the buffer.
	create_Datagram_RequestSession(buffer);

	// The slot count comes from the peer and sizes the loop, so it is checked against the caller's
	// array first. For example, 5 slots with an array of length 4 is rejected. A count of zero
	// passes and goes straight to the padding.
	if (numberOfScheduleSlots < 0 || arrayOfdataSSD == null || numberOfScheduleSlots > arrayOfdataSSD.length) {
	    System.err.println("Error: Invalid number of Schedule Slots in operation Request Session.");
	    return false;
	}

	// Receive the Schedule Slot Descriptions
	for (int i= 0; i< numberOfScheduleSlots; i++) {

	    //criando o slot  de descricoes do array
	    arrayOfdataSSD[i] = new ScheduleSlotDescriptionsReceiver();

	    //receive schedule slot description
	    if  (!arrayOfdataSSD[i].receiveSSD(socket))	{
	    	// Slots read before the failure stay in the array, and later entries keep whatever
	    	// they held.
	    	System.err.println("Error: Error receiving packets ScheduleSlotDescriptions in operation Request Session.");
	    	return false;
	    }
	}

	//receive Integrity Zero Padding (16 octets).This field must be zero
	IntegrityZeroPaddingReceiver izp = new IntegrityZeroPaddingReceiver();
	// The message ends with a padding block that follows the last slot.
	if (!izp.receiveIZP(socket))
	{
	    System.err.println("Error: Error receiving packet IntegrityZeroPadding in operation Request session.");
	    return false;
	}

	return true;
    }


    /**
     * The caller's array needs at least numberOfScheduleSlots entries.
     */
    public void sendTheCompleteRSreceived(ScheduleSlotDescriptions[] arrayOfdataSSD, Socket socket)
    {

	// send RequestSession
	datagrams_To_Buffer();
	sendTCP(socket, PACKET_LENGTH);
	// send ScheduleSlots
	for (int i= 0; i< numberOfScheduleSlots; i++) {
	    arrayOfdataSSD[i].datagrams_To_Buffer();
	    // Each slot is 16 bytes: the type byte, seven mBZ bytes and two 4-byte timestamp halves,
	    // matching the layout the receiver decodes.
	    arrayOfdataSSD[i].sendTCP(socket, 16);
	} // for

	IntegrityZeroPaddingToBeSend dataIZP = new IntegrityZeroPaddingToBeSend();
	dataIZP.sendIZP(socket);
    }

} // end class
