/*
 * Wraps the favourites table behind lookups by path or by flag, plus insert and update. initData
 * must run first, because it opens the writable database held in db. Every later method uses that
 * database and fails with a NullPointerException if db is still null.
 */
package app.joy.setnewringtones.DataHelperClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SqlHelperInfo {
    public Context context;
    public SqlHelper helper;
    public SQLiteDatabase db;

    public SqlHelperInfo(Context c) {
        context = c;
    }

    public SqlHelperInfo initData() {
        helper = new SqlHelper(context);
        db = helper.getWritableDatabase();
        db.disableWriteAheadLogging();
        return this;
    }

    /**
     * Returns the cursor positioned on the first matching row, or past the end when nothing
     * matches. The caller must close it.
     */
    public Cursor getPath(String path) {
        String selectQuery = "SELECT * FROM FAVIMG_TABLE WHERE imgpath= ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{path});
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public ArrayList<String> getFlag(int i) {
        // The flag is concatenated into the SQL, which is safe here only because it is an int.
        String selectQuery = "SELECT * FROM FAVIMG_TABLE WHERE flag=" + i + "";
        Cursor c = null;
        ArrayList<String> list = new ArrayList();
        c = db.rawQuery(selectQuery, null);
        if (c != null) {
            c.moveToFirst();
        }
        // A second moveToFirst doubles as the empty check, so an unmatched flag returns an empty
        // list.
        if (c.moveToFirst()) {
            do {
                list.add(c.getString(c.getColumnIndex("imgpath")));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public void insertData(String path, int flag) {
        ContentValues cv = new ContentValues();
        cv.put("imgpath", path);
        cv.put("flag", flag);
        // Nothing checks for an existing row, so inserting the same path twice stores two rows.
        db.insert("FAVIMG_TABLE", null, cv);
    }

    public void updateData(String path, int flag) {
        ContentValues cv = new ContentValues();
        cv.put("imgpath", path);
        cv.put("flag", flag);
        // Rows are matched by path, so every duplicate row for that path receives the new flag. A
        // path with no row is left unchanged.
        db.update("FAVIMG_TABLE", cv, "imgpath = ?", new String[]{path});
    }
}
