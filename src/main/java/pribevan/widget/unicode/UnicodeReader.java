/*
 * Picks a charset by reading up to four leading bytes and matching them against byte order marks.
 * The UTF-32 marks are tested before the UTF-16 ones so that the UTF-32LE mark is not taken for
 * UTF-16LE. The bytes after the mark are pushed back, so the wrapped InputStreamReader sees only
 * the text.
 */
package pribevan.widget.unicode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * 按字节顺序标记(BOM)选择编码并跳过BOM; 没有BOM时使用给定的默认编码
 */
public class UnicodeReader extends Reader {
	private static final int BOM_SIZE = 4;
	private final InputStreamReader reader;

	public UnicodeReader(InputStream in, String defaultEncoding) throws IOException {
		PushbackInputStream pushback = new PushbackInputStream(in, BOM_SIZE);
		byte[] bom = new byte[BOM_SIZE];
		// One read may return fewer than four bytes, or -1 on an empty stream, so n guards every
		// length check below.
		int n = pushback.read(bom, 0, BOM_SIZE);
		String encoding = defaultEncoding;
		int skip = 0;
		if (n >= 4 && (bom[0] & 0xFF) == 0x00 && (bom[1] & 0xFF) == 0x00 && (bom[2] & 0xFF) == 0xFE && (bom[3] & 0xFF) == 0xFF) {
			encoding = "UTF-32BE";
			skip = 4;
		} else if (n >= 4 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE && bom[2] == 0 && bom[3] == 0) {
			encoding = "UTF-32LE";
			skip = 4;
		} else if (n >= 3 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF) {
			encoding = "UTF-8";
			skip = 3;
		} else if (n >= 2 && (bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF) {
			encoding = "UTF-16BE";
			skip = 2;
		} else if (n >= 2 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE) {
			encoding = "UTF-16LE";
			skip = 2;
		}
		// With a UTF-8 mark and n = 4, only the text byte at index 3 is unread. With no mark, all
		// n bytes go back. When n is -1, nothing is unread.
		if (n > skip)
			pushback.unread(bom, skip, n - skip);
		reader = new InputStreamReader(pushback, encoding);
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
