package eu.lanvezo.droid.activities;

import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.google.gson.Gson;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;
import eu.lanvezo.droid.objects.WallResult;

import org.apache.http.Header;
import org.json.JSONObject;

class MainActivity$4 extends JsonHttpResponseHandler {
    final MainActivity activity;

    MainActivity$4(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
        String resultsList = rawJsonResponse.toString();
        WallResult result = new Gson().fromJson(resultsList, WallResult.class);
        if(result.getReturncode().equals("0")) {
            AppState.postRefUuids[1] = result.getObject()[0].getUuid(); // the post's author, whoever opened it
            Intent comment_intent = new Intent(activity, CommentsActivity.class).putExtra("referredPost", result.getObject()[0]);
            activity.startActivityForResult(comment_intent, 53);
        } else {
            Log.e("MAIN_ACTIVITY", "Errore nel recupero del post. ReturnMessage: \"" + result.getReturnmessage() + "\"; ReturnCode: " + result.getReturncode());
            // Se il post è già stato cancellato
            if(result.getReturncode().equals("-1")) {
                AppState.showToast(activity, activity.getResources().getString(R.string.post_deleted_error), "L");
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.w("MAIN_ACTIVITY", "Fallito il recupero del post.", throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.w("MAIN_ACTIVITY", "Fallito il recupero del post.", throwable);
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) { }
}
