/*
 * Arranges child views on a circle around a large centre image and gives each child a text label.
 * onFinishInflate creates one label per inflated child through setItemText, which keeps the labels
 * in childViews by child id and also adds them as children. onLayout puts each child at the angle
 * from its LayoutParams, with half the centre image's laid-out width as radius, then places its
 * label beside it.
 */
package de.rennotia.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import de.rennotia.android.R;

import unnamed.StyleableAttrs;

/**
 * Hauptansicht, die Child-Ansichten kreisförmig um ein zentrales Bild anordnet
 */
public class MainDashboardLayout extends ViewGroup {
	ImageView centerImage;
	SparseArray childViews;
	
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	public MainDashboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		childViews = new SparseArray();

		// Index 0 of the styleable must reference a drawable; its default of 0 is not a valid
		// resource id.
		TypedArray attrsArray = context.obtainStyledAttributes(attrs, StyleableAttrs.dashboardLayout);
		try {
			int imageResource = attrsArray.getResourceId(0, 0);
			final Drawable centerImageRes = context.getResources().getDrawable(imageResource);
			centerImage = new ImageView(context, attrs);
			centerImage.setImageDrawable(centerImageRes);
			LayoutParams centerImageParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Added while the constructor runs, before any inflated children, so the image is
			// child 0 and carries plain WRAP_CONTENT params with angle 0 and center false.
			addView(centerImage, centerImageParams);
		}
		finally {
			attrsArray.recycle();
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The count is read once, so labels appended by setItemText inside the loop are not
		// visited. Children that share an id, including those without one, share one label.
		final int count = getChildCount();
		for (int i=0; i<count; ++i) {
			View child = getChildAt(i);
			setItemText(child.getId(), "", LabelSize.MEDIUM);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		final int childrenWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
		final int childrenHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		
		final int childrenCount = getChildCount();
		for (int i=0; i<childrenCount; ++i) {
			final View child = getChildAt(i);
			LayoutParams lp = ((LayoutParams)child.getLayoutParams());
			
			// The centre image is not measured here; onLayout sizes it directly. A child flagged
			// center gets an exact square of half the width, e.g. 200 by 200 in a 400-pixel-wide
			// layout.
			if (child == centerImage || lp.center) {
				if (lp.center) {
					int m = (int)(getMeasuredWidth() * 0.5);
					child.measure(MeasureSpec.makeMeasureSpec(m, MeasureSpec.EXACTLY),
								  MeasureSpec.makeMeasureSpec(m, MeasureSpec.EXACTLY));
				}
			}
			else {
				child.measure(childrenWidthMeasureSpec, childrenHeightMeasureSpec);
			}
		}
		
		setMeasuredDimension(parentWidth, parentHeight);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int centerX = width / 2;
		int centerY = height / 2;
		// 5% of the width stays free on each side, e.g. 20 of 400 pixels, so the image spans 20 to
		// 380.
		int horizontalOffset = (int)(width * 0.05);
		// Zentrales Bild explizit über fast die ganze Fläche legen
		centerImage.layout(horizontalOffset, 0, width - horizontalOffset, height);
		
		// getWidth reflects the layout just applied, so a 400-wide layout gives an image 360 wide
		// and a radius of 180.
		int innerRadius = centerImage.getWidth() / 2;
		final int childrenCount = getChildCount();
		for (int i=0; i<childrenCount; ++i) {

			final View child = getChildAt(i);
			LayoutParams lp = ((LayoutParams)child.getLayoutParams());

			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			int halfChildWidth = childWidth / 2;
			int halfChildHeight = childHeight / 2;

			// A child with id center but without the center flag gets no position here.
			if (child == centerImage || lp.center ||  child.getId() == R.id.center ) {
				if (lp.center) {
					child.layout(centerX - halfChildWidth, centerY - halfChildHeight, centerX + halfChildWidth, centerY + halfChildHeight);
				}

			}
			else {
				// Angles are in degrees from the right-hand side, and y grows downward. Angle 90
				// in a 400 by 400 layout therefore puts the child's centre at (200, 380).
				Point childPoint = polarToPoint(lp.angle, innerRadius, centerX, centerY);
				child.layout(childPoint.x - halfChildWidth, childPoint.y - halfChildHeight, childPoint.x + halfChildWidth, childPoint.y + halfChildHeight);
				// TextViews
				View childText = (View)childViews.get(child.getId());
				if (childText != null) {
					// The label gets a square whose side is its larger measured dimension, e.g. 60
					// for a 60 by 30 label.
					int textSize = Math.max(childText.getMeasuredWidth(), childText.getMeasuredHeight()) / 2;

					int x = child.getLeft() + halfChildWidth;
					int y = child.getTop() + halfChildHeight;

					// The label is centred 35 degrees below and to the right of the child's
					// centre, 24 pixels inside its half-width. A 100-wide child gives radius 26,
					// an offset of about (21, 14).
					Point textPoint = polarToPoint(35, (halfChildWidth-24), x, y);
					childText.layout(textPoint.x - textSize, textPoint.y - textSize, textPoint.x + textSize, textPoint.y + textSize);
				}
			}
		}
	}
	
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Lets ViewGroup convert other params through generateLayoutParams, so the casts in
		// onMeasure and onLayout hold. That conversion keeps only width and height.
		return p instanceof LayoutParams;
	}
	
	private static Point polarToPoint(int angle, int radius, int centerX, int centerY) {
		int childX = (int)(radius * Math.cos(Math.toRadians(angle)) + centerX);
		int childY = (int)(radius * Math.sin(Math.toRadians(angle)) + centerY);
		return new Point(childX, childY);
	}

	public final ArrayList getOrbitingViews() {
		final int childrenCount = getChildCount();
		ArrayList orbitingViews = new ArrayList();
		for (int i=0; i<childrenCount; ++i) {
			final View child = getChildAt(i);

			// Labels added by setItemText are children as well, so they are included.
			if (child != centerImage && child.getId() != R.id.center) {
				orbitingViews.add(child);
			}
		}
		return orbitingViews;
	}
	
	public final SparseArray getChildViews() {
		return childViews;
	}
	
	/**
	 * Weist einem Child festen Text zu, der bei Anpassung der Größe oder Position mitgeführt wird
	 * 
	 * @param childId Die ID der Child-Ansicht
	 * @param text Das anzuzeigende Text
	 */
	public final void setItemText(final int childId, final String text, final LabelSize size) {
		View view = (View)childViews.get(childId);
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.main_orbiting_item, null);
			childViews.put(childId, view);
			addView(view);
		}
		
		// Set to INVISIBLE, not GONE; onMeasure and onLayout still process every child. Text must
		// not be null.
		if (text.equals("")) {
			view.setVisibility(View.INVISIBLE);
		}
		else {
			view.setVisibility(View.VISIBLE);
		}
		
		TextView textView = (TextView)view.findViewById(R.id.orbitingItemTextView);
		
		// Schriftgröße und -extras
		switch (size) {
		case MEDIUM:
			float textSize = 12;
			textView.setTextSize(textSize);
			textView.setPadding(4, 4, 4, 4);
			break;
		case LARGE:
			textSize = 14;
			textView.setTextSize(textSize);
			textView.setPadding(8, 8, 8, 8);
			break;
		}
		textView.setText(text);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int angle;
		public boolean center;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
            
			TypedArray attrsArray = context.obtainStyledAttributes(attrs, StyleableAttrs.dashboardLayoutParams);
			try {
				this.angle  = attrsArray.getInteger(0, 0);
				this.center = attrsArray.getBoolean(1, false);
			}
			finally {
				attrsArray.recycle();                 
			}
		}
	}

}
