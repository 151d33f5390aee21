/*
 * Keeps replaceable hook functions in volatile static fields and offers static methods that pass a
 * value through the matching hook. Loading the class runs initHooks, which fills most fields with
 * adapters that look up Plugins.getInstance() on every call and forward to one of its hooks
 * objects. Most public methods read their field once into a local and return the input unchanged
 * when that field is null, which is what the three scheduler hooks do by default because initHooks
 * never assigns them. onErrorHandle falls back to the current thread's uncaught exception handler
 * when no handler is set or the handler throws.
 */
package app.hooks;

import java.util.concurrent.ScheduledExecutorService;

import functional.Action;
import functional.BiFunction;
import functional.Consumer;
import functional.Function;
import functional.ResultCallable;
import reactive.Completable;
import reactive.Flowable;
import reactive.Observable;
import reactive.Scheduler;
import reactive.Single;
import rx.annotations.Experimental;

/**
 * Utility class to access and override error handlers, subscriber and observable hooks.
 */
@Experimental
public final class HookRegistry {

	/**
	 * Read only by onErrorHandle; initHooks sets it to forward each error to the plugin error
	 * handler's onRenderError.
	 */
	static volatile Consumer<Throwable> errorHandler;

	/**
	 * Applied by onObservableAssemblyHook; set by initSubscribeHooks, not directly by initHooks.
	 */
	static volatile Function<Observable.OnSubscribe, Observable.OnSubscribe> observableSubscribeHook;

	static volatile Function<Flowable.OnSubscribe, Flowable.OnSubscribe> flowableSubscribeHook;

	static volatile Function<Completable.OnSubscribe, Completable.OnSubscribe> completableHook;

	static volatile BiFunction<Observable, Observable.OnSubscribe, Observable.OnSubscribe> observableLiftHook;

	static volatile BiFunction<Flowable, Observable.OnSubscribe, Observable.OnSubscribe> flowableLiftHook;

	static volatile BiFunction<Completable, Completable.OnSubscribe, Completable.OnSubscribe> completableLiftHook;

	/**
	 * Never assigned by initHooks, so it stays null and onAssemblyHook returns its scheduler
	 * unchanged until something sets it.
	 */
	static volatile Function<Scheduler, Scheduler> computationHook;

	/**
	 * Read by onComputationAssemblyHook; null by default, so that method passes its scheduler
	 * through.
	 */
	static volatile Function<Scheduler, Scheduler> ioHook;

	/**
	 * Read by onIoAssemblyHook; null by default like the other scheduler hooks.
	 */
	static volatile Function<Scheduler, Scheduler> newThreadHook;

	static volatile Function<Completable.Operator, Completable.Operator> singleOperatorHook;

	/**
	 * Read by onScheduleAction; its default forwards to the plugin's scheduler hooks.
	 */
	static volatile Function<Action, Action> completableSubscriptionHook;

	static volatile Function<Single, Single> singleAssemblyHook;

	static volatile Function<Single, Single> singleSubscribeHook;

	/**
	 * Not assigned in initHooks, so getComputationSchedulerFactory returns null until it is set.
	 */
	static volatile ResultCallable<? extends ScheduledExecutorService> computationSchedulerFactory;

	/**
	 * Read by onErrorAssemblyHook; defaults to the observable hooks' onErrorHook.
	 */
	static volatile Function<Throwable, Throwable> errorHook;

	static volatile Function<Throwable, Throwable> defaultErrorHook;

	static volatile Function<Throwable, Throwable> completableErrorHook;

	/**
	 * Read by onOperatorAssemblyHook; defaults to the observable hooks' onObservableOperator.
	 */
	static volatile Function<Observable.Operator, Observable.Operator> observableOperatorHook;

	static volatile Function<Observable.Operator, Observable.Operator> defaultOperatorHook;

	static {
		// init defaults
		initHooks();
	}

	/**
	 * @return the currently configured computation scheduler factory.
	 */
	public static ResultCallable<? extends ScheduledExecutorService> getComputationSchedulerFactory() {
		return computationSchedulerFactory;
	}

