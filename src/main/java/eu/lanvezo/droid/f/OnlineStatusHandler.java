/*
 * Records each user's online status from server replies and counts every reply, successful or not,
 * in shared AppState counters. When AppState.onlineChecksAnswered reaches
 * AppState.onlineChecksSent, CommentsActivity is notified that all statuses are in. Callers must
 * set the sent count and reset the answered count before issuing requests. Otherwise the final
 * notification is missed.
 */
package eu.lanvezo.droid.f;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.activities.CommentsActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handler della risposta alla richiesta dello stato online di un utente.
 */
public class OnlineStatusHandler extends JsonHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
            // If "object" or "uuid" is missing, the map is not updated. The reply is still counted
            // below.
            String uuid = jsonObject.getJSONObject("object").getString("uuid");
            if(jsonObject.getJSONObject("object").getBoolean("isOnline")) {
                AppState.onlineMap.put(uuid, true);
            } else {
                AppState.onlineMap.put(uuid, false);
            }
        } catch (Exception e) {
            Log.e("GETONLINEFORME_HANDLER", "Exception nell'onSuccess", e);
        }
        // This sits outside the try block, so a malformed reply still counts toward completion.
        countAnswer();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // This delegates to the string overload, so each failed request is logged and counted
        // exactly once.
        onFailure(statusCode, headers, (String) null, throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.e("GETONLINEFORME_HANDLER", "Errore nella richiesta dello stato online.", throwable);
        countAnswer();
    }

    // Ogni risposta, anche fallita, si conta: quando tutte le risposte attese sono arrivate, si notifica l'activity
    private static void countAnswer() {
        // The counter increments on every reply and is never reset here.
        AppState.onlineChecksAnswered++;
        // The check uses equality, so it fires only on the reply that matches the sent count. With
        // three sent, the third answer triggers it. A counter that passes the sent count never
        // triggers it again.
        if(AppState.onlineChecksSent == AppState.onlineChecksAnswered) {
            CommentsActivity.onOnlineStatusesLoaded();
        }
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {

    }
}
