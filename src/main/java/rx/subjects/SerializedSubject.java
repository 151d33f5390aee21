package rx.subjects;

import p0.g_2;

/**
 * Wraps a {@link Subject}: subscribers go to the wrapped subject, and incoming events
 * reach it through a v0.b_2 wrapper.
 * 
 * @param <T>
 *            the type received by the Subject
 * @param <R>
 *            the type emitted by the Subject
 */
public class SerializedSubject<T, R> extends Subject<T, R> {

    private final Subject<T, R> subject;
    private final v0.b_2<T> serialized;

    public SerializedSubject(final Subject<T, R> subject) {
        // Subscribing is delegated straight to the wrapped subject, so this class keeps no
        // subscriber list.
        super(new p0.b_2.a_2<R>() {
            @Override
            public void a(g_2<? super R> subscriber) {
                subject.p(subscriber);
            }
        });
        this.subject = subject;
        // Incoming events go through this wrapper, never directly to the subject.
        this.serialized = new v0.b_2<T>(subject);
    }

    @Override
    public void b() {
        serialized.b();
    }

    @Override
    public void e(Throwable e) {
        serialized.e(e);
    }

    @Override
    public void f(T t) {
        serialized.f(t);
    }

}
