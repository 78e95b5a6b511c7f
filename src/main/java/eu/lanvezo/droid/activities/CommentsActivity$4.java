package eu.lanvezo.droid.activities;

import java.util.TimerTask;

/**
 * Tick del refreshTimer: gira sul thread del Timer, quindi passa l'aggiornamento al thread UI.
 */
class CommentsActivity$4 extends TimerTask {
    final CommentsActivity activity;

    CommentsActivity$4(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.post(activity.updateRunnable);
    }
}
