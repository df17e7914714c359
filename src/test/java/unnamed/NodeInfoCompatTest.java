/*
 * Wraps a platform AccessibilityNodeInfo in NodeInfoCompat and sets the class name, description,
 * clickable and visible flags, the click action and the screen bounds through the wrapper. It then
 * checks that NodeInfoCompat.copy makes a separate platform node that carries all of them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NodeInfoCompatTest {

	@Test
	public void wrapsAndCopiesAPlatformNode() {
		NodeInfoCompat node = new NodeInfoCompat(AccessibilityNodeInfo.obtain(new View(RuntimeEnvironment.getApplication())));
		node.setClassName("android.widget.Button");
		node.setContentDescription("Send");
		node.setClickable(true);
		node.setVisibleToUser(true);
		node.addAction(AccessibilityNodeInfo.ACTION_CLICK);
		node.setBoundsInScreen(new Rect(1, 2, 30, 40));

		// assertNotSame below requires a distinct platform node, not a second wrapper around the
		// same one.
		NodeInfoCompat copy = NodeInfoCompat.copy(node);
		assertNotSame(node.getNodeInfo(), copy.getNodeInfo());
		assertTrue(copy.getNodeInfo() instanceof AccessibilityNodeInfo);
		assertEquals("android.widget.Button", copy.getClassName());
		assertEquals("Send", copy.getContentDescription());
		assertTrue(copy.isClickable() && copy.isVisibleToUser());
		// Masking with ACTION_CLICK checks only that bit, so any other actions on the node do not
		// matter.
		assertEquals(AccessibilityNodeInfo.ACTION_CLICK, copy.getActions() & AccessibilityNodeInfo.ACTION_CLICK);
		Rect bounds = new Rect();
		// getBoundsInScreen fills the Rect it is given.
		copy.getBoundsInScreen(bounds);
		assertEquals(new Rect(1, 2, 30, 40), bounds);
	}
}
