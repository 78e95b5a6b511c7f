package eu.lanvezo.droid.activities;

import eu.lanvezo.droid.AppState;
import eu.lanvezo.droid.utils.TimeUtil;

/**
 * Avanzamento del mini player dell'audio registrato per il nuovo commento.
 */
class RecordedAudioProgress implements Runnable {
    final CommentsActivity activity;

    RecordedAudioProgress(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Finché l'audio registrato è quello del mediaplayer (anche mentre prepareAsync non ha ancora finito);
        // pausa, fine e errore fermano gli aggiornamenti con stopProgressUpdates()
        if(AppState.currentAudioPlaying.equals("recorded_audio")) {
            if(AppState.mediaPlayer.isPlaying()) {
                activity.newAudioSeekBar.setProgress(TimeUtil.percentOf(AppState.mediaPlayer.getCurrentPosition(), AppState.mediaPlayer.getDuration()));
            }
            activity.progressHandler.postDelayed(this, 100);
        } else {
            activity.stopProgressUpdates();
        }
    }
}
