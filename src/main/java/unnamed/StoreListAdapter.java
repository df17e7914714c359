package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.rennotia.android.R;
import de.rennotia.android.services.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of stores (name, category, preview image). With highlightedCount above 0 the first that
 * many stores are suggested ones: a header row comes before them and another after them, as
 * StoreItemClickListener2 counts positions. The list is shared, not copied, so stores merged into
 * it show after notifyDataSetChanged.
 */
public final class StoreListAdapter extends BaseAdapter {

	private final Context context;
	private List stores;
	private final int highlightedCount;

	public StoreListAdapter(Context context, List stores, int highlightedCount) {
		this.context = context;
		this.stores = stores;
		this.highlightedCount = highlightedCount;
	}

	private int headerCount() {
		if (highlightedCount <= 0 || stores.isEmpty())
			return 0;
		return stores.size() > highlightedCount ? 2 : 1;
	}

	private boolean isHeader(int position) {
		return headerCount() > 0 && (position == 0 || position == highlightedCount + 1);
	}

	/**
	 * Index in the store list of the row at position; headers are left out.
	 */
	private int storeIndex(int position) {
		if (highlightedCount <= 0)
			return position;
		return position > highlightedCount + 1 ? position - 2 : position - 1;
	}

	/**
	 * Row position of the store, or -1 when it is not in the list.
	 */
	public final int indexOfStore(Store store) {
		int index = stores.indexOf(store);
		if (index < 0 || headerCount() == 0)
			return index;
		return index < highlightedCount ? index + 1 : index + 2;
	}

	/**
	 * Drops the rows; the list given to the constructor keeps its stores.
	 */
	public final void clear() {
		stores = new ArrayList();
	}

	@Override
	public int getCount() {
		return stores.size() + headerCount();
	}

	@Override
	public Object getItem(int position) {
		return isHeader(position) ? null : stores.get(storeIndex(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isHeader(position) ? 1 : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return headerCount() == 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isHeader(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isHeader(position)) {
			TextView header = convertView != null ? (TextView) convertView : new TextView(context);
			header.setText(position == 0 ? R.string.storeList_suggestedHeader : R.string.storeList_otherHeader);
			return header;
		}

		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.store, parent, false);
		Store store = (Store) stores.get(storeIndex(position));
		((TextView) row.findViewById(R.id.text_store_title)).setText(store.getName());
		((TextView) row.findViewById(R.id.text_store_category)).setText(store.getCategory());

		ImageView image = (ImageView) row.findViewById(R.id.image_preview);
		image.setImageDrawable(store.getIcon());
		// The loaded icon is kept on the store and shown in the row that holds it by then.
		if (store.getIcon() == null && store.previewIconUrl != null)
			ImageLoader.loadListImage(context, store.previewIconUrl, store, this, (ListView) parent, R.id.image_preview);
		return row;
	}
}
