/*
 * Runs on a worker thread and asks the server for the online status of the post author and of
 * every distinct comment author, one GET per user. The static flag CommentsActivity.refreshing
 * both stops a new round from starting and is set here before the requests go out.
 */
package eu.lanvezo.droid.activities;

import com.loopj.android.http.RequestParams;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.f.OnlineStatusHandler;
import eu.lanvezo.droid.objects.CommentObject;

import java.util.ArrayList;

/**
 * Gira sul workerThread: chiede lo stato online degli autori dei commenti e del post.
 * OnlineStatusHandler conta le risposte (onlineChecksAnswered) fino a onlineChecksSent, poi chiama onOnlineStatusesLoaded().
 */
class AuthorsOnlineCheck implements Runnable {
    final CommentsActivity activity;

    AuthorsOnlineCheck(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Nothing is sent while refreshing is set or before the comments adapter exists.
        if(CommentsActivity.refreshing || MainActivity.commentsAdapter == null) {
            return;
        }
        ArrayList<String> authors = new ArrayList<String>();
        authors.add(AppState.postRefUuids[1]);
        // Iterates over a copy of the adapter's list so the UI thread can change it meanwhile. The
        // contains check keeps one request per uuid: post author A plus comments by A, B and A
        // gives 2 requests.
        for(CommentObject comment : new ArrayList<CommentObject>(MainActivity.commentsAdapter.comments)) {
            if(!authors.contains(comment.getUuid())) {
                authors.add(comment.getUuid());
            }
        }
        CommentsActivity.refreshing = true;
        // Both counters are set before any request is sent, so an early answer is counted against
        // the new total.
        AppState.onlineChecksAnswered = 0;
        AppState.onlineChecksSent = authors.size();
        for(String uuid : authors) {
            AppState.sendGet("http://203.0.113.10:80/ServerLanveZo/v1/getOnline", new RequestParams("uuid", uuid), new OnlineStatusHandler());
        }
    }
}
