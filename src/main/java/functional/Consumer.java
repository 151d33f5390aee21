package functional;

/**
 * 
 * A simple consumer interface that takes one argument and returns no values.
 *
 * @param <T> the first value type
 */
public interface Consumer<T> {
    /**
     * Calls an operation with a single value while no other arguments are presented.
     * 
     * @param t1 the first value
     */
    void accept(T t1);
}