	/**
	 * Overwrites every field it names with a fresh adapter, so a second call discards any hooks
	 * assigned since and restores the defaults; the scheduler hooks and the factory are left as
	 * they are.
	 */
	static void initHooks() {
		errorHandler = new Consumer<Throwable>() {
			@Override
			public void accept(Throwable e) {
				// The Plugins lookup happens inside accept, on every error, rather than once when
				// the adapter is built.
				Plugins.getInstance().getErrorHandler().onRenderError(e);
			}
		};

		observableLiftHook = new BiFunction<Observable, Observable.OnSubscribe, Observable.OnSubscribe>() {

			@Override
			public Observable.OnSubscribe apply(Observable observable, Observable.OnSubscribe onSubscribe) {
				return Plugins.getInstance().getObservableHooks().onObservableLift(observable, onSubscribe);
			}

		};

		singleAssemblyHook = new Function<Single, Single>() {
			@Override
			public Single apply(Single single) {
				return Plugins.getInstance().getObservableHooks().onSingleAssembly(single);
			}
		};

		flowableLiftHook = new BiFunction<Flowable, Observable.OnSubscribe, Observable.OnSubscribe>() {

			@Override
			public Observable.OnSubscribe apply(Flowable flowable, Observable.OnSubscribe onSubscribe) {
				// Takes a Flowable but delegates to the flowable hooks' onObservableLift and
				// yields an Observable.OnSubscribe.
				return Plugins.getInstance().getFlowableHooks().onObservableLift(flowable, onSubscribe);
			}
		};

		singleSubscribeHook = new Function<Single, Single>() {

			@Override
			public Single apply(Single single) {
				// Unlike singleAssemblyHook, this adapter forwards to the flowable hooks object.
				return Plugins.getInstance().getFlowableHooks().onSingleAssembly(single);
			}

		};

		completableLiftHook = new BiFunction<Completable, Completable.OnSubscribe, Completable.OnSubscribe>() {

			@Override
			public Completable.OnSubscribe apply(Completable completable, Completable.OnSubscribe onSubscribe) {
				return Plugins.getInstance().getCompletableHooks().onCompletableLift(completable, onSubscribe);
			}

		};

		completableSubscriptionHook = new Function<Action, Action>() {

			@Override
			public Action apply(Action action) {
				// Forwards to the scheduler hooks, not the completable hooks.
				return Plugins.getInstance().getSchedulerHooks().onScheduleAction(action);
			}

		};

		errorHook = new Function<Throwable, Throwable>() {

			@Override
			public Throwable apply(Throwable error) {
				return Plugins.getInstance().getObservableHooks().onErrorHook(error);
			}

		};

		observableOperatorHook = new Function<Observable.Operator, Observable.Operator>() {

			@Override
			public Observable.Operator apply(Observable.Operator operator) {
				return Plugins.getInstance().getObservableHooks().onObservableOperator(operator);
			}

		};

		defaultErrorHook = new Function<Throwable, Throwable>() {

			@Override
			public Throwable apply(Throwable error) {
				// Same shape as errorHook but forwards to the flowable hooks object.
				return Plugins.getInstance().getFlowableHooks().onErrorHook(error);
			}

		};

		defaultOperatorHook = new Function<Observable.Operator, Observable.Operator>() {

			@Override
			public Observable.Operator apply(Observable.Operator operator) {
				return Plugins.getInstance().getFlowableHooks().onObservableOperator(operator);
			}

		};

		completableErrorHook = new Function<Throwable, Throwable>() {

			@Override
			public Throwable apply(Throwable error) {
				return Plugins.getInstance().getCompletableHooks().onError(error);
			}

		};

		singleOperatorHook = new Function<Completable.Operator, Completable.Operator>() {

			@Override
			public Completable.Operator apply(Completable.Operator operator) {
				// Forwards Completable operators to the completable hooks' onSingleCreate.
				return Plugins.getInstance().getCompletableHooks().onSingleCreate(operator);
			}

		};

		// Called last so that initHooks also resets the three create hooks; initSubscribeHooks can
		// be called on its own to reset only those.
		initSubscribeHooks();

	}

	static void initSubscribeHooks() {

		observableSubscribeHook = new Function<Observable.OnSubscribe, Observable.OnSubscribe>() {

			@Override
			public Observable.OnSubscribe apply(Observable.OnSubscribe onSubscribe) {
				return Plugins.getInstance().getObservableHooks().onObservableCreate(onSubscribe);
			}

		};

		flowableSubscribeHook = new Function<Flowable.OnSubscribe, Flowable.OnSubscribe>() {

			@Override
			public Flowable.OnSubscribe apply(Flowable.OnSubscribe onSubscribe) {
				return Plugins.getInstance().getFlowableHooks().onObservableCreate(onSubscribe);
			}

		};

		completableHook = new Function<Completable.OnSubscribe, Completable.OnSubscribe>() {

			@Override
			public Completable.OnSubscribe apply(Completable.OnSubscribe onSubscribe) {
				return Plugins.getInstance().getCompletableHooks().onCompletableCreate(onSubscribe);
			}

		};
	}

	/**
	 * Applies the computation scheduler hook, if one is set.
	 * @param scheduler the Scheduler to hook into
	 * @return the Scheduler to use
	 */
	public static Scheduler onAssemblyHook(Scheduler scheduler) {
		// Copying the volatile field once keeps the null check and the call on the same hook even
		// if another thread swaps it in between.
		Function<Scheduler, Scheduler> hook = computationHook;
		return hook != null ? hook.apply(scheduler) : scheduler;
	}

