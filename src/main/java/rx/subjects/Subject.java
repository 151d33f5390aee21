package rx.subjects;

import rx.Observable;
import rx.Observer;

/**
 * Represents an object that both receives and emits items.
 * 
 * @param <T>
 *            the type received
 * 
 * @param <R>
 *            the type emitted
 */
public abstract class Subject<T, R> extends Observable<R> implements Observer<T> {
    /**
     * Subclasses supply the subscribe action; this class adds no state.
     */
    protected Subject(OnSubscribe<R> onSubscribe) {
        super(onSubscribe);
    }

}
