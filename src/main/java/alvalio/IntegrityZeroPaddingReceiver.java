/*
 * Reads integrityZeroPadding.length bytes from a TCP socket into the inherited buffer, rejects
 * them unless testIntegrityZeroPadding accepts them, and only then copies them into
 * integrityZeroPadding.
 */
package alvalio;

import java.net.Socket;

class IntegrityZeroPaddingReceiver extends IntegrityZeroPadding
{
	public IntegrityZeroPaddingReceiver(int packetLength)
    {
    	super(packetLength);
    }

    /**
     * Implicitly runs the no-argument super constructor, so the expected padding is 16 bytes.
     */
    public IntegrityZeroPaddingReceiver()
    {
    }

    public void create_Datagram_IntegrityZeroPadding(byte[] _buffer)
    {
		System.arraycopy(_buffer, 0, integrityZeroPadding, 0, integrityZeroPadding.length); // copia octetos de Integrity Zero Padding
	}

	public boolean receiveIZP(Socket socket)
	{
		int readn = receivePacket(socket, buffer, 0, integrityZeroPadding.length);

		if (readn != integrityZeroPadding.length)
			return false;
		
		if (!testIntegrityZeroPadding(buffer, (short) 0, (short) integrityZeroPadding.length))
		{
			System.err.println("Error: IntegrityZeroPadding should be all zeros.");
			return false;
		}
		create_Datagram_IntegrityZeroPadding(buffer);
	    return true;
	}
}
