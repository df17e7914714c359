/*
 * Shows a downloaded icon in a list row. showDrawable stores the drawable on the item and finds
 * the item's adapter index. If that row is on screen, it sets the icon on the ImageView inside it.
 */
package de.rennotia.android.services;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.rennotia.android.R;

import unnamed.DrawableItem;
import unnamed.Store;
import unnamed.StoreListAdapter;

final class ListImageLoadTask extends DrawableLoadTask
{

	int position;

	public ListImageLoadTask(Context context)
	{
		super(context);
		position = 0;
	}

	@Override
	protected final void showDrawable()
	{
		ListImageLoadParams listParams = (ListImageLoadParams)params;
		listParams.item.setIcon(drawable);
		Context context = this.context;
		ListView listView = listParams.listView;
		ListAdapter adapter = listParams.adapter;
		DrawableItem listItem = listParams.item;
		int viewId = listParams.position;
		boolean animate = params.animate;
		// Only animate the first time an item receives its icon.
		if(animate)
		{
			boolean firstShow;
			if(animate && !listItem.enabled)
				firstShow = true;
			else
				firstShow = false;
			// Marking the item enabled makes later loads for the same item skip the fade-in.
			listItem.enabled = true;
			animate = firstShow;
		}
		int index = -1;
		if(!StoreListAdapter.class.equals(adapter.getClass()))
		{
			// Items are matched by identity and the last match wins; with no match, index stays
			// -1.
			for(int itemIndex = 0; itemIndex < adapter.getCount(); itemIndex++)
				if(adapter.getItem(itemIndex) == listItem)
					index = itemIndex;

		} else
		{
			index = ((StoreListAdapter)adapter).indexOfStore((Store)listItem);
		}
		// getChildAt returns null for an out-of-range index, so off-screen rows are skipped while
		// the item keeps its icon. For example, index 12 with first visible position 10 gives
		// child 2.
		View view = listView.getChildAt(index - listView.getFirstVisiblePosition());
		if(view != null && listItem.getIcon() != null)
		{
			ImageView imageView = (ImageView)view.findViewById(viewId);
			if(imageView != null)
			{
				imageView.setImageDrawable(listItem.getIcon());
				if(animate)
				{
					imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.image_fade_in));
				}
			}
		}
	}
}
