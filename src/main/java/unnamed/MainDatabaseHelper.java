/*
 * Creates and migrates the app's SQLite schema, now at version 9, with three tables: favourite
 * stores, queued feedback payloads and proximity alerts. onCreate builds the current schema in one
 * pass for a fresh install, while onUpgrade applies only the steps an older database lacks.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class MainDatabaseHelper extends SQLiteOpenHelper {

	public MainDatabaseHelper(Context context) {
		// Raising this version number makes existing installs with a lower version run onUpgrade.
		super(context, "Honestly_Main.db", null, 9);
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE hon_favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL,store_id TEXT NOT NULL,num_feedbacks INTEGER NOT NULL,address TEXT,latitude TEXT NOT NULL,longitude TEXT NOT NULL,gplace_id TEXT,timestamp_last_feedback LONG NOT NULL,preview_icon_url TEXT,store_details TEXT);");
		database.execSQL("CREATE TABLE hon_pipelined_feedbacks (_id INTEGER PRIMARY KEY AUTOINCREMENT,feedback_data TEXT NOT NULL);");
		database.execSQL("CREATE TABLE hon_proximity_alerts (_id INTEGER PRIMARY KEY AUTOINCREMENT,zone_id TEXT NOT NULL,secondary_zone_id TEXT,entered_zone TEXT,left_zone TEXT,last_notified TEXT,zone_name TEXT,fence_active INTEGER,fence_dismissed INTEGER);");
	}

	/**
	 * The empty body makes a downgrade leave the schema as it is, instead of the framework's
	 * default of failing.
	 */
	@Override
	public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	@Override
	public final void onUpgrade(SQLiteDatabase base, int oldVersion, int newVersion) {
		// Before 7 the alerts table did not exist, so it is created with every current column; the
		// later steps exclude this case, since adding those columns again would fail.
		if (oldVersion < 7 && newVersion >= 7) {
			base.execSQL("CREATE TABLE hon_proximity_alerts (_id INTEGER PRIMARY KEY AUTOINCREMENT,zone_id TEXT NOT NULL,secondary_zone_id TEXT,entered_zone TEXT,left_zone TEXT,last_notified TEXT,zone_name TEXT,fence_active INTEGER,fence_dismissed INTEGER);");
		}

		// Only a version-7 database gets zone_name added here.
		if (oldVersion == 7 && newVersion >= 8) {
			base.execSQL("ALTER TABLE hon_proximity_alerts ADD COLUMN zone_name TEXT");
		}
		
		// Versions 7 and 8 both gain the two fence columns; rows already present get 0 from the
		// DEFAULT.
		if (oldVersion >= 7 && oldVersion <= 8 && newVersion >= 9) {
			base.execSQL("ALTER TABLE hon_proximity_alerts ADD COLUMN fence_active INTEGER DEFAULT 0");
			base.execSQL("ALTER TABLE hon_proximity_alerts ADD COLUMN fence_dismissed INTEGER DEFAULT 0");
		}
	}
}
