/*
 * Rotates a decoded bitmap so it shows upright, based on the EXIF orientation tag of its source
 * file. A missing path, an unreadable tag, or any orientation other than the three plain rotations
 * returns the bitmap unchanged.
 */
package eu.lanvezo.droid.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

/**
 * Prepara per il salvataggio/invio un bitmap decodificato da un file, raddrizzandolo secondo
 * l'orientamento EXIF del file d'origine (che la decodifica ignora).
 */
public class BitmapSaver {

    public static Bitmap prepareBitmap(String srcPath, Bitmap bitmap) {
        int degrees = 0;
        try {
            if (srcPath != null && !srcPath.isEmpty()) {
                switch (new ExifInterface(srcPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                    case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                    case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                }
            }
        } catch (Exception e) {
            Log.w("BITMAP_SAVER", "Orientamento EXIF non leggibile: " + srcPath, e);
        }
        // Returns the same instance when no rotation is needed, so a caller cannot assume it got a
        // new bitmap.
        if (degrees == 0 || bitmap == null) return bitmap;

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotation is applied with filtering; a 4000×3000 bitmap tagged ORIENTATION_ROTATE_90
        // becomes 3000×4000. The source is recycled only when a new bitmap was made, so callers
        // must stop using the argument afterwards.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) bitmap.recycle();
        return rotated;
    }
}
