/*
 * Socket that wraps its raw streams in GzipInputStream and GzipOutputStream, creating each wrapper
 * on first request and returning the same instance afterwards. The block-size-only constructor
 * leaves the socket unconnected for ServerSocket.implAccept, while the host constructor connects
 * at once.
 */
package swa.persistency.rmi.gzip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.zip.Deflater;

class GzipSocket extends Socket{
	private InputStream in = null;
    private OutputStream out = null;
    private final int block_size;
    
	public GzipSocket(int blockSize) throws IOException {
		block_size = blockSize;
	}

    public GzipSocket(String host, int port, int blockSize) throws IOException
    {
        super(host, port);
        block_size = blockSize;
    }
    
    public synchronized InputStream getInputStream() throws IOException
    {
    	// The synchronized method plus the null check give concurrent first callers one shared
    	// wrapper.
    	if ( in == null) {
    		in = new GzipInputStream(super.getInputStream());
    	}
    	
    	return in;
    }

    public synchronized OutputStream getOutputStream() throws IOException
    {
    	if ( out == null) {
    		// The output wrapper is built with the stored block size, Deflater.BEST_COMPRESSION
    		// and Deflater.NO_FLUSH.
    		out = new GzipOutputStream(super.getOutputStream(), block_size, Deflater.BEST_COMPRESSION,Deflater.NO_FLUSH);
    	}
    	
    	return out;
    }

}
