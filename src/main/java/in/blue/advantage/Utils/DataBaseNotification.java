/*
 * SQLiteOpenHelper for notifications.db. It holds one table with an autoincrementing id and a text
 * column that must not be null, and returns all rows ordered by id.
 */
package in.blue.advantage.Utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local notification table: one row per notification, its text in column 1.
 */
public class DataBaseNotification extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "notifications.db";
    /**
     * Raising this number makes existing databases run onUpgrade when they are next opened.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "notifications";

    public DataBaseNotification(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every stored notification before the empty table is recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /** Every notification, oldest first. */
    public Cursor getAllEmployees() {
        // Returns an open Cursor, which the caller must close. SELECT * yields columns in table
        // order: 0 is id, 1 is text.
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY id", null);
    }
}
