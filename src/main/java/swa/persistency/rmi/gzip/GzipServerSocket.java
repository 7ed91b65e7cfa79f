/*
 * Server socket whose accept passes an unconnected GzipSocket to the platform to fill, so every
 * accepted connection carries the configured block size.
 */
package swa.persistency.rmi.gzip;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class GzipServerSocket extends ServerSocket
{
	private final int block_size;
	
    public GzipServerSocket(int port, int blockSize) throws IOException
    {
        super(port);
        block_size = blockSize;
    }

    
    public Socket accept() throws IOException {
        Socket s = new GzipSocket(block_size);
        // implAccept attaches the incoming connection to s before s is returned.
        implAccept(s);
        return (s);
    }
}
