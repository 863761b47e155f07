// Stand-in for the device's media scanner: a Robolectric shadow of MediaScannerConnection.scanFile
// (named in robolectric.properties) that indexes every file under each path into the media
// provider stand-in (MediaIndexProvider), then reports each path as scanned.
package media;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Runs at once on the calling thread, walks folders down to their files, ignores the given MIME
 * types and always passes a null Uri to the callback. Android's MediaScannerConnection instead
 * scans asynchronously through the scanner service and passes the Uri of the indexed item.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            index(context, new File(path));
            if (callback != null) {
                callback.onScanCompleted(path, null);
            }
        }
    }

    private static void index(Context context, File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                index(context, child);
            }
            return;
        }
        if (!file.isFile()) {
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Files.FileColumns.SIZE, file.length());
        values.put(MediaStore.Files.FileColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Files.FileColumns.TITLE, dot < 0 ? name : name.substring(0, dot));
        context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }
}
