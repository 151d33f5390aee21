package functional;

/**
 * 
 * Utility class to return cached empty consumers with various generics.
 *
 */
public final class Empties {

    /** A shared, default empty action. */
    @SuppressWarnings("rawtypes")
    private static final EmptyAction EMPTY = new EmptyAction();

    /**
     * Returns a cached empty action of various generic parameters.
     *
     * @param <T0> the type of the first argument
     * @param <T1> the type of the second argument
     * @param <T2> the type of the third argument
     * @param <T3> the type of the fourth argument
     * @param <T4> the type of the fifth argument
     * @param <T5> the type of the sixth argument
     * @param <T6> the type of the seventh argument
     * @param <T7> the type of the eighth argument
     * @param <T8> the type of the ninth argument
     * @return an empty action of various generic parameters
     */
    @SuppressWarnings("unchecked")
    public static <T0, T1, T2, T3, T4, T5, T6, T7, T8> EmptyAction<T0, T1, T2, T3, T4, T5, T6, T7, T8> empty() {
        // The one raw instance is returned for every combination of type arguments. This is sound
        // because EmptyAction ignores its arguments and holds no state.
        return EMPTY;
    }

    /**
     * A marker type to indicate an action with zero to maximum arguments call.
     */
    public static final class EmptyAction<T0, T1, T2, T3, T4, T5, T6, T7, T8> implements
            Action, Consumer<T0> {

        @Override
        public void call() {
        }

        @Override
        public void accept(T0 t0) {
        }

        /**
         * Construction is limited to this package, so other callers get the shared instance
         * through empty().
         */
        EmptyAction() {
        }
    }

}
