/*
 * Downloads the current user's small profile picture and stores it in AppState. The base64 string
 * is saved under "smallAvatar", decoded into the shared placeholder drawable, and an md5 is
 * recorded. run only starts the request and all the work happens in the response callback; an
 * empty image or a decoding error falls back to the default avatar with an empty md5.
 */
package eu.lanvezo.droid.requests;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;
import org.springframework.util.support.Base64;

/**
 * Questa classe si occupa di scaricare l'immagine del profilo dell'utente attuale.
 */

public class ProfileImageRequest implements Runnable {
    String userUuid;
    Context context;

    public ProfileImageRequest(String userUuid, Context context) {
        this.userUuid = userUuid;
        this.context = context;
    }

    @Override
    public void run() {
        String url = "http://203.0.113.10:80/Server/v1/profileImagePic/" + userUuid;

        AppState.sendGet(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    // An empty image string selects the default avatar. getJSONObject and
                    // getString throw when object or its keys are missing; the outer catch only
                    // logs that and leaves AppState as it was.
                    if (jsonObject.getJSONObject("object").getString("image").length() > 0) {
                        String smallImage = jsonObject.getJSONObject("object").getString("image");
                        // The string is saved before decoding, so it stays stored even when
                        // decoding fails below.
                        AppState.saveString("smallAvatar", smallImage);
                        AppState.md5ProfileImage = jsonObject.getJSONObject("object").getString("md5ProfileImage");

                        try {
                            // This Base64.decode declares IOException. In that case the default
                            // avatar is used and the md5 is cleared, though smallAvatar already
                            // holds the string.
                            byte[] rawImage = Base64.decode(smallImage);
                            AppState.placeholderDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length));
                            AppState.md5ProfileImage = AppState.getAccount().getMd5ProfileImage();
                        } catch (IOException e) {
                            Log.e("LANVEZO_G&SSA_RUNNABLE", "Exception nella decodifica dell'immagine piccola del profilo", e);
                            AppState.placeholderDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.default_avatar);
                            AppState.md5ProfileImage = "";
                        }
                    } else {
                        AppState.placeholderDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.default_avatar);
                        AppState.md5ProfileImage = "";
                    }
                } catch (Exception e) {
                    Log.e("LANVEZO_G&SSA_RUNNABLE", "Exception nell'onSuccess", e);
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }
        });
    }
}
