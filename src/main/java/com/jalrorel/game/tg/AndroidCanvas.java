package com.jalrorel.game.tg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static holders for the defence code and the reader of protected resources. Its static init
 * stays trivial: it is first reached from inside the MIDlet constructor.
 */
public final class AndroidCanvas {

	private static ImageItem ii = null;
	/** Filled by the defence code (TextBox.dfnc_setXorer copies into it), so it is never null. */
	private static final byte[] xorer = new byte[8];

	private AndroidCanvas() {
	}

	/**
	 * Protected (XORed) resources are not read on this host: their key is not part of the
	 * project, and MidletAppConfig lists no resource as protected. AppCtrl catches this and
	 * returns null.
	 */
	static InputStream getSecureResource(String path, boolean xored) throws IOException {
		throw new IOException("protected resource not readable: " + path);
	}

	static void dfnc_set_ii(ImageItem item) {
		ii = item;
	}

	static Object dfnc_get_ii() {
		return ii;
	}

	static byte[] dfnc_get_xorer() {
		return xorer;
	}
}
