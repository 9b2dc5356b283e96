/*
 * Creates the favourites database at schema version 1 with one table that pairs a non-null path
 * with an integer flag.
 */
package app.joy.setnewringtones.DataHelperClass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelper extends SQLiteOpenHelper {
    public SqlHelper(Context context) {
        super(context, "FAVORITE_DB.DB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table FAVIMG_TABLE" + "(" + "imgpath" + " TEXT NOT NULL" + "," + " flag" + " INTEGER" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so all stored rows are lost before it is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS FAVIMG_TABLE");
        db.execSQL("create table FAVIMG_TABLE" + "(" + "imgpath" + " TEXT NOT NULL" + "," + " flag" + " INTEGER" + ");");
    }
}
