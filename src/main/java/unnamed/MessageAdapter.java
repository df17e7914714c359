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
 * Rows of the message list. As fetchMessages and MessageSender fill an Attachment: url holds the
 * text, caption the time, linkUrl a coupon that came with the message, and selected marks a reply
 * from the store, whose sender's first and last name are title and thumbnailUrl.
 */
public final class MessageAdapter extends ArrayAdapter<Attachment> {

  public MessageAdapter(Context context, ArrayList<Attachment> messages) {
    super(context, R.layout.message_list_item, messages);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    Attachment message = getItem(position);
    View row = convertView != null ? convertView
        : LayoutInflater.from(getContext()).inflate(R.layout.message_list_item, parent, false);
    ((TextView) row.findViewById(R.id.messageText)).setText(message.url);
    ((TextView) row.findViewById(R.id.messageSender)).setText(message.selected
        ? message.title + " " + message.thumbnailUrl : getContext().getString(R.string.messageSenderMe));
    ((TextView) row.findViewById(R.id.messageTime)).setText(message.caption);
    TextView coupon = (TextView) row.findViewById(R.id.messageCoupon);
    coupon.setText(message.linkUrl);
    coupon.setVisibility(message.linkUrl == null || message.linkUrl.equals("") ? View.GONE : View.VISIBLE);
    return row;
  }
}
