/*
 * Adds the visibility and accessibility-focus accessors, the four members NodeInfoCompatApi14
 * leaves to NodeInfoCompatBase. The framework methods they call exist from API 16, matching the
 * level at which NodeInfoCompat picks this class.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Compatibility implementation for API Version 16 and above.
 */
final class NodeInfoCompatApi16 extends NodeInfoCompatApi14 {	
	@Override
	public final boolean isVisibleToUser(Object info) {
		return ((AccessibilityNodeInfo) info).isVisibleToUser();
	}
	
	@Override
	public final void setVisibleToUser(Object info, boolean visibleToUser) {
		((AccessibilityNodeInfo) info).setVisibleToUser(visibleToUser);
	}
	
	@Override
	public final boolean isAccessibilityFocused(Object info) {
		return ((AccessibilityNodeInfo) info).isAccessibilityFocused();
	}
	
	@Override
	public final void setAccessibilityFocused(Object info, boolean focused) {
		((AccessibilityNodeInfo) info).setAccessibilityFocused(focused);
	}
}
