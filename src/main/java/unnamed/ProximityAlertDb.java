/*
 * Stores proximity alerts in the hon_proximity_alerts table, keyed by a store's storeId as zone_id
 * and its gplaceId as secondary_zone_id. ensureAlert creates or reactivates a row, updateAlert
 * rewrites a whole row by its _id, and getAll and findById read rows through readAlert. Every
 * query closes its cursor before returning.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class ProximityAlertDb extends BaseDatabaseAdapter {
  
  /**
   * readAlert reads by position, so this order must match it: 0 is _id, 7 fence_active and 8
   * fence_dismissed.
   */
  protected String[] columns = 
  {
    "_id",
    "zone_id",
    "entered_zone",
    "left_zone",
    "last_notified",
    "secondary_zone_id",
    "zone_name",
    "fence_active",
    "fence_dismissed"
  };
  
  public ProximityAlertDb(Context context) { super(context);}
  
  /**
   * Will check the local proximity alerts DB for an existing
   * registration for this ID pair. If found and inactive, reactivate it
   * and return its id; if found and already active, return -1.
   * If none is found, insert one and return its row id.
   * @param store
   */
  public final int ensureAlert(Store store) {
    // Only null is mapped to "0" here; an empty gplaceId is stored and matched as it is.
    String gplaceId = (store.gplaceId == null)? "0" : store.gplaceId;
    
    String where = "zone_id = ? AND secondary_zone_id = ?";
    Cursor cursor = database.query("hon_proximity_alerts", columns, where,
      new String[] { String.valueOf(store.storeId), gplaceId }, null, null, null);
    int rowId = -1;
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      ProximityAlert alert = readAlert(cursor);
      // Reactivating writes the whole row back through updateAlert, keeping its zone times and
      // dismissed state.
      if (!alert.active) {              
        alert.active = true;
        updateAlert(alert);
        rowId = alert.id;
      }
    }
    else {
      ContentValues content = new ContentValues();
      content.put("zone_id", store.storeId);
      // A new alert starts with -1 in all three time columns, active and not dismissed.
      content.put("entered_zone", -1);
      content.put("left_zone", -1);
      content.put("last_notified", -1);
      content.put("secondary_zone_id", gplaceId);
      content.put("zone_name", store.getName());
      content.put("fence_active", 1);
      content.put("fence_dismissed", 0);

      // insert returns a long row id, narrowed to int here; insert reports failure as -1, the same
      // value as the already-active result.
      rowId = (int)database.insert("hon_proximity_alerts", null, content);
    }
    cursor.close();
    return rowId;
  }
  
  public final List<ProximityAlert> getAll() {
    // Rows come back in no set order; an empty table gives an empty list.
    Cursor cursor = database.query("hon_proximity_alerts", columns, null, null, null, null, null);
                                                                       
    cursor.moveToFirst();
    List<ProximityAlert> results = new ArrayList<ProximityAlert>();
    while (!cursor.isAfterLast()) {
      results.add(readAlert(cursor));
      cursor.moveToNext();
    }
    cursor.close();
    return results;
  }
  
  /**
   * Returns null when no row has this id.
   */
  public final ProximityAlert findById(long id) {
    ProximityAlert result = null;
    String where = "_id = " + id;
    
    Cursor cursor = database.query("hon_proximity_alerts", columns, where, null, null, null, null);
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      result = readAlert(cursor);
    }
    cursor.close();
    return result;
  }
  
  public static void updateAlert(ProximityAlert prox) {
    // Every column but _id is written, so the passed alert must carry all its fields, not only the
    // changed ones.
    String where = "_id = '" + prox.id + "'";
    ContentValues content = new ContentValues();
    content.put("zone_id", prox.zoneId);
    content.put("entered_zone", prox.enteredZone);
    content.put("left_zone", prox.leftZone);
    content.put("last_notified", prox.lastNotified);
    content.put("secondary_zone_id", prox.secondaryZoneId);
    content.put("zone_name", prox.zoneName);
    content.put("fence_dismissed", prox.dismissed);
    content.put("fence_active", (prox.active) ? 1 : 0);
    
    database.update("hon_proximity_alerts", content, where, null);
  }
  
  private static ProximityAlert readAlert(Cursor cursor) {
    ProximityAlert ret = new ProximityAlert();
    
    ret.id            = cursor.getInt(0);
    ret.zoneId        = cursor.getString(1);
    ret.enteredZone   = cursor.getLong(2);
    ret.leftZone      = cursor.getLong(3);
    ret.lastNotified  = cursor.getLong(4);
    ret.secondaryZoneId = cursor.getString(5);
    ret.zoneName      = cursor.getString(6);
    // Only a stored 1 reads as active; any other value counts as inactive.
    ret.active        = (cursor.getInt(7) == 1);
    ret.dismissed     = cursor.getInt(8);
    
    return ret;   
  }

}
