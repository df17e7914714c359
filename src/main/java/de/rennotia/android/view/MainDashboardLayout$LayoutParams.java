package de.rennotia.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import unnamed.StyleableAttrs;

/**
 * Per-child angle in degrees and a center flag, read from dashboardLayoutParams.
 */
public class MainDashboardLayout$LayoutParams extends ViewGroup.LayoutParams {
        public int angle;
        public boolean center;

        public MainDashboardLayout$LayoutParams(int width, int height) {
            super(width, height);
        }

        public MainDashboardLayout$LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            
            TypedArray attrsArray = context.obtainStyledAttributes(attrs, StyleableAttrs.dashboardLayoutParams);
            try {
                // Attribute indices 0 and 1 must match the order of the declared styleable. The
                // defaults are angle 0 and not centered.
                this.angle  = attrsArray.getInteger(0, 0);
                this.center = attrsArray.getBoolean(1, false);
            }
            finally {
                attrsArray.recycle();                 
            }
        }
    }
