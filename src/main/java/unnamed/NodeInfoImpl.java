/*
 * Defines the operations that every compatibility level supplies for a node. Each method takes the
 * node as an untyped first argument, which the implementation casts itself. NodeInfoCompat holds
 * one instance and forwards each wrapper call here.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

/**
 * Interface implemented by all compatibility levels.
 */
interface NodeInfoImpl {
	/**
	 * Returns a separate node object, or null; NodeInfoCompat.copy passes the null through.
	 */
	Object copy(Object info);
	void setSource(Object info, View source);
	void addChild(Object info, View child);
	int getActions(Object info);
	void addAction(Object info, int action);
	void setParent(Object info, View parent);
	/**
	 * Getters for bounds write into the passed Rect rather than returning one.
	 */
	void getBoundsInParent(Object info, Rect outBounds);
	void setBoundsInParent(Object info, Rect bounds);
	void getBoundsInScreen(Object info, Rect outBounds);
	void setBoundsInScreen(Object info, Rect bounds);
	boolean isFocusable(Object info);
	void setFocusable(Object info, boolean focusable);
	boolean isFocused(Object info);
	void setFocused(Object info, boolean focused);
	boolean isVisibleToUser(Object info);
	void setVisibleToUser(Object info, boolean visibleToUser);
	boolean isAccessibilityFocused(Object info);
	void setAccessibilityFocused(Object info, boolean focused);
	boolean isSelected(Object info);
	void setSelected(Object info, boolean selected);
	boolean isClickable(Object info);
	void setClickable(Object info, boolean clickable);
	boolean isLongClickable(Object info);
	void setLongClickable(Object info, boolean longClickable);
	boolean isEnabled(Object info);
	void setEnabled(Object info, boolean enabled);
	void setScrollable(Object info, boolean scrollable);
	CharSequence getPackageName(Object info);
	void setPackageName(Object info, CharSequence packageName);
	CharSequence getClassName(Object info);	
	void setClassName(Object info, CharSequence className);
	CharSequence getContentDescription(Object info);
	void setContentDescription(Object info, CharSequence contentDescription);
	/**
	 * After this call the node must not be used again.
	 */
	void recycle(Object info);
}
