package eu.lanvezo.droid.activities;

import eu.lanvezo.droid.tasks.CheckOnlineAndFriendsTask;

import java.lang.ref.WeakReference;

class MainActivity$3 implements Runnable {
    final MainActivity activity;

    MainActivity$3(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadTask = new CheckOnlineAndFriendsTask(new WeakReference<>(activity));
        activity.loadTask.execute();
    }
}
