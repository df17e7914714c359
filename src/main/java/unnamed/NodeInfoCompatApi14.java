/*
 * Implements the node operations for API 14 and above by casting the Object argument to
 * AccessibilityNodeInfo and calling the framework method of the same name. Passing any other type
 * throws ClassCastException. Every override is final, so subclasses can only add methods. The four
 * visibility and accessibility-focus methods are not overridden here and come from
 * NodeInfoCompatBase.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Compatibility implementation for API Version 14 and above.
 */
class NodeInfoCompatApi14 extends NodeInfoCompatBase {
	/**
	 * obtain returns a separate instance with the same contents, which the caller must recycle
	 * separately from the original.
	 */
	@Override
	public final Object copy(Object info) {
		return AccessibilityNodeInfo.obtain((AccessibilityNodeInfo) info);
	}
	/**
	 * The node then describes the given view; setParent and addChild link it to the views around
	 * it.
	 */
	@Override
	public final void setSource(Object info, View source) {
		((AccessibilityNodeInfo) info).setSource(source);
	}
	@Override
	public final void addChild(Object info, View child) {
		((AccessibilityNodeInfo) info).addChild(child);
	}
	/**
	 * Actions form a bit mask; addAction adds one flag without clearing the others.
	 */
	@Override
	public final int getActions(Object info) {
		return ((AccessibilityNodeInfo) info).getActions();
	}
	@Override
	public final void addAction(Object info, int action) {
		((AccessibilityNodeInfo) info).addAction(action);
	}
	@Override
	public final void setParent(Object info, View parent) {
		((AccessibilityNodeInfo) info).setParent(parent);
	}
	/**
	 * Bounds getters fill the caller's Rect instead of returning a new one; parent bounds and
	 * screen bounds are separate values.
	 */
	@Override
	public final void getBoundsInParent(Object info, Rect outBounds) {
		((AccessibilityNodeInfo) info).getBoundsInParent(outBounds);
	}
	@Override
	public final void setBoundsInParent(Object info, Rect bounds) {
		((AccessibilityNodeInfo) info).setBoundsInParent(bounds);
	}
	@Override
	public final void getBoundsInScreen(Object info, Rect outBounds) {
		((AccessibilityNodeInfo) info).getBoundsInScreen(outBounds);
	}
	@Override
	public final void setBoundsInScreen(Object info, Rect bounds) {
		((AccessibilityNodeInfo) info).setBoundsInScreen(bounds);
	}
	@Override
	public final boolean isFocusable(Object info) {
		return ((AccessibilityNodeInfo) info).isFocusable();
	}
	@Override
	public final void setFocusable(Object info, boolean focusable) {
		((AccessibilityNodeInfo) info).setFocusable(focusable);
	}
	@Override
	public final boolean isFocused(Object info) {
		return ((AccessibilityNodeInfo) info).isFocused();
	}
	@Override
	public final void setFocused(Object info, boolean focused) {
		((AccessibilityNodeInfo) info).setFocused(focused);
	}
	@Override
	public final boolean isSelected(Object info) {
		return ((AccessibilityNodeInfo) info).isSelected();
	}
	@Override
	public final void setSelected(Object info, boolean selected) {
		((AccessibilityNodeInfo) info).setSelected(selected);
	}
	@Override
	public final boolean isClickable(Object info) {
		return ((AccessibilityNodeInfo) info).isClickable();
	}
	@Override
	public final void setClickable(Object info, boolean clickable) {
		((AccessibilityNodeInfo) info).setClickable(clickable);
	}
	@Override
	public final boolean isLongClickable(Object info) {
		return ((AccessibilityNodeInfo) info).isLongClickable();
	}
	@Override
	public final void setLongClickable(Object info, boolean longClickable) {
		((AccessibilityNodeInfo) info).setLongClickable(longClickable);
	}
	@Override
	public final boolean isEnabled(Object info) {
		return ((AccessibilityNodeInfo) info).isEnabled();
	}
	@Override
	public final void setEnabled(Object info, boolean enabled) {
		((AccessibilityNodeInfo) info).setEnabled(enabled);
	}
	@Override
	public final void setScrollable(Object info, boolean scrollable) {
		((AccessibilityNodeInfo) info).setScrollable(scrollable);
	}
	/**
	 * Package name, class name and content description travel as CharSequence and are stored as
	 * given.
	 */
	@Override
	public final CharSequence getPackageName(Object info) {
		return ((AccessibilityNodeInfo) info).getPackageName();
	}
	@Override
	public final void setPackageName(Object info, CharSequence packageName) {
		((AccessibilityNodeInfo) info).setPackageName(packageName);
	}
	@Override
	public final CharSequence getClassName(Object info) {
		return ((AccessibilityNodeInfo) info).getClassName();
	}	
	@Override
	public final void setClassName(Object info, CharSequence className) {
		((AccessibilityNodeInfo) info).setClassName(className);
	}
	@Override
	public final CharSequence getContentDescription(Object info) {
		return ((AccessibilityNodeInfo) info).getContentDescription();
	}
	@Override
	public final void setContentDescription(Object info, CharSequence contentDescription) {
		((AccessibilityNodeInfo) info).setContentDescription(contentDescription);
	}
	/**
	 * Gives the node back to the framework pool; neither it nor any wrapper around it may be used
	 * afterwards.
	 */
	@Override
	public final void recycle(Object info) {
		((AccessibilityNodeInfo) info).recycle();
	}
}
