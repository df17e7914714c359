/*
 * An ImageView that takes the full width offered by its parent and sets its height to keep the
 * drawable's aspect ratio. Without a drawable it measures as zero by zero.
 */
package de.rennotia.android.services;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioWholeWidthImageView extends ImageView {
	
	public AspectRatioWholeWidthImageView(final Context context) {
		super(context);
	}
	
	public AspectRatioWholeWidthImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AspectRatioWholeWidthImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final Drawable drawable = getDrawable();
		int width = 0;
		int height = 0;
		if (drawable != null) {
			width = View.MeasureSpec.getSize(widthMeasureSpec);
			// Example: an 800x400 drawable in a 1080-pixel-wide spec gets 400*1080/800 = 540.
			// Multiplying before the integer division keeps precision. The height spec is ignored,
			// so the parent cannot limit the height.
			height = drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth();
		}
		setMeasuredDimension(width, height);
	}
}
