package rx.subjects;

import rx.Subscriber;
import rx.observers.SerializedObserver;

/**
 * Wraps a {@link Subject}: subscribers go to the wrapped subject, and incoming events
 * reach it through a SerializedObserver.
 * 
 * @param <T>
 *            the type received by the Subject
 * @param <R>
 *            the type emitted by the Subject
 */
public class SerializedSubject<T, R> extends Subject<T, R> {

    private final Subject<T, R> subject;
    private final SerializedObserver<T> serialized;

    public SerializedSubject(final Subject<T, R> subject) {
        // Subscribing is delegated straight to the wrapped subject, so this class keeps no
        // subscriber list.
        super(new OnSubscribe<R>() {
            @Override
            public void call(Subscriber<? super R> subscriber) {
                subject.unsafeSubscribe(subscriber);
            }
        });
        this.subject = subject;
        // Incoming events go through this wrapper, never directly to the subject.
        this.serialized = new SerializedObserver<T>(subject);
    }

    @Override
    public void onCompleted() {
        serialized.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        serialized.onError(e);
    }

    @Override
    public void onNext(T t) {
        serialized.onNext(t);
    }

}
