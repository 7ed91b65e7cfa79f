/*
 * Produces GzipServerSocket listeners for RMI with a fixed block size; as in the client factory,
 * hashCode and equals depend only on a constant, so all instances are interchangeable as keys.
 */
package swa.persistency.rmi.gzip;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

public class GzipServerSocketFactory implements RMIServerSocketFactory{
	private final int hashCode = 0xAC;
	
	private final int block_size;
	
	public GzipServerSocketFactory(int blockSize) {
		block_size = blockSize;
	}

	
	public ServerSocket createServerSocket(int port) throws IOException {
		return new GzipServerSocket(port, block_size);
	}

	public int hashCode()
	{
		return hashCode;
	}


	public boolean equals(Object obj) {
		return getClass() == obj.getClass() && ((GzipServerSocketFactory) obj).hashCode == hashCode; 
	}
	
}
