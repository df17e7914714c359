package unnamed;

import android.content.Context;

/*
 * A store with the favorite-specific properties.
 */
public final class FavoriteStore extends Store {

  /**
   * Starts at zero. The database reader overwrites it from num_feedbacks.
   */
  public int  feedbackCount    = 0;
  public long lastFeedbackTime;

  public FavoriteStore(Context context) {
    super(context);
  }

}
