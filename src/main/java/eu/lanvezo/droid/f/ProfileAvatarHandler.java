/*
 * Checks a profile reply for a decodable Base64 avatar and, if one is found, signals the
 * EventListener with the string "avatar". Nothing is sent for a non-zero return code, an empty
 * image field or a failed decode. Exceptions are only logged.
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
public class ProfileAvatarHandler extends JsonHttpResponseHandler {
    EventListener callback;

    public ProfileAvatarHandler(EventListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
            if(jsonObject.getString("returncode").equals("0")) {
                jsonObject.getJSONObject("object").getString("uuid");

                if(jsonObject.getJSONObject("object").getString("image").length()>0) {
                    // The decoded bitmap only gates the signal. The listener receives just the
                    // "avatar" tag.
                    Bitmap image = AppState.decodeBase64Bitmap(jsonObject.getJSONObject("object").getString("image"));
                    if(image!=null) {
                        callback.onObject("avatar");
                    }
                }


            }
        } catch (Exception e) {
            // A missing "object", "uuid" or "image" key ends up here, and no signal is sent.
            Log.e("PROFILE_IMAGE_HANDLER", "Exception nell'onSuccess", e);
        }

    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {

    }
}
