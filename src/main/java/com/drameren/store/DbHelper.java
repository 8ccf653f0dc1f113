/*
 * Opens the drameren.db SQLite database at schema version 1 and creates an Organization table
 * whose columns match Organization's public fields, which DbUtil needs for its name-based mapping.
 * An upgrade drops that table, losing its rows, and then recreates it.
 */
package com.drameren.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DBNAME = "drameren.db";
    private static final int VERSION = 1;

    public DbHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            // An error while creating the table is only printed, not rethrown.
            db.beginTransaction();
            String sql = "create table if not exists Organization (_Id integer primary key, Name varchar, Logo varchar)";
            db.execSQL(sql);
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table Organization");
        onCreate(db);
    }
}
