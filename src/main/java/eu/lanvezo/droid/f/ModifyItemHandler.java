/*
 * Translates the server reply to an edit or delete request into event codes for an EventListener:
 * 20 when the record was deleted, 10 when it was modified, and 40 on a non-zero return code or an
 * HTTP failure. The id and data arguments are always null, so only the code matters.
 */
package eu.lanvezo.droid.f;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import eu.lanvezo.droid.adapters.EventListener;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handler della risposta alla modifica o cancellazione di un elemento.
 */
public class ModifyItemHandler extends JsonHttpResponseHandler {
    EventListener callback;

    public ModifyItemHandler(EventListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
            // A "0" return code with any message other than the two recognised ones sends no
            // event.
            if (jsonObject.getString("returncode").equals("0")) {

                if(jsonObject.getString("returnmessage").equals("RECORD CANCELLATO"))
                    callback.onEvent(null, 20, null);
                else if(jsonObject.getString("returnmessage").equals("RECORD MODIFICATO"))
                    callback.onEvent(null, 10, null);

            } else
                callback.onEvent(null, 40, null);

        } catch (Exception e) {
            // A parse error logs only. Unlike a failure, it does not report code 40.
            Log.e("MODIFY_ITEM_HANDLER", "Exception nell'onSuccess", e);
        }

    }

    /**
     * Both failure overloads report code 40, so the listener sees the same signal whatever body
     * shape the error had.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        callback.onEvent(null, 40, null);

        Log.w("MODIFY_ITEM_HANDLER", "onFailure(int, Header[], Throwable, JSONObject)", throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        callback.onEvent(null, 40, null);

        Log.w("MODIFY_ITEM_HANDLER", "onFailure(int, Header[], String, Throwable)", throwable);
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {

    }
}
