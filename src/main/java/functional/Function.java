package functional;

/**
 * A simple function interface that takes one argument and returns value.
 */
public interface Function<T, R> {
    /**
     * Maps one input to one result. Null handling is left to implementations.
     */
    R apply(T param);
}
