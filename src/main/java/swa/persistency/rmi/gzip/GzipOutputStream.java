package swa.persistency.rmi.gzip;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Compacta o trafego do socket; flush() envia tudo o que foi escrito (sync flush),
 * assim cada chamada RMI chega inteira do outro lado.
 */
class GzipOutputStream extends DeflaterOutputStream {
	private final int flushMode;

	public GzipOutputStream(OutputStream out, int blockSize, int level, int flushMode) {
		// syncFlush true makes flush() push out everything written so far.
		super(out, new Deflater(level), blockSize, true);
		this.flushMode = flushMode;
	}

	@Override
	protected void deflate() throws IOException {
		// Every deflate call uses flushMode, not only flush(). A return of 0 means the deflater
		// needs more input.
		int len = def.deflate(buf, 0, buf.length, flushMode);
		if (len > 0) {
			out.write(buf, 0, len);
		}
	}
}
