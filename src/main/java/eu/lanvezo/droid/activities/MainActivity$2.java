package eu.lanvezo.droid.activities;

import android.media.MediaPlayer;

class MainActivity$2 implements MediaPlayer.OnPreparedListener {
    final MainActivity activity;

    MainActivity$2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
