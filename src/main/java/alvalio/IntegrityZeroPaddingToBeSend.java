package alvalio;

import java.net.Socket;

class IntegrityZeroPaddingToBeSend extends IntegrityZeroPadding
{
	public IntegrityZeroPaddingToBeSend(int packetLength)
    {
    	super(packetLength);
    }

    public IntegrityZeroPaddingToBeSend()
    {
    }

    public void datagrams_To_Buffer()
    {
    	Byte_To_Buffer(integrityZeroPadding, 0);// copia octetos de Integrity Zero Padding
	}

	// envia buffer com octetos de Integrity Zero Padding
    public void sendIZP(Socket socket)
	{
    	datagrams_To_Buffer();
		sendTCP(socket, integrityZeroPadding.length);
	}

}
