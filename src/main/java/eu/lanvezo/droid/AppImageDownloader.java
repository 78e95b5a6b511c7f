package eu.lanvezo.droid;

import android.content.Context;
import android.util.Base64;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Scaricatore del caricatore di immagini. Il server può rispondere a un url d'immagine (per
 * esempio profileImagePic/<uuid>) con il JSON {"object":{"image":"<base64>",...}} invece che con
 * l'immagine: in quel caso si restituiscono i byte decodificati di object.image.
 */
public class AppImageDownloader extends BaseImageDownloader {

    public AppImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        InputStream stream = new BufferedInputStream(super.getStreamFromNetwork(imageUri, extra), BUFFER_SIZE);
        stream.mark(1);
        int first = stream.read();
        stream.reset();
        if (first != '{') return stream;

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int n; (n = stream.read(buffer)) != -1; ) body.write(buffer, 0, n);
        } finally {
            stream.close();
        }
        String image;
        try {
            image = new JSONObject(body.toString("UTF-8")).getJSONObject("object").getString("image");
        } catch (Exception e) {
            throw new IOException("Risposta JSON senza immagine: " + imageUri, e);
        }
        if (image.isEmpty()) throw new IOException("Nessuna immagine per " + imageUri);
        return new ByteArrayInputStream(Base64.decode(image, Base64.DEFAULT));
    }
}
