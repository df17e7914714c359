/*
 * Gives subclasses one process-wide writable SQLite database, opened by the first adapter
 * constructed and shared through static fields, while each instance keeps its own context.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDatabaseAdapter
{
  protected Context context;
  private static MainDatabaseHelper helper;
  protected static SQLiteDatabase database;

  public BaseDatabaseAdapter(Context context)
  {
    // Locking on the class keeps two adapters built at once from opening the database twice.
    synchronized (BaseDatabaseAdapter.class) {
      if (database == null) {
        helper = new MainDatabaseHelper(context);
        database = helper.getWritableDatabase();
      }
      this.context = context;
      return;
    }
  }
}
