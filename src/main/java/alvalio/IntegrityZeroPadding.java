/*
 * Holds a block of zero bytes whose length is set at construction, for subclasses that send it or
 * check it on receipt; process_Datagram_IntegrityZeroPadding prints each byte with its index.
 */
package alvalio;

/**
 * O Integrity Zero Padding e composto por 0's (zeros).
 */
class IntegrityZeroPadding extends Packets
{
	static final int PACKET_LENGTH = 16;

	byte[] integrityZeroPadding;
    
    public IntegrityZeroPadding(int packetLength)
    {
    	// The transfer buffer is always 16 bytes, whatever packetLength is, while the padding
    	// array takes packetLength bytes.
    	buffer = new byte[PACKET_LENGTH];
    	integrityZeroPadding = new byte[packetLength];
    	for (int c = 0; c < integrityZeroPadding.length; c++)
    		integrityZeroPadding[c] = 0;
    }
    public IntegrityZeroPadding()
    {
    	buffer = new byte[PACKET_LENGTH];
    	integrityZeroPadding = new byte[PACKET_LENGTH];
    	for (int c = 0; c < integrityZeroPadding.length; c++)
    		integrityZeroPadding[c] = 0;
    }

	public void process_Datagram_IntegrityZeroPadding()
	{
		for(int i=0; i<integrityZeroPadding.length; i++){
			System.out.println(" integrityZeroPadding "+i+" "+integrityZeroPadding[i]);
		}
	}

}
