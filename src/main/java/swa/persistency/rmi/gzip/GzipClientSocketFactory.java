/*
 * Supplies RMI client sockets that each wrap a new connection in a GzipSocket with the block size
 * given at construction; hashCode and equals use only a constant, so any two instances compare
 * equal whatever their block size.
 */
package swa.persistency.rmi.gzip;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

public class GzipClientSocketFactory implements RMIClientSocketFactory, Serializable {
	private final int hashCode = 0xAC;
	
	private final int block_size;
	
	public GzipClientSocketFactory(int blockSize) {
		block_size = blockSize;
	}
	
	public Socket createSocket(String host, int port) throws IOException {
		return new GzipSocket(host, port, block_size);
	}
	
	 public int hashCode() {
		 return hashCode;
	 }
	 
	 public boolean equals(Object obj) {
		 return getClass() == obj.getClass() && ((GzipClientSocketFactory) obj).hashCode == hashCode; 
	 }
}
