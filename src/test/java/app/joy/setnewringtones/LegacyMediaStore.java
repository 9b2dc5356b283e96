/*
 * Keeps inserted rows in memory, in insertion order, under ids counted up from 1. insert returns
 * the given URI with the new id appended, and query and getType later read the row by the id at
 * the end of that URI. delete matches rows by their DATA path, and update leaves every row as it
 * is.
 */
package app.joy.setnewringtones;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The media store as a device gives it to an app that targets SDK 28: rows keyed by their file
 * path (DATA), which the app may write. Robolectric's own media provider follows the later rules,
 * which refuse DATA.
 */
public class LegacyMediaStore extends ContentProvider {
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    /**
     * Ids are never reused, so the URI of a deleted row finds nothing later.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are copied, so changes the caller makes afterwards do not reach the stored
        // row.
        rows.put(nextId, new ContentValues(values));
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        // Only selectionArgs[0] is compared with each row's DATA; the selection text is not read.
        // Two rows with the same path are both removed, and 2 is returned.
        rows.values().removeIf(row -> selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)));
        return before - rows.size();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // For an unknown id the cursor has the requested columns but no rows.
        MatrixCursor cursor = new MatrixCursor(projection);
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row != null) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A requested column the row lacks is filled with null.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        // The stored MIME_TYPE, or null when no row has this id.
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
