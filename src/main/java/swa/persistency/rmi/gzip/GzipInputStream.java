package swa.persistency.rmi.gzip;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Descompacta o trafego do socket escrito por {@link GzipOutputStream}.
 */
class GzipInputStream extends InflaterInputStream {

	/**
	 * The default Inflater reads the zlib-wrapped stream written by Deflater(level). Both sides
	 * must keep the default header setting.
	 */
	public GzipInputStream(InputStream in) {
		super(in);
	}
}
