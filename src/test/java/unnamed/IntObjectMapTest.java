/*
 * Checks IntObjectMap against a TreeMap over 3000 random steps with keys from -30 to 119. About
 * one step in three is a delete and the others put the step number under the key. After each step
 * both must give the same value for that key. Every 100 steps, assertSame walks both in ascending
 * key order and compares size, keyAt, valueAt and indexOfKey at each index.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.junit.Test;

public class IntObjectMapTest {

	private static void assertSame(TreeMap<Integer, Object> expected, IntObjectMap map) {
		assertEquals(expected.size(), map.size());
		int i = 0;
		for (Map.Entry<Integer, Object> entry : expected.entrySet()) {
			assertEquals((int) entry.getKey(), map.keyAt(i));
			assertEquals(entry.getValue(), map.valueAt(i));
			assertEquals(i++, map.indexOfKey(entry.getKey()));
		}
	}

	/** Random puts and deletes (deleted slots reused, compaction of full arrays, growth) against a sorted map. */
	@Test
	public void staysASortedMapThroughDeletesCompactionAndGrowth() {
		IntObjectMap map = new IntObjectMap();
		TreeMap<Integer, Object> expected = new TreeMap<Integer, Object>();
		// The fixed seed 7 gives the same sequence on every run, so a failure can be replayed.
		Random random = new Random(7);
		for (int step = 1; step <= 3000; step++) {
			// nextInt(150) gives 0 to 149, shifted to -30 to 119, so negative keys and repeated
			// keys are common.
			int key = random.nextInt(150) - 30;
			if (random.nextInt(3) == 0) {
				map.delete(key);
				expected.remove(key);
			} else {
				map.put(key, step);
				expected.put(key, step);
			}
			// For a deleted or never-set key both sides give null.
			assertEquals(expected.get(key), map.get(key));
			if (step % 100 == 0) {
				assertSame(expected, map);
			}
		}
		// -31 is below every key used, so indexOfKey must report it missing with -1.
		assertEquals(-1, map.indexOfKey(-31));
	}
}
