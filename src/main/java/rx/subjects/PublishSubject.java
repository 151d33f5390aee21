/*
 * Implements a hot subject that forwards each onNext, onError and onCompleted to the subscribers
 * present at that moment. PublishSubjectState holds a copy-on-write array of per-subscriber
 * PublishSubjectProducer objects, and swaps it atomically on subscribe, on unsubscribe and on
 * termination. Each producer tracks its subscriber's requested amount and fails that subscriber
 * with MissingBackpressureException when a value arrives without an outstanding request.
 * Termination swaps in the shared empty TERMINATED array, so later subscribers get the stored
 * error or completion right away.
 */
package rx.subjects;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Observer;
import rx.Producer;
import rx.Subscriber;
import rx.Subscription;
import rx.exceptions.Exceptions;
import rx.exceptions.MissingBackpressureException;
import rx.internal.operators.BackpressureUtils;

public final class PublishSubject<T> extends Subject<T, T> {

    /**
     * Holds the requested amount of one subscriber; Long.MIN_VALUE marks it as unsubscribed.
     */
    static final class PublishSubjectProducer<T> 
    extends AtomicLong implements Producer, Subscription, Observer<T> {
        private static final long serialVersionUID = 6451806817170721536L;
        /**
         * Used by unsubscribe to take this producer out of the shared array.
         */
        final PublishSubjectState<T> parent;
        final Subscriber<? super T> actual;
        
        /**
         * Count of values delivered so far, read and written only by onNext and compared against
         * the cumulative requested total held in the AtomicLong.
         */
        long produced;

        public PublishSubjectProducer(PublishSubjectState<T> parent, Subscriber<? super T> actual) {
            this.parent = parent;
            this.actual = actual;
        }
        
        // Adds n to the requested amount unless already unsubscribed.
        @Override
        public void request(long n) {
            if (BackpressureUtils.validate(n)) {
                for (;;) {
                    long r = get();
                    if (r == Long.MIN_VALUE) {
                        break;
                    }
                    // addCap caps the sum at Long.MAX_VALUE, so r = 5 and n = 3 give 8; the CAS
                    // retry loop copes with concurrent requests and with a concurrent unsubscribe.
                    long u = BackpressureUtils.addCap(r, n);
                    if (compareAndSet(r, u)) {
                        break;
                    }
                }
            }
        }
        
        @Override
        public void onCompleted() {
            if (get() != Long.MIN_VALUE) {
                actual.onCompleted();
            }
        }

        @Override
        public boolean isUnsubscribed() {
            return get() == Long.MIN_VALUE;
        }

        @Override
        public void unsubscribe() {
            // getAndSet lets only the first of several repeated or concurrent unsubscribe calls
            // remove the producer.
            long r = getAndSet(Long.MIN_VALUE);
            if (r != Long.MIN_VALUE) {
                parent.remove(this);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (get() != Long.MIN_VALUE) {
                actual.onError(e);
            }
        }
        
        // Emits only while the subscriber has outstanding requests, otherwise fails it.
        @Override
        public void onNext(T t) {
            long r = get();
            if (r != Long.MIN_VALUE) {
                
                long e = produced;
                // The stored value is a cumulative request total that is never decremented. With 2
                // requested, the first two values pass (produced 0 and 1), and the third finds
                // produced == r == 2 and fails the subscriber. A request of Long.MAX_VALUE is
                // effectively unbounded.
                if (r != e) {
                    produced = e + 1;
                    actual.onNext(t);
                } else {
                    // Unsubscribing first removes this producer from the array, so no further
                    // values or terminal events reach the subscriber after the error.
                    unsubscribe();
                    actual.onError(new MissingBackpressureException("PublishSubject: could not emit value due to lack of requests"));
                }
            }
        }
    }
    
    static final class PublishSubjectState<T>
    extends AtomicReference<PublishSubjectProducer<T>[]>
    implements Observable.OnSubscribe<T>, Observer<T> {
        private static final long serialVersionUID = -7568940796666027140L;
        
        /**
         * EMPTY and TERMINATED are both zero-length but distinct instances. add and remove tell
         * them apart by identity, and iterating either one emits nothing.
         */
        static final PublishSubjectProducer[] EMPTY = new PublishSubjectProducer[0];
        static final PublishSubjectProducer[] TERMINATED = new PublishSubjectProducer[0];
        
        
        /**
         * Written in onError before the array is swapped to TERMINATED, so a late subscriber whose
         * add fails in call() reads the error instead of completing.
         */
        Throwable error;
        
        @SuppressWarnings("unchecked")
        public PublishSubjectState() {
            lazySet(EMPTY);
        }
        
        @Override
        public void onCompleted() {
            // getAndSet hands the current array to this call alone; a later onCompleted or onError
            // iterates the empty TERMINATED array and notifies nobody.
            for (PublishSubjectProducer<T> s : getAndSet(TERMINATED)) {
                s.onCompleted();
            }
        }

        /**
         * Copy-on-write: the array is never changed in place, so a concurrent onNext keeps iterating
         * its own snapshot. Returns false once terminated.
         */
        boolean add(PublishSubjectProducer<T> subscriber) {

            PublishSubjectProducer[] curr;
            PublishSubjectProducer[] next;

            do {
                curr = get();
    
                if (curr == TERMINATED) {
                    return false;
                }
                
                int n = curr.length;
                next = new PublishSubjectProducer[n + 1];
                System.arraycopy(curr, 0, next, 0, n);
                next[n] = subscriber;
    
            } while (!compareAndSet(curr, next));
            
            return true;
        }

        // Registers a new subscriber, or terminates it right away if the subject has already terminated.
        @Override
        public void call(Subscriber<? super T> t) {
            PublishSubjectProducer<T> ps = new PublishSubjectProducer<T>(this, t);
            // Adding the producer to the subscriber lets the subscriber's unsubscription reach it,
            // and setProducer routes the subscriber's requests into the counter.
            t.add(ps);
            t.setProducer(ps);
            
            if (add(ps)) {
                // A subscriber that unsubscribed before add called remove while the producer was
                // not yet in the array, so the producer is removed again here.
                if (ps.isUnsubscribed()) {
                    remove(ps);
                }
            } else {
                Throwable ex = error;
                if (ex != null) {
                    t.onError(ex);
                } else {
                    t.onCompleted();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            
            error = e;
            List<Throwable> list = null;
            
            // Every producer is notified even if one throws; the collected exceptions are rethrown
            // together afterwards by throwIfAny.
            for (PublishSubjectProducer<T> s : getAndSet(TERMINATED)) {
                try {
                    s.onError(e);
                } catch (Throwable ex) {
                    if (list == null) {
                        list = new ArrayList<Throwable>(1);
                    }
                    list.add(ex);
                }
            }
            
            Exceptions.throwIfAny(list);
        }

        @Override
        public void onNext(T t) {
            // Iterates the snapshot returned by get(), so subscribers added or removed during the
            // loop don't affect this emission.
            for (PublishSubjectProducer<T> s : get()) {
                s.onNext(t);
            }
        }
        
        @SuppressWarnings("unchecked")
        void remove(PublishSubjectProducer<T> p) {

            PublishSubjectProducer[] curr;
            PublishSubjectProducer[] next;
            
            do {
                curr = get();
    
                // There is nothing to remove from an empty or terminated array, and an absent
                // producer (j < 0) likewise leaves the array unchanged.
                if (curr == TERMINATED || curr == EMPTY) {
                    break;
                }
                
                int n = curr.length;
                int j = -1;
                
                for (int i = 0; i < n; i++) {
                    if (curr[i] == p) {
                        j = i;
                        break;
                    }
                }
                if (j < 0) {
                    return;
                }
                
                // Removing the last entry reuses EMPTY. Otherwise the two arraycopy calls skip
                // index j, so removing index 1 of [a, b, c] yields [a, c].
                if (n == 1) {
                    next = EMPTY;
                } else {
                    next = new PublishSubjectProducer[n - 1];
                    System.arraycopy(curr, 0, next, 0, j);
                    System.arraycopy(curr, j + 1, next, j, n - j - 1);
                }
            } while (!compareAndSet(curr, next));
            
        }
    }

    final PublishSubjectState<T> state;

    /**
     * The subject and its state share one PublishSubjectState, which is both the OnSubscribe
     * passed to Observable and the target of the Observer methods below.
     */
    public static <T> PublishSubject<T> create() {
        return new PublishSubject<T>(new PublishSubjectState<T>());
    }
    
    protected PublishSubject(PublishSubjectState<T> state) {
        super(state);
        this.state = state;
    }

    @Override
    public void onCompleted() {
        state.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        state.onError(e);
    }

    @Override
    public void onNext(T t) {
        state.onNext(t);
    }

}
