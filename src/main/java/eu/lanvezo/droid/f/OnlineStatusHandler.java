package eu.lanvezo.droid.f;

import android.util.Log;

import com.a.a.a.n;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.activities.CommentsActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handler della risposta alla richiesta dello stato online di un utente.
 */
public class OnlineStatusHandler extends n {

    @Override
    public void a(int i, Header[] headers, JSONObject jsonObject) {
        try {
            String uuid = jsonObject.getJSONObject("object").getString("uuid");
            if(jsonObject.getJSONObject("object").getBoolean("isOnline")) {
                AppState.onlineMap.put(uuid, true);
            } else {
                AppState.onlineMap.put(uuid, false);
            }

            AppState.spareCount++;

            // Quando tutte le risposte attese sono arrivate, si notifica l'activity
            if(AppState.spareInt == AppState.spareCount) {
                CommentsActivity.onOnlineStatusesLoaded();
            }

        } catch (Exception e) {
            Log.e("GETONLINEFORME_HANDLER", "Exception nell'onSuccess", e);
        }

    }

    @Override
    public void a(int bytesWritten, int totalSize) {

    }
}
