package eu.lanvezo.droid.activities;

import java.util.TimerTask;

/**
 * Tick del refreshTimer: gira sul thread del Timer, quindi passa l'aggiornamento al thread UI.
 */
class RefreshTimerTask extends TimerTask {
    final CommentsActivity activity;

    RefreshTimerTask(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.post(activity.updateRunnable);
    }
}
