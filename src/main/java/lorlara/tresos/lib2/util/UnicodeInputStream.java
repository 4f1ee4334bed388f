/*
 * Wraps a stream and reads up to four leading bytes to detect a byte order mark. It records the
 * matching encoding and pushes the bytes that are not part of the mark back, so reads start right
 * after the mark. Callers get the detected encoding from getEncoding, and read delegates to the
 * pushback stream.
 */
package lorlara.tresos.lib2.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class UnicodeInputStream extends InputStream {
	private PushbackInputStream m_internalIn;
	private String m_encoding = null;
	/**
	 * Also the size of the pushback buffer, so it must cover the largest number of bytes pushed
	 * back.
	 */
	private final static int BOM_SIZE = 4;
	
	public UnicodeInputStream(InputStream in) throws IOException {
		init(in);
	}

	public String getEncoding(String def) {
		return m_encoding != null ? m_encoding : def;
	}
	
	private void init(InputStream in) throws IOException {
		m_internalIn = new PushbackInputStream(in, BOM_SIZE);
		int unread;
		byte[] bom = new byte[BOM_SIZE];
		// The read may return fewer than four bytes, or -1 at end of stream. Unfilled slots stay
		// zero.
		int n = m_internalIn.read(bom, 0, bom.length);
		
		// detect the byte order mark; bytes that are not part of it are pushed back
		if (n >= 4 &&
			bom[0] == (byte) 0xFF && 
			bom[1] == (byte) 0xFE &&
			bom[2] == (byte) 0x00 &&
			bom[3] == (byte) 0x00) {
			m_encoding = "UTF-32LE";
			unread = n - 4;
		} else
		if (bom[0] == (byte) 0x00 && 
			bom[1] == (byte) 0x00 &&
			bom[2] == (byte) 0xFE &&
			bom[3] == (byte) 0xFF) {
			m_encoding = "UTF-32BE";
			unread = n - 4;
		} else 
		if (bom[0] == (byte) 0xFF && 
			bom[1] == (byte) 0xFE) {
			m_encoding = "UTF-16LE";
			unread = n - 2;
		} else 
		if (bom[0] == (byte) 0xFE && 
			bom[1] == (byte) 0xFF) {
			m_encoding = "UTF-16BE";
			unread = n - 2;
		} else 
		if (bom[0] == (byte) 0xEF && 
			bom[1] == (byte) 0xBB &&
			bom[2] == (byte) 0xBF) {
			m_encoding = "UTF-8";
			unread = n - 3;
		} else {
			unread = n;
		}
		
		// Pushes back the trailing bytes after the mark. For example, EF BB BF 41 gives n=4 and
		// unread=1, so only the byte at index 3 is returned to the stream.
		if (unread > 0) m_internalIn.unread(bom, (n - unread), unread);
	}
	
	@Override
	public void close() throws IOException {
		m_internalIn.close();
	}

	@Override
	public int read() throws IOException {
		return m_internalIn.read();
	}

}
