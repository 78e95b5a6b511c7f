/*
 * Handles the server's answer to posting a new comment. Returncode "0" resets the whole compose
 * area (text, attachment, recorded-audio player, record button) and reloads the page that should
 * now hold the new comment. Any other code, and both network failure callbacks, end in
 * onSendFailed.
 */
package eu.lanvezo.droid.activities;

import android.util.Log;
import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.R;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;

/**
 * Risposta dell'invio di un nuovo commento (managementItemComment): si svuota il box, si toglie
 * l'allegato e si ricarica la pagina in cui il commento è finito (sendPending: CommentsPageHandler mostra la fine della lista).
 */
class CommentSentHandler extends JsonHttpResponseHandler {
    final CommentsActivity activity;

    CommentSentHandler(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        activity.dismissProgressDialog();
        if(response.optString("returncode").equals("0")) {
            activity.commentInput.setText("");
            // The recording is deleted only when it was the attachment just sent. Other
            // attachments, such as the cached image file, stay on disk.
            if(activity.attachmentPath != null && activity.attachmentPath.equals(activity.recordFilePath)) {
                // If the recording is the active audio, playback state is cleared and its progress
                // updates are stopped before the file is removed.
                if(AppState.currentAudioPlaying.equals("recorded_audio")) {
                    AppState.currentAudioPlaying = "";
                    activity.stopProgressUpdates();
                }
                new File(activity.recordFilePath).delete();
            }
            activity.attachmentPath = null;
            activity.attachmentNameView.setText("");
            activity.attachmentNameView.setVisibility(View.GONE);
            activity.newAudioPlayer.setVisibility(View.GONE);
            activity.recordButton.setVisibility(View.VISIBLE);
            // The page to reload is size / 10 + 1: with 23 comments loaded it is page 3, and with
            // exactly 20 it is page 3, where the 21st comment now sits. The options menu is
            // invalidated so it is rebuilt with canAttach true again.
            activity.canAttach = true;
            activity.supportInvalidateOptionsMenu();
            // 10 commenti per pagina: il nuovo commento è in fondo all'ultima pagina
            activity.loadComments(MainActivity.commentsAdapter.comments.size() / 10 + 1);
        } else {
            Log.e("COMMENTS_ACTIVITY", "Errore nell'invio del commento. ReturnMessage: \"" + response.optString("returnmessage") + "\"; ReturnCode: " + response.optString("returncode"));
            // A server-side error is handled like a network failure.
            onSendFailed();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.e("COMMENTS_ACTIVITY", "Fallito l'invio del commento. response: " + (errorResponse == null ? "null" : errorResponse.toString()), throwable);
        activity.dismissProgressDialog();
        onSendFailed();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.e("COMMENTS_ACTIVITY", "Fallito l'invio del commento. responseString: " + (responseString == null ? "null" : responseString), throwable);
        activity.dismissProgressDialog();
        onSendFailed();
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) { }

    /**
     * Common failure path. Clearing sendPending keeps CommentsPageHandler from jumping to the end
     * of the list on the next page load, and the user is asked to retry.
     */
    private void onSendFailed() {
        activity.sendPending = false;
        AppState.showToast(activity, activity.getResources().getString(R.string.error_please_retry), "L");
    }
}
