/*
 * Parses the server reply to a love, like or dislike action and forwards the updated counts for
 * the post to an EventListener. Both JSON shapes end in the same event code 30 carrying a
 * four-slot array. Any parsing error is logged and no event is sent.
 */
package eu.lanvezo.droid.f;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import eu.lanvezo.droid.adapters.EventListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler di likeDisLikeLove
 */
public class LikeDislikeLoveHandler extends JsonHttpResponseHandler {
    /**
     * This is the receiver of the code-30 event. It is set once in the constructor.
     */
    EventListener callback;

    public LikeDislikeLoveHandler(EventListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        try {
            // Any returncode other than "0" is ignored silently, and the listener gets nothing.
            if(jsonObject.getString("returncode").equals("0")) {
                JSONObject object = jsonObject.getJSONObject("object");

                // Slot order is love, like, dislike, then an empty string. The listener must read
                // positions in this order.
                String callData[] = {object.getString("love"), object.getString("like"), object.getString("dislike"), ""};
                callback.onEvent(object.getString("id_post"), 30, callData);
            }
        } catch (Exception e) {
            // Missing keys or a null callback land here. The event is never delivered in that
            // case.
            Log.e("LDL_HANDLER", "Exception nell'onSuccess", e);
        }

    }

    /**
     * The array-bodied variant emits the same code-30 event with the same four-slot data as the
     * object variant.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
        try {
            if(jsonArray.getString(2).equals("0")) {
                JSONObject object = jsonArray.getJSONObject(2);

                String callData[] = {object.getString("love"), object.getString("like"), object.getString("dislike"), ""};
                callback.onEvent(object.getString("id_post"), 30, callData);
            }
        } catch (Exception e) {
            Log.e("LDL_HANDLER", "Exception nell'onSuccess", e);
        }

    }


    /**
     * Upload and download progress updates trigger no action.
     */
    @Override
    public void onProgress(int bytesWritten, int totalSize) {

    }
}
