package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.rennotia.android.R;

import java.util.ArrayList;

/**
 * Rows of the rating list: the store's name, the status text coloured by Message2.formatText and
 * the count of unread messages, hidden when there are none.
 */
public final class RatingAdapter extends ArrayAdapter<Message2> {

  public RatingAdapter(Context context, ArrayList ratings) {
    super(context, R.layout.rating_list_item, ratings);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    Message2 rating = getItem(position);
    View row = convertView != null ? convertView
        : LayoutInflater.from(getContext()).inflate(R.layout.rating_list_item, parent, false);
    // fetchRatings takes the store's name from the rating's store.
    ((TextView) row.findViewById(R.id.ratingStore)).setText(rating.storeName);
    ((TextView) row.findViewById(R.id.ratingStatus)).setText(rating.formatText(getContext()));
    TextView unread = (TextView) row.findViewById(R.id.ratingUnread);
    unread.setText(String.valueOf(rating.unreadCount));
    unread.setVisibility(rating.unreadCount > 0 ? View.VISIBLE : View.GONE);
    return row;
  }
}
