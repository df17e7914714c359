/*
 * Checks that LogWriter logs text under its tag one complete line at a time. A partial line is
 * held until a newline arrives, and an empty line between two newlines is not logged. close then
 * logs the partial line that is still held.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogWriterTest {

	/**
	 * Collects, in order, the messages ShadowLog recorded for the Writer tag.
	 */
	private static List<String> logged() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Writer")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void logsWholeLinesOnly() throws Exception {
		LogWriter writer = new LogWriter("Writer");
		writer.write("first li");
		assertEquals(Arrays.asList(), logged());
		writer.write("ne\n\nsecond\nthi");
		assertEquals(Arrays.asList("first line", "second"), logged());
		writer.close();
		assertEquals(Arrays.asList("first line", "second", "thi"), logged());
	}
}
