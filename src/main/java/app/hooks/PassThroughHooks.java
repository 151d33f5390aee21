package app.hooks;

import reactive.Observable;
import reactive.Single;

/**
 * A pass-through hooks implementation that returns every argument unchanged.
 */
public abstract class PassThroughHooks {

	/**
	 * Every method returns its argument unchanged. Subclasses override only the hooks they change.
	 */
	public PassThroughHooks() {

	}

	/**
	 * @deprecated Does nothing and returns the onSubscribe parameter directly.
	 */
	@Deprecated
	public <T> Observable.OnSubscribe<T> onObservableCreate(Observable.OnSubscribe<T> observableOnSubscribe) {
		return observableOnSubscribe;
	}

	/**
	 * @deprecated Does nothing and returns the operator parameter directly.
	 */
	@Deprecated
	public <T, R> Observable.Operator<? extends R, ? super T> onObservableOperator(Observable.Operator<? extends R, ? super T> operator) {
		return operator;
	}


	/**
	 * @deprecated Does nothing and returns the error parameter directly.
	 */
	@Deprecated
	public <T> Throwable onErrorHook(Throwable error) {
		return error;
	}

	/**
	 * @deprecated Does nothing and returns the result parameter directly.
	 */
	@Deprecated
	public <T> Single onSingleAssembly(Single result) {
		return result;
	}

	/**
	 * @deprecated Does nothing and returns the parentOnSubscribe parameter directly.
	 */
	@Deprecated
	public <T> Observable.OnSubscribe<T> onObservableLift(Observable<? extends T> brandNewProducer, Observable.OnSubscribe<T> parentOnSubscribe) {
		// The Observable argument is ignored, and only parentOnSubscribe is returned.
		return parentOnSubscribe;
	}
}
