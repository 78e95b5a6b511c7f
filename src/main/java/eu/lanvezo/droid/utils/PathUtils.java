/*
 * Resolves a Uri to a path on disk. A file Uri gives its own path. A content Uri is queried for
 * the MediaStore DATA column. A document Uri from the media documents provider is first turned
 * into the matching MediaStore table plus an _id selection. Every other scheme or authority, a
 * missing row, a null value or a failed query ends in an empty string.
 */
package eu.lanvezo.droid.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Ricava il percorso su disco di un file indicato da un Uri (file:// o content://).
 * Restituisce una stringa vuota quando il percorso non si può ricavare.
 */
public class PathUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) return "";
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme())) return "";

        String selection = null;
        String[] selectionArgs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // A document id such as "image:42" splits into its kind and its row id. Only ids from
            // the media documents authority that have both parts are handled; any other document
            // Uri returns "" without querying.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                if ("image".equals(split[0])) uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(split[0])) uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(split[0])) uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                else return "";
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            } else {
                return "";
            }
        }

        Cursor cursor = null;
        try {
            // Any other content Uri is queried as it is, with no selection, and the first row's
            // DATA value is taken.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                return path != null ? path : "";
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so callers get "" as they do for a Uri
            // that cannot be resolved.
            Log.w("PATH_UTILS", "Percorso non ricavabile per " + uri, e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return "";
    }
}
