/*
 * Starts image downloads. loadImageAsync fills ImageLoadParams for a single ImageView, and
 * loadListImage fills ListImageLoadParams for a list row. Each then hands its parameters to a new
 * task that shows the image when done.
 */
package de.rennotia.android.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.rennotia.android.activities.StoreListActivity;

import unnamed.DrawableItem;

public final class ImageLoader
{

	public static void loadImageAsync(Context context, ImageView imageView, ProgressBar progressBar, String url, boolean animate)
	{
		// A null URL starts no task, so the view and its progress bar keep their current state.
		if(url != null)
		{
			ImageLoadParams imageLoadParams = new ImageLoadParams();
			imageLoadParams.imageView = imageView;
			imageLoadParams.url = url;
			imageLoadParams.progressBar = progressBar;
			imageLoadParams.animate = animate;
			(new DrawableLoadTask(context)).execute(new ImageLoadParams[] {
				imageLoadParams
			});
		}
	}

	@SuppressLint("NewApi")
	public static void loadListImage(Context context, String url, DrawableItem item, ListAdapter adapter, ListView listView, int position)
	{
		ListImageLoadParams listImageLoadParams = new ListImageLoadParams();
		listImageLoadParams.adapter = adapter;
		listImageLoadParams.item = item;
		listImageLoadParams.listView = listView;
		// ListImageLoadTask uses position as the view id to look up inside the row, not as a row
		// index.
		listImageLoadParams.position = position;
		listImageLoadParams.url = url;
		listImageLoadParams.animate = true;
		ListImageLoadTask listImageLoadTask = new ListImageLoadTask(context);
		// From API 11 a plain execute() runs tasks one after another, so the thread pool lets
		// several row images download at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			listImageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ImageLoadParams[] {
				listImageLoadParams
			});
		else
			listImageLoadTask.execute(new ImageLoadParams[] {
				listImageLoadParams
			});
		StoreListActivity.registerTask(listImageLoadTask, false);
	}
}
