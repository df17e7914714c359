package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class PipelinedFeedbackDb extends BaseDatabaseAdapter {

  private String[] columns = { "_id", "feedback_data" };
  
  public PipelinedFeedbackDb(Context context) {
    super(context);
  }
  
  
  /**
   * The row id increases with each insert, so ordering by _id gives the order in which feedback
   * was added.
   */
  public static void addFeedback(String feedback) {
    ContentValues content = new ContentValues();
    content.put("feedback_data", feedback);
    database.insert("hon_pipelined_feedbacks", null, content);
  }
  
  /**
   * Returns a pending feedback. If "remove" is true, the oldest pending
   * feedback is deleted and the one after it is returned.
   * @param remove if "true", deletes the oldest one and returns the next; if "false", just reads the oldest one.
   * @return feedback data, or null if there is none
   */
  public final String pollFeedback(boolean remove) {
    String nextFeedback = null;
    // A query with no rows returns null from the method, whatever the value of remove.
    Cursor cursor = database.query("hon_pipelined_feedbacks", columns, null, null, null, null, "_id ASC");
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      // The oldest row is deleted, then the cursor, which was already read, moves to the next row.
      // Its value is returned, or null if only one row existed.
      if (remove) {
        int feedbackId = cursor.getInt(0);
        database.delete("hon_pipelined_feedbacks", "_id = " + feedbackId, null);

        cursor.moveToNext();
        if (!cursor.isAfterLast()) 
          nextFeedback = cursor.getString(1);
      }
      else {
        nextFeedback = cursor.getString(1);
      }
    }
    cursor.close();
    return nextFeedback;
  }
  
  public final boolean hasPending() {
    Cursor cursor = database.query("hon_pipelined_feedbacks", columns, null, null, null, null, null);
    boolean hasPending = cursor.getCount() > 0;
    cursor.close();
    return hasPending;
  }
}
