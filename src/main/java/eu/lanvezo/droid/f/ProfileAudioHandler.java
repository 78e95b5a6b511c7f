/*
 * Receives a Base64 audio payload in a JSON reply, hands the decoded bytes to an EventListener for
 * storage, and reports the outcome through onMessageList. Only a "0" return code with a non-empty
 * payload produces a report. Otherwise nothing is sent, and parse or decode errors are only
 * logged.
 */
package eu.lanvezo.droid.f;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import eu.lanvezo.droid.adapters.EventListener;

import org.apache.http.Header;
import org.json.JSONObject;
import org.springframework.util.support.Base64;

/**
 * Handler della risposta al download di un file audio, che viene salvato su file.
 */
public class ProfileAudioHandler extends JsonHttpResponseHandler {
    EventListener callback;

    public ProfileAudioHandler(EventListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
            if(jsonObject.getString("returncode").equals("0")) {
                String uuid = jsonObject.getJSONObject("object").getString("uuid");

                // The payload is read from the field named "image". An empty string skips
                // everything, with no error reported to the listener.
                if(jsonObject.getJSONObject("object").getString("image").length()>0) {
                    byte[] rawImage = Base64.decode(jsonObject.getJSONObject("object").getString("image"));
                    if(rawImage!=null) {
                        // The name is derived from the uuid's hashCode, so the same uuid always
                        // maps to the same file. A negative hash gives names like "audio_-42.3gp".
                        String fileName = "audio_"+uuid.hashCode()+".3gp";
                        // The listener does the writing. Its boolean return decides which status
                        // is reported next.
                        boolean deliveryResult = callback.onBinary(rawImage, fileName);

                        // Success sends three slots (type "3", "done", file name), while failure
                        // sends only two. Readers must not assume index 2 exists.
                        if(deliveryResult)
                            callback.onMessageList(uuid, new String[]{"3", "done", fileName});
                        else
                            callback.onMessageList(uuid, new String[]{"3", "error"});
                    }
                }

            }
        } catch (Exception e) {
            Log.e("PROFILE_IMAGE_HANDLER", "Exception nell'onSuccess", e);
        }

    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {

    }
}
