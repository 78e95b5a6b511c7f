package eu.lanvezo.droid.activities;

import eu.lanvezo.droid.AppState;

/**
 * Aggiornamento periodico dei commenti (postato dal TimerTask di createRefreshTask).
 */
class CommentsActivity$3 implements Runnable {
    final CommentsActivity activity;

    CommentsActivity$3(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(AppState.isNetworkAvailable(activity)) {
            activity.onRefresh();
        }
    }
}
