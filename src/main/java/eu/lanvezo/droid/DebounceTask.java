package eu.lanvezo.droid;

import java.util.concurrent.TimeUnit;

/**
 * Holds one key's deadline. run reschedules itself until the deadline passes, then fires once.
 */
class DebounceTask implements Runnable {
    final Debouncer owner;
    private final Object key;
    private final Object lock;
    private long expiry;

    public DebounceTask(Debouncer owner, Object key) {
        this.owner = owner;
        this.lock = new Object();
        this.key = key;
        extend();
    }

    public boolean extend() {
        synchronized (lock) {
            // A negative expiry marks a task that has already fired and can no longer be extended.
            if (expiry < 0) {
                return false;
            } else {
                expiry = System.currentTimeMillis() + owner.delayMs;
                return true;
            }
        }
    }

    @Override
    public void run() {
        synchronized (lock) {
            long delay = expiry - System.currentTimeMillis();
            if (delay > 0) {
                owner.executor.schedule(this, delay, TimeUnit.MILLISECONDS);
            } else {
                // Set before the callback, so a concurrent schedule() stops extending this task
                // and inserts a fresh one instead.
                expiry = -1;
                try {
                    owner.callback.onDebounced(key);
                } finally {
                    // Removing the key in finally keeps it schedulable even if the callback
                    // throws; a task the callback queued for the same key stays pending.
                    owner.pending.remove(key, this);
                }
            }
        }
    }
}