	/**
	 * @param onSubscribe assembled Completable OnSubscribe instance
	 * @return the OnSubscribe instance to use
	 */
	public static Completable.OnSubscribe onCompletableAssemblyHook(Completable.OnSubscribe onSubscribe) {
		Function<Completable.OnSubscribe, Completable.OnSubscribe> hook = completableHook;
		// Same read-once pattern; with the default adapter the result is whatever
		// onCompletableCreate returns.
		return hook != null ? hook.apply(onSubscribe) : onSubscribe;
	}

	/**
	 * @param onSubscribe the assembled Observable.OnSubscribe instance
	 * @return the OnSubscribe instance to return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> Observable.OnSubscribe<T> onObservableAssemblyHook(Observable.OnSubscribe<T> onSubscribe) {
		// The field uses raw types, so the result is an unchecked conversion back to
		// OnSubscribe<T>.
		Function<Observable.OnSubscribe, Observable.OnSubscribe> hook = observableSubscribeHook;
		return hook != null ? hook.apply(onSubscribe) : onSubscribe;
	}

	/**
	 * Passes the error to the error handler; if there is none or it fails,
	 * hands it to the current thread's uncaught exception handler.
	 * @param error the error to handle
	 */
	public static void onErrorHandle(Throwable error) {
		// Example: if the handler throws an IllegalStateException while handling an IOException,
		// the handler's exception is printed and sent to the uncaught handler, then control leaves
		// the catch and the IOException is sent there too.
		Consumer<Throwable> handler = errorHandler;
		if (handler != null) {
			try {
				handler.accept(error);
				// Returning here keeps a successfully handled error away from the uncaught
				// handler.
				return;
			} catch (Throwable handlerError) {
				System.err.println("The onError handler threw an Exception. It shouldn't. => " + handlerError.getMessage());
				handlerError.printStackTrace();
				rethrowUncaught(handlerError);
			}
		}
		rethrowUncaught(error);
	}


	/**
	 * Applies the io scheduler hook, if one is set.
	 * @param scheduler the Scheduler to hook into
	 * @return the Scheduler to use
	 */
	public static Scheduler onComputationAssemblyHook(Scheduler scheduler) {
		Function<Scheduler, Scheduler> hook = ioHook;
		return hook != null ? hook.apply(scheduler) : scheduler;
	}

	/**
	 * Applies the new-thread scheduler hook, if one is set.
	 * @param scheduler the Scheduler to hook into
	 * @return the Scheduler to use
	 */
	public static Scheduler onIoAssemblyHook(Scheduler scheduler) {
		Function<Scheduler, Scheduler> hook = newThreadHook;
		return hook != null ? hook.apply(scheduler) : scheduler;
	}


	public static Throwable onErrorAssemblyHook(Throwable error) {
		Function<Throwable, Throwable> hook = errorHook;
		return hook != null ? hook.apply(error) : error;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T, R> Observable.Operator<R, T> onOperatorAssemblyHook(Observable.Operator<R, T> operator) {
		Function<Observable.Operator, Observable.Operator> hook = observableOperatorHook;
		// The raw-typed hook result is converted unchecked back to Operator<R, T>.
		return hook != null ? hook.apply(operator) : operator;
	}

	/**
	 * @param single the instance to hook into
	 * @return the instance to return
	 */
	public static Single onSingleAssemblyHook(Single single) {
		Function<Single, Single> hook = singleAssemblyHook;
		return hook != null ? hook.apply(single) : single;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> Observable.OnSubscribe<T> onObservableLift(Observable<T> observable, Observable.OnSubscribe<T> onSubscribe) {
		BiFunction<Observable, Observable.OnSubscribe, Observable.OnSubscribe> hook = observableLiftHook;
		if (hook != null) {
			return hook.apply(observable, onSubscribe);
		}

		return onSubscribe;
	}

	/**
	 * @param action the action to schedule
	 * @return the scheduled action
	 */
	public static Action onScheduleAction(Action action) {
		Function<Action, Action> hook = completableSubscriptionHook;
		return hook != null ? hook.apply(action) : action;
	}

	/**
	 * Hands the error to the current thread's uncaught exception handler.
	 * @param ex the exception
	 */
	static void rethrowUncaught(final Throwable ex) {
		// Runs the handler synchronously on the calling thread; Thread.getUncaughtExceptionHandler
		// falls back to the thread group when none was set on the thread.
		Thread t = Thread.currentThread();
		t.getUncaughtExceptionHandler().uncaughtException(t, ex);
	}

}
