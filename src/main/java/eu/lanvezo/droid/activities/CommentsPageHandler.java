/*
 * Merges one page of comments from the server into the shared list
 * MainActivity.commentsAdapter.comments. Each comment is tagged with the page it came from, so
 * reloading the same page replaces its old rows in place instead of duplicating them. Every
 * outcome (success, error code, parse exception, network failure) ends in onLoadFinished. Every
 * path other than returncode "0" clears scrollListener.loading directly, so paging can be tried
 * again.
 */
package eu.lanvezo.droid.activities;

import android.util.Log;
import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.google.gson.Gson;

import eu.lanvezo.droid.objects.CommentObject;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Risposta di listComment: i commenti della pagina richiesta (currentPage) sostituiscono quelli già
 * presenti della stessa pagina, altrimenti vengono aggiunti in fondo. "-1" = pagina vuota.
 */
class CommentsPageHandler extends JsonHttpResponseHandler {
    final CommentsActivity activity;

    CommentsPageHandler(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            String returncode = response.getString("returncode");
            if(returncode.equals("0") || returncode.equals("-1")) {
                // The page is read from currentPage when the answer arrives, not when the request
                // was made, so currentPage must not change while a load is pending.
                int page = activity.currentPage;
                activity.firstLoad = false;
                activity.dataLoaded = true;
                // Code -1 is treated as an empty page, so the old rows of that page are still
                // removed below.
                CommentObject[] items = returncode.equals("0")
                        ? new Gson().fromJson(response.getJSONArray("object").toString(), CommentObject[].class)
                        : new CommentObject[0];
                ArrayList<CommentObject> comments = MainActivity.commentsAdapter.comments;
                // Notifications are off during the remove and insert loops, and the single
                // notifyDataSetChanged after them redraws the list once.
                MainActivity.commentsAdapter.setNotifyOnChange(false);
                // Posizione dei commenti già caricati di questa pagina, che vengono sostituiti
                int position = comments.size();
                // Scanning from the end, position ends at the lowest index of this page's old
                // rows. For example, with rows tagged 1,1,2,2,3 and page 2 reloaded, indices 3 and
                // 2 are removed, position becomes 2, and the new page-2 items go in from index 2,
                // before the page-3 row. With no old rows, position stays at the end of the list.
                for(int i = comments.size() - 1; i >= 0; i--) {
                    if(comments.get(i).getPage() == page) {
                        comments.remove(i);
                        position = i;
                    }
                }
                for(CommentObject comment : items) {
                    comment.setPage(page);
                    // position++ keeps the server's order within the page.
                    comments.add(position++, comment);
                }
                MainActivity.commentsAdapter.notifyDataSetChanged();
                if(returncode.equals("0")) {
                    activity.scrollListener.onPageLoaded(comments.size() + 1);	// +1: la riga header del post
                } else {
                    activity.scrollListener.loading = false;
                }
                if(activity.sendPending) {
                    // Dopo l'invio di un commento si mostra la fine della lista
                    activity.sendPending = false;
                    // List row 0 is the post header, so row comments.size() is the last comment.
                    activity.commentsList.setSelection(comments.size());
                }
            } else {
                Log.e("COMMENTS_ACTIVITY", "Errore nel caricamento dei commenti. ReturnMessage: \"" + response.optString("returnmessage") + "\"; ReturnCode: " + returncode);
                // An unknown returncode changes nothing in the list.
                activity.scrollListener.loading = false;
            }
        } catch(Exception e) {
            Log.e("COMMENTS_ACTIVITY", "Errore nella preparazione dei commenti", e);
            activity.scrollListener.loading = false;
        }
        onLoadFinished();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.e("COMMENTS_ACTIVITY", "Errore nel download della pagina " + activity.currentPage + " dei commenti. response: " + (errorResponse == null ? "null" : errorResponse.toString()), throwable);
        activity.scrollListener.loading = false;
        onLoadFinished();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.e("COMMENTS_ACTIVITY", "Errore nel download della pagina " + activity.currentPage + " dei commenti. responseString: " + (responseString == null ? "null" : responseString), throwable);
        activity.scrollListener.loading = false;
        onLoadFinished();
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) { }

    // Fine del caricamento, riuscito o no: via dialog e refresh, hint se la lista è vuota
    private void onLoadFinished() {
        activity.dismissProgressDialog();
        activity.swipeContainer.setRefreshing(false);
        activity.commentsProgress.setVisibility(View.GONE);
        // The hint depends on the whole list, not only this page. A failed load while earlier
        // comments are still shown keeps the hint hidden, and noCommentsText is only ever made
        // visible here.
        if(MainActivity.commentsAdapter.comments.isEmpty()) {
            activity.noCommentsLayout.setVisibility(View.VISIBLE);
            activity.noCommentsText.setVisibility(View.VISIBLE);
        } else {
            activity.noCommentsLayout.setVisibility(View.GONE);
        }
    }
}
