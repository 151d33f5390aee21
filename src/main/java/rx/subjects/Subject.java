package rx.subjects;

import p0.c_2;

/**
 * Represents an object that both receives and emits items.
 * 
 * @param <T>
 *            the type received
 * 
 * @param <R>
 *            the type emitted
 */
public abstract class Subject<T, R> extends p0.b_2<R> implements c_2<T> {
    /**
     * Subclasses supply the subscribe action; this class adds no state.
     */
    protected Subject(p0.b_2.a_2<R> onSubscribe) {
        super(onSubscribe);
    }

}
