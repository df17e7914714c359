package de.rennotia.android.activities;

import android.os.AsyncTask;
import android.widget.ListView;

import java.util.ArrayList;

import de.rennotia.android.R;
import de.rennotia.android.services.FeedbackApi;
import de.rennotia.android.services.ImageLoader;
import unnamed.TimedCode;

/**
 * Diese Klasse laedt die Liste der Gutschein-Objecte. Konnte die Liste nicht
 * geladen werden, so wird eine Info darueber angezeigt.
 * 
 */
public final class CouponLoadTask extends AsyncTask<Void, Void, ArrayList<TimedCode>> {
	private BaseActivity baseActivity;

	final CouponActivity activity;

	public CouponLoadTask(CouponActivity couponActivity, BaseActivity baseActivity) {
		activity = couponActivity;
		this.baseActivity = baseActivity;
	}

	/**
	 * Lade im Hintergrund Gutschein-Objects
	 * 
	 * @param params
	 *          nicht benutzt
	 * @return couponList Gibt die Liste der Gutschein-Objecte zurueck
	 */
	@Override
	protected final ArrayList<TimedCode> doInBackground(final Void... params) {
		// The list is null when loading failed; onPostExecute relies on that.
		ArrayList<TimedCode> couponList = FeedbackApi.fetchCoupons(baseActivity);
		return couponList;
	}

	/**
	 * Anzeigen der View mit den geladenen Gutscheinen. Konnten keine Gutscheine
	 * geladen werden, wird dies dem Benutzer angezeigt.
	 * 
	 * @param coupons
	 *          Enthaelt Liste mit Gutschein-Objekten oder null
	 */
	@Override
	protected final void onPostExecute(final ArrayList<TimedCode> coupons) {
		// Only null counts as failure; an empty list shows an empty coupon view.
		if (coupons == null) {
			CouponActivity.displayMessage(activity, activity.getText(R.string.nomessages));
		} else {

			CouponActivity.displayCoupons(activity, coupons);
			ListView lv = (ListView) activity.findViewById(R.id.coupon_list);

			// Images are loaded for each coupon only after the adapter is set by displayCoupons.
			for (TimedCode code : coupons) {
				ImageLoader.loadListImage(activity.activity, code.email, code, lv.getAdapter(),
						lv, R.id.listItemImage);
			}
		}
	}
}
