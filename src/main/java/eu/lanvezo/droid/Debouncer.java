package eu.lanvezo.droid;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Utility class to asynchronously debounce callback notifications for specific keys.
 *
 * For each key, callback will be called at most once for each period specified by delayMs.
 * If the thread running onDebounced(key) is blocked, the delay period will be effectively
 * extended.
 *
 * For example, if we set a delay of 500ms and invoke schedule("foo") from another thread
 * twice with a 300ms gap, we will only receive one notification, approximately 500ms after the
 * second call.
 */
public class Debouncer<T> {
    /**
     * A single thread runs every key's task, so a slow callback delays all the others. The thread
     * ends once it has been idle for a second, so a discarded debouncer leaves none behind.
     */
    final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    final ConcurrentHashMap pending = new ConcurrentHashMap(); // pending task per key

    final AudioCallback<T> callback;
    final int delayMs;

    public Debouncer(AudioCallback<T> callback, int delayMs) {
        this.callback = callback;
        this.delayMs = delayMs;
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Retries until either this task is queued or an existing one accepts the extension. extend()
     * fails only once that task has started firing; it is then dropped from pending, so the next
     * round queues this task, also when the callback itself schedules the key it was given.
     */
    public void schedule(T key) {
        DebounceTask t = new DebounceTask(this, key);
        DebounceTask existing;
        while(true) {
            existing = (DebounceTask)pending.putIfAbsent(key, t);
            if (existing == null) {
                executor.schedule(t, delayMs, TimeUnit.MILLISECONDS);
            }
            if (existing == null || existing.extend()) break;
            pending.remove(key, existing);
        }
    }
}
