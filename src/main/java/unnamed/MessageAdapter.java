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
 * Rows of the message list: the text, the time, a coupon that came with the message, and for a
 * reply from the store (hasSender) its sender's first and last name.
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
    ((TextView) row.findViewById(R.id.messageText)).setText(message.text);
    ((TextView) row.findViewById(R.id.messageSender)).setText(message.hasSender
        ? message.senderFirstname + " " + message.senderLastname : getContext().getString(R.string.messageSenderMe));
    ((TextView) row.findViewById(R.id.messageTime)).setText(message.timestamp);
    TextView coupon = (TextView) row.findViewById(R.id.messageCoupon);
    coupon.setText(message.couponDescription);
    coupon.setVisibility(message.couponDescription == null || message.couponDescription.equals("") ? View.GONE : View.VISIBLE);
    return row;
  }
}
