package eu.lanvezo.droid.utils;

import java.util.Locale;

/**
 * Conversioni per i lettori audio: durate in testo, avanzamento in percentuale e ritorno.
 */
public class TimeUtil {

    /**
     * Durata in millisecondi come "mm:ss", oppure "h:mm:ss" oltre l'ora.
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds % 3600) / 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Avanzamento da 0 a 100 della posizione current sulla durata total.
     */
    public static int percentOf(long current, long total) {
        if (total <= 0) return 0;
        return (int) (current * 100 / total);
    }

    /**
     * Posizione in millisecondi corrispondente alla percentuale data della durata totalMs.
     */
    public static int scaleByPercent(int percent, int totalMs) {
        return (int) ((long) percent * totalMs / 100);
    }
}
