/*
 * Wraps an accessibility node object and forwards each call to one NodeInfoImpl chosen once per
 * process from the platform version. API 16 and above get NodeInfoCompatApi16, API 14 to 15 get
 * NodeInfoCompatApi14, and older platforms get NodeInfoCompatBase. The node is held as a plain
 * Object, and casting happens only inside the implementations. Equality and hashing follow the
 * wrapped object.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

/**
 * Helper for accessing {@link android.view.accessibility.AccessibilityNodeInfo}
 * in a backwards compatible fashion.
 */
public final class NodeInfoCompat {
	/**
	 * The compatibility implementation used.
	 */
	private static NodeInfoImpl impl;
	static {
		// Runs once when the class loads, so every instance shares the same implementation.
		final int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.JELLY_BEAN) {
			impl = new NodeInfoCompatApi16();
		} else if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			impl = new NodeInfoCompatApi14();
		} else {
			impl = new NodeInfoCompatBase();
		}
	}
	/**
	 * My wrapped {@code AccessibilityNodeInfo}.
	 */	
	private final Object info;
	/**
	 * The object is stored as given; it is not copied or checked here.
	 */
	public NodeInfoCompat(Object info) {
		this.info = info;
	}
	public final Object getNodeInfo() {
		return info;
	}
	/**
	 * Copies through the implementation and returns null when that returns null instead of
	 * wrapping null; other must not be null.
	 */
	public static NodeInfoCompat copy(NodeInfoCompat other) {
		Object copied = impl.copy(other.info);
		return copied == null ? null :new NodeInfoCompat(copied);
	}
	public final void setSource(View source) {
		impl.setSource(info, source);
	}

	public final void addChild(View child) {
		impl.addChild(info, child);
	}

	public final int getActions() {
		return impl.getActions(info);
	}
	public final void addAction(int action) {
		impl.addAction(info, action);
	}

	public final void setParent(View parent) {
		impl.setParent(info, parent);
	}

	/**
	 * The result is written into outBounds, which the caller supplies and owns.
	 */
	public final void getBoundsInParent(Rect outBounds) {
		impl.getBoundsInParent(info, outBounds);
	}
	public final void setBoundsInParent(Rect bounds) {
		impl.setBoundsInParent(info, bounds);
	}
	public final void getBoundsInScreen(Rect outBounds) {
		impl.getBoundsInScreen(info, outBounds);
	}
	public final void setBoundsInScreen(Rect bounds) {
		impl.setBoundsInScreen(info, bounds);
	}
	public final boolean isFocusable() {
		return impl.isFocusable(info);
	}
	public final void setFocusable(boolean focusable) {
		impl.setFocusable(info, focusable);
	}

	public final boolean isFocused() {
		return impl.isFocused(info);
	}
	public final void setFocused(boolean focused) {
		impl.setFocused(info, focused);
	}
	/**
	 * These accessors rely on what the chosen implementation provides for the running platform
	 * level.
	 */
	public final boolean isVisibleToUser() {
		return impl.isVisibleToUser(info);
	}
	public final void setVisibleToUser(boolean visibleToUser) {
		impl.setVisibleToUser(info, visibleToUser);
	}
	public final boolean isAccessibilityFocused() {
		return impl.isAccessibilityFocused(info);
	}
	public final void setAccessibilityFocused(boolean focused) {
		impl.setAccessibilityFocused(info, focused);
	}
	public final boolean isSelected() {
		return impl.isSelected(info);
	}
	public final void setSelected(boolean selected) {
		impl.setSelected(info, selected);
	}
	public final boolean isClickable() {
		return impl.isClickable(info);
	}
	public final void setClickable(boolean clickable) {
		impl.setClickable(info, clickable);
	}
	public final boolean isLongClickable() {
		return impl.isLongClickable(info);
	}
	public final void setLongClickable(boolean longClickable) {
		impl.setLongClickable(info, longClickable);
	}
	public final boolean isEnabled() {
		return impl.isEnabled(info);
	}
	public final void setEnabled(boolean enabled) {
		impl.setEnabled(info, enabled);
	}
	public final void setScrollable(boolean scrollable) {
		impl.setScrollable(info, scrollable);
	}
	public final CharSequence getPackageName() {
		return impl.getPackageName(info);
	}
	public final void setPackageName(CharSequence packageName) {
		impl.setPackageName(info, packageName);
	}
	public final CharSequence getClassName() {
		return impl.getClassName(info);
	}	
	public final void setClassName(CharSequence className) {
		impl.setClassName(info, className);
	}

	public final CharSequence getContentDescription() {
		return impl.getContentDescription(info);
	}
	public final void setContentDescription(CharSequence contentDescription) {
		impl.setContentDescription(info, contentDescription);
	}

	/**
	 * Hands the wrapped object to the implementation for recycling; on API 14 and above it goes
	 * back to the framework pool, so this wrapper should not be used afterwards.
	 */
	public final void recycle() {
		impl.recycle(info);
	}
	@Override
	public final int hashCode() {
		// Hashing and equality both follow the wrapped object, so two wrappers around the same
		// node are equal.
		return info == null ? 0 : info.hashCode();		
	}
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;	
		NodeInfoCompat other = (NodeInfoCompat) obj;
		// Two wrappers that both hold null count as equal.
		if (info == null) {
			if (other.info != null)
				return false;
		} else if (!info.equals(other.info)) {
			return false;
		}
		return true;
	}
}
