/*
 * Handles the reply to marking a notification as read without telling the user: every outcome,
 * including a non-zero returncode, is only written to the log.
 */
package eu.lanvezo.droid.handlers;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handler della risposta all'operazione che segna una notifica come letta.
 */
public class SilentResponseHandler extends JsonHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
            // getString throws when returncode or returnmessage is missing; the catch logs that
            // instead of letting the callback fail.
            if(!jsonObject.getString("returncode").equals("0")) {
                Log.w("READ_NOTIF_HANDLER", "Errore nel settare una notifica come letta. returncode: " + jsonObject.getString("returncode") + "; returnmessage: " +
                jsonObject.getString("returnmessage"));
            }
        } catch (Exception e) {
            Log.e("READ_NOTIF_HANDLER", "Exception nell'onSuccess", e);
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        Log.e("READ_NOTIF_HANDLER", "Fallito il settaggio di una notifica come letta.", throwable);
    }

    /**
     * Like the JSON failure variant, this one only logs, here with the raw response text.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.e("READ_NOTIF_HANDLER", "Fallito il settaggio di una notifica come letta. ResponseString: "+responseString, throwable);
    }

    /**
     * The empty body makes upload progress produce no output.
     */
    @Override
    public void onProgress(int bytesWritten, int totalSize) {

    }
}
