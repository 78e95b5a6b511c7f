package eu.lanvezo.droid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodifica ridotta e ricompressione delle immagini scelte dall'utente o salvate in cache.
 */
public class ImageResizer {

    /**
     * Decodifica il file riducendolo di potenze di 2 finché resta almeno reqWidth x reqHeight.
     * Restituisce null se il file manca o non è un'immagine.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = readBounds(path);
        if (options == null) return null;
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
            sampleSize *= 2;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return decode(path, options);
    }

    /**
     * Decodifica il file in un bitmap modificabile che occupa in memoria al più maxBytes.
     */
    public static Bitmap loadCompressedBitmap(int maxBytes, String path) throws IOException {
        BitmapFactory.Options options = readBounds(path);
        if (options == null) throw new IOException("Immagine non leggibile: " + path);
        options.inSampleSize = sampleSizeFor(options, maxBytes / 2);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inMutable = true;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) throw new IOException("Immagine non leggibile: " + path);
        return bitmap;
    }

    /**
     * Scrive in un nuovo file temporaneo una copia JPEG del file grande al più maxBytes e ne
     * restituisce il percorso; il chiamante cancella il file quando non serve più.
     */
    public static String compressToFile(int maxBytes, String path) throws IOException {
        BitmapFactory.Options options = readBounds(path);
        if (options == null) throw new IOException("Immagine non leggibile: " + path);
        options.inSampleSize = sampleSizeFor(options, maxBytes);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) throw new IOException("Immagine non leggibile: " + path);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > maxBytes && quality > 0);
        bitmap.recycle();

        File file = File.createTempFile("resized", ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        return file.getAbsolutePath();
    }

    private static BitmapFactory.Options readBounds(String path) {
        if (path == null || !new File(path).isFile()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    // riduzione (potenza di 2) con cui l'immagine non supera maxPixels pixel
    private static int sampleSizeFor(BitmapFactory.Options options, long maxPixels) {
        int sampleSize = 1;
        while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxPixels)
            sampleSize *= 2;
        return sampleSize;
    }
}
