/*
 * Input for DrawableLoadTask; animate defaults to true and progressBar may be null.
 */
package de.rennotia.android.services;

import android.widget.ImageView;
import android.widget.ProgressBar;

class ImageLoadParams {

	ImageView imageView;
	String url;
	ProgressBar progressBar;
	boolean animate = true;

}
