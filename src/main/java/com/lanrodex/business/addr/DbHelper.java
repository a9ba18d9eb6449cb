/*
 * Reads and rewrites the local area table that backs the region picker. Each public read or write
 * closes the database when it finishes, so an instance serves one getArea or one
 * insertArea/updateArea call and callers create a new DbHelper per query.
 */
package com.lanrodex.business.addr;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class DbHelper {
    private SQLiteDatabase db;

    public DbHelper(Context context) {
        db = new DBUtil(context).getWritableDatabase();
    }

    public List<AreaBean> getArea(long parentId) {
        List<AreaBean> list = new ArrayList<AreaBean>();
        String sql = "select * from area where ParentId=" + parentId;

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            AreaBean areaModel = null;
            while (cursor.moveToNext()) {
                areaModel = new AreaBean();
                // Columns are read by position, so the table's column order must stay RegionId,
                // ParentId, Name, Level, Spell, matching the insert statement.
                areaModel.RegionId = cursor.getInt(0);
                areaModel.ParentId = cursor.getInt(1);
                areaModel.Name = cursor.getString(2);
                areaModel.Level = cursor.getInt(3);
                areaModel.Spell = cursor.getString(4);
                list.add(areaModel);
            }
        }
        cursor.close();
        db.close();

        // The list is empty, never null, when no row has that parent.
        return list;
    }

    public void insertArea(List<AreaBean> list) {
        db.beginTransaction();
        String sql = "insert into area (RegionId, ParentId, Name, Level, Spell) values(?, ?, ?, ?, ?)";
        // The statement is compiled once and reused per row, with bindings cleared after each
        // execute, all inside one transaction.
        SQLiteStatement statement = db.compileStatement(sql);
        AreaBean model = null;
        for (int i = 0; i < list.size(); i++) {
            model = list.get(i);

            statement.bindLong(1, model.RegionId);
            statement.bindLong(2, model.ParentId);
            // bindString rejects null, so every bean needs a non-null Name and Spell.
            statement.bindString(3, model.Name);
            statement.bindLong(4, model.Level);
            statement.bindString(5, model.Spell);

            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public void updateArea(List<AreaBean> list) {
        if (tabIsExist("area")) {
            // Existing rows are removed before the new list is inserted, so the table ends up
            // holding that list.
            db.execSQL("delete from area");
        }
        insertArea(list);
    }


    /**
     * Looks the trimmed name up in sqlite_master; a null name or any query error yields false.
     */
    public boolean tabIsExist(String tabName) {
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
            Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
}
