/*
 * Narrows Callable so call() returns R without declaring checked exceptions.
 */
package functional;

import java.util.concurrent.Callable;

public interface ResultCallable<R> extends Callable<R> {

    @Override
    R call();
}
