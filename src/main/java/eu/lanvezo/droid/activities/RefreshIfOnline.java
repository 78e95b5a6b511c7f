package eu.lanvezo.droid.activities;

import eu.lanvezo.droid.AppState;

/**
 * Aggiornamento periodico dei commenti (postato dal TimerTask di createRefreshTask).
 */
class RefreshIfOnline implements Runnable {
    final CommentsActivity activity;

    RefreshIfOnline(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(AppState.isNetworkAvailable(activity)) {
            activity.onRefresh();
        }
    }
}
