package eu.lanvezo.droid.activities;

import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.google.gson.Gson;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.objects.LoginResult;

import org.apache.http.Header;
import org.json.JSONObject;

class MainActivity$6 extends JsonHttpResponseHandler {
    final MainActivity activity;

    MainActivity$6(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
        String resultsList = rawJsonResponse.toString();
        LoginResult result = new Gson().fromJson(resultsList, LoginResult.class);
        if(result.getReturncode().equals("0")) {
            AppState.saveSession(result.getObject().getUuid());
            AppState.loggedInUser = "true";
            activity.initMainView();
        } else {
            AppState.clearSession();
            activity.startActivity(new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            activity.finish();
        }
    }

    // Errore nella risposta
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.e("MAIN_ACTIVITY", "Errore nel login automatico nella MainActivity. errorResponse: " + (errorResponse == null ? "null" : errorResponse), throwable);
        AppState.clearSession();
        activity.startActivity(new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.e("MAIN_ACTIVITY", "Errore nel login automatico nella MainActivity.", throwable);
        AppState.clearSession();
        activity.startActivity(new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) { }
}
