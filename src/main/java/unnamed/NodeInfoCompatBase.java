/*
 * Fallback NodeInfoImpl: every method ignores its info object, so setters change nothing and
 * getters report an empty node. Callers get null from copy and the text getters, zero actions,
 * false for every state flag, and bound getters leave the caller's Rect as it was. The class is
 * not final, so a subclass can override single methods.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

/**
 * Compatibility implementation for platforms without AccessibilityNodeInfo: there is no node, so
 * getters give empty answers and setters do nothing.
 */
class NodeInfoCompatBase implements NodeInfoImpl {
	@Override
	public Object copy(Object info) {
		// No node exists to copy, so callers must cope with null.
		return null;
	}
	@Override
	public void setSource(Object info, View source) {
	}
	@Override
	public void addChild(Object info, View child) {
	}
	@Override
	public int getActions(Object info) {
		// Zero is an empty action bit mask: no action is offered.
		return 0;
	}
	@Override
	public void addAction(Object info, int action) {
	}
	@Override
	public void setParent(Object info, View parent) {
	}
	/**
	 * outBounds is not written, so it keeps the values it came in with.
	 */
	@Override
	public void getBoundsInParent(Object info, Rect outBounds) {
	}
	@Override
	public void setBoundsInParent(Object info, Rect bounds) {
	}
	@Override
	public void getBoundsInScreen(Object info, Rect outBounds) {
	}
	@Override
	public void setBoundsInScreen(Object info, Rect bounds) {
	}
	/**
	 * State flags all read false because nothing stores them.
	 */
	@Override
	public boolean isFocusable(Object info) {
		return false;
	}
	@Override
	public void setFocusable(Object info, boolean focusable) {
	}
	@Override
	public boolean isFocused(Object info) {
		return false;
	}
	@Override
	public void setFocused(Object info, boolean focused) {
	}
	@Override
	public boolean isVisibleToUser(Object info) {
		return false;
	}
	@Override
	public void setVisibleToUser(Object info, boolean visibleToUser) {
	}
	@Override
	public boolean isAccessibilityFocused(Object info) {
		return false;
	}
	@Override
	public void setAccessibilityFocused(Object info, boolean focused) {
	}
	@Override
	public boolean isSelected(Object info) {
		return false;
	}
	@Override
	public void setSelected(Object info, boolean selected) {
	}
	@Override
	public boolean isClickable(Object info) {
		return false;
	}
	@Override
	public void setClickable(Object info, boolean clickable) {
	}
	@Override
	public boolean isLongClickable(Object info) {
		return false;
	}
	@Override
	public void setLongClickable(Object info, boolean longClickable) {
	}
	@Override
	public boolean isEnabled(Object info) {
		return false;
	}
	@Override
	public void setEnabled(Object info, boolean enabled) {
	}
	/**
	 * Scrollability has no getter in this class; setting it is dropped like the other setters.
	 */
	@Override
	public void setScrollable(Object info, boolean scrollable) {
	}
	/**
	 * Text getters return null, not empty strings.
	 */
	@Override
	public CharSequence getPackageName(Object info) {
		return null;
	}
	@Override
	public void setPackageName(Object info, CharSequence packageName) {
	}
	@Override
	public CharSequence getClassName(Object info) {
		return null;
	}
	@Override
	public void setClassName(Object info, CharSequence className) {
	}
	@Override
	public CharSequence getContentDescription(Object info) {
		return null;
	}
	@Override
	public void setContentDescription(Object info, CharSequence contentDescription) {
	}
	/**
	 * Nothing is pooled, so recycling has nothing to release.
	 */
	@Override
	public void recycle(Object info) {
	}
}
