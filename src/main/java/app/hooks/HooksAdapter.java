package app.hooks;

import reactive.Completable;
import rx.annotations.Experimental;

/**
 * A convenience hooks implementation whose methods return their arguments unchanged.
 */
@Experimental
public abstract class HooksAdapter {
	/**
	 * @param onSubscribe the target OnSubscribe of the operator
	 * @return the OnSubscribe instance for the operator
	 * @deprecated Does nothing
	 */
	@Deprecated
	public Completable.OnSubscribe onCompletableCreate(Completable.OnSubscribe onSubscribe) {
		// Returns its argument unchanged, so a subclass overrides only the hooks it needs to
		// change.
		return onSubscribe;
	}

	/**
	 * @param operator the Completable operator
	 * @return the same operator
	 * @deprecated Does nothing
	 */
	@Deprecated
	public Completable.Operator onSingleCreate(Completable.Operator operator) {
		return operator;
	}


	public HooksAdapter() {

	}

	/**
	 * @param error the exception to intercept
	 * @return the intercepted exception
	 * @deprecated Does nothing
	 */
	@Deprecated
	public Throwable onError(Throwable error) {
		// Identity by default. An override must return a Throwable, because the callers pass the
		// result on.
		return error;
	}

	/**
	 * @param source the Completable source
	 * @param onSubscribe the target OnSubscribe of the operator
	 * @return the OnSubscribe instance for the operator
	 * @deprecated Does nothing
	 */
	@Deprecated
	public Completable.OnSubscribe onCompletableLift(Completable source, Completable.OnSubscribe onSubscribe) {
		// The Completable argument is ignored, and only onSubscribe is returned.
		return onSubscribe;
	}
}
