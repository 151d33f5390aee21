package functional;

/**
 * A simple action interface that takes no arguments and returns no values.
 */
public interface Action {
    /**
     * Performs the action.
     */
    void call();
}
