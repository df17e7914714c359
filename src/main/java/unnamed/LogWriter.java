/*
 * Writer that turns character output into debug log lines under a fixed tag: characters collect
 * until a newline, and each non-empty line is logged without its newline. Writing "a\nb" logs "a"
 * and keeps "b" until the next newline, flush() or close().
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

public final class LogWriter extends Writer {
	private final String tag;
	private StringBuilder buffer = new StringBuilder(128);
	public LogWriter(String tag) {
		this.tag = tag;
	}
	@Override
	public final void close() {
		flushLine();
	}
	@Override
	public final void flush() {
		flushLine();
	}
	@Override
	public final void write(char[] cbuf, int off, int len) {
		for (int i = 0; i < len; ++i) {
			switch (cbuf[off+i]) {			
			case '\n':
				flushLine();
				break;
			default:
				buffer.append(cbuf[off+i]);
			}
		}
	}
	private void flushLine() {
		// An empty buffer logs nothing, so blank lines and repeated flushes produce no output.
		if (buffer.length() > 0) {
			Log.d(tag, buffer.toString());
			buffer.delete(0, buffer.length());
		}
	}
}
