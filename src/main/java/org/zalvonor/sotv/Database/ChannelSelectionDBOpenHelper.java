/*
 * Opens the SQLite database holding a single ChannelSelection table, created at schema version 1
 * with four columns.
 */
package org.zalvonor.sotv.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChannelSelectionDBOpenHelper extends SQLiteOpenHelper {

    public ChannelSelectionDBOpenHelper(Context context) {
        super(context, "szzdogate.db", null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Builds CREATE TABLE IF NOT EXISTS ChannelSelection(type INTEGER, channel VARCHAR,
        // resolution VARCHAR, ratio VARCHAR ).
        String sql = "CREATE TABLE IF NOT EXISTS "
                + "ChannelSelection"
                + String.format("(%s INTEGER, %s VARCHAR, %s VARCHAR, %s VARCHAR )",
                "type", "channel", "resolution", "ratio");
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Moving from version 1 to 2 deletes every row but keeps the table; other version pairs
        // change nothing.
        if(oldVersion == 1 && newVersion == 2) {
            sqLiteDatabase.delete("ChannelSelection", null, null);
        }
    }
}
