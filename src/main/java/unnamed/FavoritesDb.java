/*
 * Keeps favorite stores in the hon_favorites table, one row per pair of storeId and gplaceId,
 * where a null or empty gplaceId is stored as "0". saveFavorite inserts a row on first use and
 * afterwards rewrites its details and raises its feedback count. findFavorite and getAll read rows
 * back through readFavorite, and deleteFavorite removes a row by the same key pair. Each query
 * closes its cursor before returning.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Local storage of favorite stores.
 */
public final class FavoritesDb extends BaseDatabaseAdapter {
  
  /**
   * readFavorite reads values by position, so this order must not change: index 0 is store_id, 6
   * num_feedbacks and 9 store_details.
   */
  protected String[] columns = {
    "store_id",
    "gplace_id",
    "name",
    "address",
    "latitude",
    "longitude",
    "num_feedbacks",
    "timestamp_last_feedback",
    "preview_icon_url",
    "store_details",
    "_id"
  };
  
  public FavoritesDb(Context context) { super(context); }

  public static void deleteFavorite(Store favorite) {
    // A null or empty gplaceId is stored as "0", so the delete must use the same substitution to
    // match the saved row.
    String gplaceId =(favorite.gplaceId == null || favorite.gplaceId.equals(""))?"0":favorite.gplaceId;
    database.delete("hon_favorites", 
      "store_id=? AND gplace_id=?",
      new String[] { String.valueOf(favorite.storeId), gplaceId });
  }
  
  
  public final void saveFavorite(Store favorite) {
                  
    String gplaceId = (favorite.gplaceId == null || favorite.gplaceId.equals("")) ? "0" : favorite.gplaceId;
                  
    // In case we already have this item, update it. If not, insert it.
    String where = "store_id = ? AND gplace_id = ?";
    // This uses the same key pair as deleteFavorite and findFavorite: storeId plus gplaceId, with
    // null and "" mapped to "0".
    String[] whereArgs = { String.valueOf(favorite.storeId), gplaceId };
    Cursor cursor = database.query("hon_favorites", columns, where, whereArgs, null, null, null);
    ContentValues content = new ContentValues();
    // Every save stamps the row with the current time, so getAll ranks the most recently saved
    // favorite first among equal counts.
    content.put("timestamp_last_feedback",   System.currentTimeMillis());
    content.put("preview_icon_url",    favorite.previewIconUrl);
    content.put("store_details",       favorite.storeDetails);
    content.put("latitude",           favorite.latitude);
    content.put("longitude",          favorite.longitude);
    content.put("name",               favorite.getName());
    // The address is written only when both parts are present, e.g. street "Main St" and city
    // "Berlin" give "Main St, Berlin"; otherwise an update keeps the address already stored.
    if (favorite.street != null && favorite.city != null) {
       content.put("address", favorite.street + ", " + favorite.city);
    }
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      // The count comes from the stored row, not from the passed store, so a store saved three
      // times holds 3.
      FavoriteStore prev = readFavorite(cursor);
      prev.feedbackCount++;
      content.put("num_feedbacks", prev.feedbackCount);

      database.update("hon_favorites", content, where, whereArgs);
    }
    else {
      content.put("store_id", favorite.storeId);
      content.put("num_feedbacks", 1);
      // null and "" were already mapped to "0" above, so the else branch writes the same value.
      if (gplaceId != null && !gplaceId.equals("")) {
        content.put("gplace_id", gplaceId);
      }
      else {
        content.put("gplace_id", "0");
      }
      
      database.insert("hon_favorites", null, content);
    }
    cursor.close();
  }
  
  public final List<FavoriteStore> getAll() {
    // Most-saved favorites come first. An empty table gives an empty list, since the cursor is
    // then already after its last row.
    Cursor cursor = database.query("hon_favorites", columns, null, null, null, null, "num_feedbacks DESC, timestamp_last_feedback DESC");
    cursor.moveToFirst();
    List<FavoriteStore> results = new ArrayList<FavoriteStore>();
    while (!cursor.isAfterLast()) {
      results.add(readFavorite(cursor));
      cursor.moveToNext();
    }
    cursor.close();
    return results;
  }

  /**
   * Returns null when no row matches; if several match, only the first is read.
   */
  public final FavoriteStore findFavorite(String storeId, String gPlaceId) {
    FavoriteStore result = null;
    gPlaceId = (gPlaceId == null || gPlaceId.equals("")) ? "0" : gPlaceId;
    String where = "store_id = ? AND gplace_id = ?";
    
    Cursor cursor = database.query("hon_favorites", columns, where,
      new String[] { String.valueOf(storeId), gPlaceId }, null, null, null);
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      result = readFavorite(cursor);
    }
    cursor.close();
    return result;
  }
  
  /**
   * Columns are read by position in the columns array; the address column is put into the category
   * field, and the _id column is not read.
   */
  private FavoriteStore readFavorite(Cursor cursor) {
    FavoriteStore item    = new FavoriteStore(this.context);
    item.storeId          = cursor.getString(0);
    item.setName          (cursor.getString(2));
    item.setCategory(cursor.getString(3));
    item.gplaceId        = cursor.getString(1);
    item.latitude        = cursor.getDouble(4);
    item.longitude       = cursor.getDouble(5);
    item.feedbackCount   = cursor.getInt(6);
    item.lastFeedbackTime = cursor.getLong(7);
    item.previewIconUrl  = cursor.getString(8);
    item.storeDetails    = cursor.getString(9);
    return item;
  }
  
}
