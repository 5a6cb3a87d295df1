package alvalio;

class RequestSession extends Packets {

    static final int PACKET_LENGTH = 112;	// RequestSession packet length in octets
    byte  type;						          // Type
    byte  mbz_iPVN;					        // Upper part of mbz_iPVN, zeroed  and Ipvn (4 or 6).
    byte  confSender;				        // Boolean. True if send is configured by the server
    byte  confReceiver;				        // Boolean. True if receiver is configured by the server.
    int numberOfScheduleSlots;	  	// Number of Schedule Slots.
    int numberOfPackets;			      // Number of test packets the Sender must send.
    int   senderPort;				        // port to use on the Sender.
    int   receiverPort;				      // port to use on the receiver.
    byte[] senderAddress = new byte[16];			        // Sender address in internet address  (IPv4 or IPv6) and network format, zero-padded.
    byte[] receiverAddress = new byte[16];		        // Receiver address in internet address (IPv4 or IPv6) and network format, zero-padded.
    byte[] sid = new byte[16];				        // Session Identifier
    int paddingLenght;			      // Number of bytes that should be padded at end of each test packets that are sent 
    Timestamp startTime = new Timestamp();				      // Time the Server has assigned to the session
    Timestamp timeout = new Timestamp();					      // Timeout value in NTP format
    byte[] typeP_Descriptor = new byte[4];			    // Identify DSCP (Differentiated Services Code Point)
    byte[] mBZ2 = new byte[8];						        // must be zero
    byte[] integrityZeroPadding = new byte[16];	    // Buffer for octet-pad the message to a multiple of 16 octets. Must be zero


    public RequestSession()
    {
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
	typeP_Descriptor = new byte[4];
	mBZ2 = new byte[8];
	integrityZeroPadding = new byte[16];

    }

    public RequestSession(short _mbz_iPVN, short _confSender, short _confReceiver, 
	   int _numberOfScheduleSlots, int _numberOfPackets, int _senderPort, int _receiverPort, 
	   byte[] _senderAddress, byte[] _receiverAddress, byte[] _sid, int _paddingLenght, 
	   Timestamp _startTime, Timestamp _timeout, byte[] _typeP_Descriptor)
    {

	buffer = new byte[PACKET_LENGTH];
	type = 1;
	mbz_iPVN = (byte) _mbz_iPVN;
	confSender = (byte) _confSender;
	confReceiver = (byte) _confReceiver;
	numberOfScheduleSlots = _numberOfScheduleSlots;
	numberOfPackets = _numberOfPackets;
	senderPort = _senderPort;
	receiverPort = _receiverPort;
	System.arraycopy(_senderAddress, 0, senderAddress, 0, _senderAddress.length);
	System.arraycopy(_receiverAddress, 0, receiverAddress, 0, _receiverAddress.length);
	System.arraycopy(_sid, 0, sid, 0, _sid.length);
	paddingLenght = _paddingLenght;
	startTime = new Timestamp(_startTime.integerPartOfSeconds, _startTime.fractionalPartOfSeconds);
	timeout = _timeout;
	System.arraycopy(_typeP_Descriptor, 0, typeP_Descriptor, 0, _typeP_Descriptor.length);
	for (int c = 0 ; c < mBZ2.length; c++) mBZ2[c] = 0;
	for (int c=0 ; c < integrityZeroPadding.length; c++) integrityZeroPadding[c] = 0;
    }   

    public void process_RequestSession() {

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
	System.out.println()
		   ;
	System.out.println(" receiverAddress ");
	for (int i = 0; i < receiverAddress.length; i++)
	    System.out.print((receiverAddress[i] & 0xFF) + ".");
	System.out.println()
		   ;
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



    //processa a estrutura de dados para enviar mensagem
    //transforma os datagramas em buffer
    public void datagrams_To_Buffer () {

	buffer[0] = type;
	buffer[1] = mbz_iPVN;
	buffer[2] = confSender;
	buffer[3] = confReceiver;
	Int_To_Buffer( numberOfScheduleSlots, 4 );
	Int_To_Buffer( numberOfPackets, 8 );
	Short_To_Buffer( (short) senderPort, 12 );
	Short_To_Buffer( (short) receiverPort, 14 );
	Byte_To_Buffer( senderAddress, 16 );
	Byte_To_Buffer( receiverAddress, 32 );
	Byte_To_Buffer( sid, 48 );
	Int_To_Buffer( paddingLenght, 64 );
	Int_To_Buffer( startTime.integerPartOfSeconds, 68 );
	Int_To_Buffer( startTime.fractionalPartOfSeconds, 72 );
	Int_To_Buffer( timeout.integerPartOfSeconds, 76 );
	Int_To_Buffer( timeout.fractionalPartOfSeconds, 80 );
	Byte_To_Buffer( typeP_Descriptor, 84 );
	Byte_To_Buffer( mBZ2, 88 );
	Byte_To_Buffer( integrityZeroPadding, 96 );
    }
} // end class
