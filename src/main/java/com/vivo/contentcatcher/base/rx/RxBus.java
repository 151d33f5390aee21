/*
 * A process-wide event bus. register collects an object's Subscribe-annotated methods that take
 * one parameter. post snapshots the matching subscribers under the bus's lock, then queues each
 * delivery on the main looper outside the lock. Because of that snapshot, a subscriber
 * unregistered after post returns can still receive the event already queued for it.
 */
package com.vivo.contentcatcher.base.rx;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.log.ContentCatcherLog;

/**
 * Event bus: a registered object receives each posted event through its {@link Subscribe} methods
 * of one parameter whose type the event is an instance of.
 */
public class RxBus {
    private static final String TAG = "RxBus";
    /**
     * Created at class load, so the main-looper Handler is built then too.
     */
    private static final RxBus INSTANCE = new RxBus();

    public enum RunningThreadType {
        mainThread
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Subscribe {
        RunningThreadType scheduler();
    }

    private static class Subscriber {
        final Object target;
        final Method method;

        Subscriber(Object target, Method method) {
            this.target = target;
            this.method = method;
        }
    }

    private final List<Subscriber> mSubscribers = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object target) {
        // Dropping the target's earlier entries first means a second register does not deliver
        // each event twice.
        unregister(target);
        // getDeclaredMethods scans private methods but not inherited ones, so Subscribe methods in
        // a superclass are not picked up.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                // Needed because subscriber methods can be private, as onLaunchInfo in
                // ProcessManager is.
                method.setAccessible(true);
                mSubscribers.add(new Subscriber(target, method));
            }
        }
    }

    public synchronized void unregister(Object target) {
        // Matches by identity, not equals, so only this exact object's subscribers are removed.
        mSubscribers.removeIf(subscriber -> subscriber.target == target);
    }

    public void post(Object event) {
        List<Subscriber> receivers = new ArrayList<>();
        synchronized (this) {
            for (Subscriber subscriber : mSubscribers) {
                // Matching uses isInstance: a subscriber declared for a supertype such as Object
                // gets every event. A primitive parameter type never matches, because isInstance
                // is false for primitives.
                if (subscriber.method.getParameterTypes()[0].isInstance(event)) {
                    receivers.add(subscriber);
                }
            }
        }
        for (Subscriber subscriber : receivers) {
            // mainThread is the only scheduler: delivery always goes through the main looper.
            mMainHandler.post(() -> deliver(subscriber, event));
        }
    }

    private static void deliver(Subscriber subscriber, Object event) {
        try {
            // An exception thrown inside the subscriber arrives wrapped in
            // InvocationTargetException and is only logged. Each delivery is its own main-thread
            // message, so one failing handler leaves the others untouched.
            subscriber.method.invoke(subscriber.target, event);
        } catch (Exception e) {
            ContentCatcherLog.errorWithThrowable(TAG, "[deliver] " + subscriber.method.getName(), e);
        }
    }
}
