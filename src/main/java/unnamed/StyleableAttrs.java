package unnamed;

import de.rennotia.android.R;

/**
 * The attribute arrays that MainDashboardLayout and its LayoutParams read: the center image, and
 * per child its angle and center flag (indices in declaration order).
 */
public final class StyleableAttrs {
	public static final int[] dashboardLayout = R.styleable.MainDashboardLayout;
	public static final int[] dashboardLayoutParams = R.styleable.MainDashboardLayout_Layout;
}
