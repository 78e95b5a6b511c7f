package eu.lanvezo.droid.activities;

import android.os.AsyncTask;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.tasks.CheckOnlineAndFriendsTask;

import java.lang.ref.WeakReference;

/**
 * This pokes the REST API periodically to refresh the Adapter's items
 * in order to keep them always updated with server-stored information.
 */
class MainActivity$5 implements Runnable {
    final MainActivity activity;

    MainActivity$5(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(AppState.isNetworkAvailable(activity)) {
            if(activity.loadTask == null || activity.loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                activity.loadTask = new CheckOnlineAndFriendsTask(new WeakReference<>(activity));
                activity.loadTask.execute();
            }
            activity.uiHandler.postDelayed(this, 5 * 60 * 1000);
        } else {
            activity.uiHandler.postDelayed(this, 30 * 1000);
        }
    }
}
