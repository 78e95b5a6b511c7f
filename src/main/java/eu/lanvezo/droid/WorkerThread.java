package eu.lanvezo.droid;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The thread starts in the constructor, but initHandler must run before post, postDelayed or
 * removeTask, because handler is null until then.
 */
public class WorkerThread extends HandlerThread {

    private Handler handler;

    /**
     * This creates and starts a new {@link HandlerThread} called LooperThread which lets us
     * easily create a new thread with a {@link android.os.Looper} included.
     */
    public WorkerThread() {
        super("LooperThread");
        start();
    }

    /**
     * Creates the {@link Handler} bound to this thread's Looper.
     * This handler is how we post tasks to our LooperThread.
     */
    public synchronized void initHandler() {
        // getLooper waits until the started thread has prepared its looper.
        handler = new Handler(getLooper());
    }

    /**
     * Add a runnable task to the task queue
     *
     * @param r The runnable to be added
     */
    public void post(Runnable r) {
        handler.post(r);
    }

    /**
     * Add a runnable task to the task queue after a set amount of time
     *
     * @param r           The runnable to be added
     * @param delayMillis The time in milliseconds to wait before running the task
     */
    public void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    /**
     * Removes a runnable task from the task queue
     *
     * @param r The runnable to remove from the queue
     */
    public void removeTask(Runnable r) {
        handler.removeCallbacks(r);
    }

}
