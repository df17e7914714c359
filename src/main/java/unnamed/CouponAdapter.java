package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.rennotia.android.R;
import de.rennotia.android.view.SliderImageView;

import java.util.ArrayList;

/**
 * Rows of the coupon list. A valid coupon shows the slider; sliding it away starts the coupon's
 * countdown. Each coupon keeps its controller in overlay, and every new row points it at its
 * views, so rows are not recycled: a running countdown must not write into another coupon's row.
 */
public final class CouponAdapter extends ArrayAdapter<TimedCode> {

  public CouponAdapter(Context context, ArrayList<TimedCode> coupons) {
    super(context, R.layout.coupon_list_item, coupons);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    TimedCode coupon = getItem(position);
    View row = LayoutInflater.from(getContext()).inflate(R.layout.coupon_list_item, parent, false);
    ((TextView) row.findViewById(R.id.couponTitle)).setText(coupon.title);
    ((TextView) row.findViewById(R.id.couponStore)).setText(coupon.branch);
    ((TextView) row.findViewById(R.id.couponAddress)).setText(coupon.note);
    ((TextView) row.findViewById(R.id.couponDisclaimer)).setText(coupon.phone);
    // The image arrives later through ImageLoader.loadListImage, which also keeps it on the coupon.
    if (coupon.getIcon() != null) {
      ((ImageView) row.findViewById(R.id.listItemImage)).setImageDrawable(coupon.getIcon());
    }

    CouponViewHolder holder = new CouponViewHolder();
    holder.codeText = (TextView) row.findViewById(R.id.couponCode);
    holder.countdownIndicator = row.findViewById(R.id.countdownIndicator);
    if (coupon.overlay == null) {
      coupon.overlay = new CountdownController(getContext().getApplicationContext());
    }
    coupon.overlay.setup(coupon, holder);

    SliderImageView slider = (SliderImageView) row.findViewById(R.id.couponSlider);
    if (coupon.active) {
      slider.setListener(coupon.overlay);
    } else {
      // Used or running: the code is shown with its time, as the countdown ticks show it.
      slider.setVisibility(View.INVISIBLE);
      holder.codeText.setText(coupon.formatCodeTime());
      if (coupon.durationSeconds > 0) {
        holder.codeText.setTextColor(Color.argb(255, 16, 140, 0));
        holder.countdownIndicator.setVisibility(View.VISIBLE);
      } else {
        holder.codeText.setTextColor(Color.argb(255, 160, 14, 0));
      }
    }
    return row;
  }
}
