/*
 * Runs posted tasks one at a time on a single background HandlerThread, started when the class is
 * initialized and never quit.
 */
package common;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 核心工作线程.
 */

public class CoreWorker {
    private static HandlerThread thread = new HandlerThread("ContentCatcher-CoreWorkerThread-App");
    private static Handler handler;


    public static CoreWorker getInstance() {
        return Holder.INSTANCE;
    }

    static {
        // Static initializers run in textual order, so this block must stay after the thread
        // field's initializer.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private CoreWorker() {}

    public static class Holder {
        private static CoreWorker INSTANCE = new CoreWorker();
    }

    public Handler getHandler() {
        return handler;
    }

    public void postTask(Runnable runnable) {
        handler.post(runnable);
    }

    public void postTaskDelayed(Runnable runnable, long period) {
        handler.postDelayed(runnable, period);
    }


}
