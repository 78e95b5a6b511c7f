/*
 * Handles a profile-image reply without checking the return code. It decodes the Base64 image
 * scaled toward 120 by 120 and signals "avatar" on success, and it caches the image together with
 * its md5 when that md5 is new. An empty or undecodable image instead calls onMessage with the
 * uuid and null, so the listener learns which profile has no picture.
 */
package eu.lanvezo.droid.f;

import android.graphics.Bitmap;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.adapters.EventListener;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handler della risposta all'operazione di caricamento dati di un profilo.
 */
public class ProfileImageHandler extends JsonHttpResponseHandler {
    EventListener callback;

    public ProfileImageHandler(EventListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
            String uuid = jsonObject.getJSONObject("object").getString("uuid");

            if(jsonObject.getJSONObject("object").getString("image").length()>0) {
                // The 120 by 120 arguments set the target size for decoding. The bitmap itself
                // only decides which callback runs.
                Bitmap image = AppState.decodeScaledBitmap(jsonObject.getJSONObject("object").getString("image"), 120, 120);

                if(image!=null) {
                    callback.onObject("avatar");

                    String md5 = jsonObject.getJSONObject("object").getString("md5ProfileImage");

                    // Requiring a non-empty md5 that is not already stored keeps duplicate entries
                    // out of the saved list. Each saved entry pairs the md5 with the raw Base64
                    // string.
                    if(md5.length() > 0 && !AppState.getImagesMd5s().contains(md5) )
                        AppState.saveImageMd5(new String[]{md5, jsonObject.getJSONObject("object").getString("image")});

                } else {
                    // A decode failure and an empty image field, below, produce the same
                    // null-payload message for this uuid.
                    callback.onMessage(uuid, null);
                }

            } else {
                callback.onMessage(uuid, null);
            }

        } catch (Exception e) {
            // If "object" or "uuid" is missing, neither callback runs, and the listener gets no
            // answer for that request.
            Log.e("PROFILE_IMAGE_HANDLER", "Exception nell'onSuccess", e);
        }

    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {

    }
}
