package eu.lanvezo.droid;

/**
 * Callback of a {@link Debouncer}: receives each key once its delay has passed, on the debouncer's thread.
 */
public interface AudioCallback<T> {
    void onDebounced(T key);
}
