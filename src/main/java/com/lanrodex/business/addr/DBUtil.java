/*
 * Opens the area.db SQLite database and creates the area table on first open. Raising DB_VERSION
 * runs onUpgrade, which drops the table with all its rows and builds it again empty.
 */
package com.lanrodex.business.addr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 区域数据库。area 表的列顺序 RegionId, ParentId, Name, Level, Spell 与 DbHelper 按位置读取的顺序一致。
 */
public class DBUtil extends SQLiteOpenHelper {
    private static final String DB_NAME = "area.db";
    private static final int DB_VERSION = 1;

    public DBUtil(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists area (RegionId integer, ParentId integer, Name text, Level integer, Spell text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists area");
        onCreate(db);
    }
}
