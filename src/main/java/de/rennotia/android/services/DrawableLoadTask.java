/*
 * Downloads one image off the UI thread and then shows it. doInBackground reads the first params
 * element and decodes the URL's stream into the drawable field, then onPostExecute calls
 * showDrawable on the UI thread. The drawable and params fields carry that state between the two
 * threads, and a subclass can override showDrawable to place the result somewhere else.
 */
package de.rennotia.android.services;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import de.rennotia.android.R;

class DrawableLoadTask extends AsyncTask<ImageLoadParams, Void, String>
{

	Context context;
	Drawable drawable;
	ImageLoadParams params;

	public DrawableLoadTask(Context context)
	{
		this.context = context;
	}

	@Override
	protected String doInBackground(ImageLoadParams... loadParams)
	{
		return downloadImage(loadParams);
	}

	@Override
	protected void onPostExecute(String url)
	{
		showDrawable();
	}

	private String downloadImage(ImageLoadParams... loadParams)
	{
		String url;
		params = loadParams[0];
		url = params.url;
		try
		{
			URLConnection urlConnection = new URL(url).openConnection();
			urlConnection.setUseCaches(true);
			try(InputStream inputStream = urlConnection.getInputStream())
			{
				// Any failure leaves drawable null, yet showDrawable still runs, which clears the
				// image and hides the progress bar.
				drawable = Drawable.createFromStream(inputStream, "src");
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		return url;
	}

	protected void showDrawable()
	{
		params.imageView.setImageDrawable(drawable);
		if(params.animate)
		{
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.image_fade_in);
			params.imageView.startAnimation(animation);
		}
		params.imageView.setVisibility(View.VISIBLE);
		if(params.progressBar != null)
			params.progressBar.setVisibility(View.GONE);
	}
}
