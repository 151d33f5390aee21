/*
 * Runs heavy work on one background HandlerThread, started once in the static initializer, instead
 * of on the caller's thread. The singleton returned by getInstance posts runnables, with or
 * without a delay, to that thread's handler, so the tasks run one at a time.
 */
package app.util2;

import android.os.Handler;
import android.os.HandlerThread;

public class HeavyWorkExecutor {
    private static Handler handler;
    private static HandlerThread thread = new HandlerThread("ContentCatcher-HeavyWorkerThread-App");

    private HeavyWorkExecutor() {
    }

    static {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static HeavyWorkExecutor getInstance() {
        return Holder.INSTANCE;
    }

    public void post(Runnable runnable){
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay){
        handler.postDelayed(runnable, delay);
    }

    public static class Holder {
        private static HeavyWorkExecutor INSTANCE = new HeavyWorkExecutor();
    }
}
