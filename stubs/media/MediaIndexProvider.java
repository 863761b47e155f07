// Stand-in for the device's media provider (authority "media"): one files table, filled by
// ShadowMediaScanner and queried through MediaStore's URIs. Robolectric has no usable one, so the
// example host and the tests set this up with Robolectric.setupContentProvider(.., "media").
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaIndexProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives in memory, so every run starts with an empty index.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _size INTEGER, date_added INTEGER, mime_type TEXT, title TEXT)");
        return true;
    }

    /**
     * content://media/external/file answers every row; the images, video and audio URIs only the
     * rows of that MIME family. The caller's selection, arguments and order apply as given.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String family = uri.getPathSegments().get(1);
        if (family.equals("images")) {
            family = "image";
        }
        if (family.equals("image") || family.equals("video") || family.equals("audio")) {
            int given = selectionArgs == null ? 0 : selectionArgs.length;
            String[] args = new String[given + 1];
            args[0] = family + "/%";
            if (given > 0) {
                System.arraycopy(selectionArgs, 0, args, 1, given);
            }
            selection = "mime_type LIKE ?" + (selection == null ? "" : " AND (" + selection + ")");
            selectionArgs = args;
        }
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** One row per path: a file scanned again replaces its row. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Delete and update change nothing and return 0 here, unlike Android's media provider, which
     * applies them.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
