/*
 * Two-argument callback that combines t1 and t2 into one result.
 */
package functional;

public interface BiFunction<T1, T2, R> {
    R apply(T1 t1, T2 t2);
}
