package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.rennotia.android.R;

import java.util.ArrayList;

/**
 * Rows of the rating list: the store's name, the status text coloured by Message2.formatText and
 * the count of unread messages, hidden when there are none.
 */
public final class RatingAdapter extends BaseAdapter {
  private final Context context;
  private final ArrayList ratings;

  public RatingAdapter(Context context, ArrayList ratings) {
    this.context = context;
    this.ratings = ratings;
  }

  @Override
  public final int getCount() {
    return ratings.size();
  }

  @Override
  public final Object getItem(int position) {
    return ratings.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    Message2 rating = (Message2) ratings.get(position);
    View row = convertView != null ? convertView
        : LayoutInflater.from(context).inflate(R.layout.rating_list_item, parent, false);
    // fetchRatings keeps the store's name in id.
    ((TextView) row.findViewById(R.id.ratingStore)).setText(rating.id);
    ((TextView) row.findViewById(R.id.ratingStatus)).setText(rating.formatText(context));
    TextView unread = (TextView) row.findViewById(R.id.ratingUnread);
    unread.setText(String.valueOf(rating.type));
    unread.setVisibility(rating.type > 0 ? View.VISIBLE : View.GONE);
    return row;
  }
}
