/*
 * Hands out process-wide ids 1, 2, 3…, incremented under the class lock.
 */
package common;

/**
 * 生成单调递增id.
 */

public class RequestIdGenerator {
    private static int id = 0;

    public static int next() {
        synchronized (RequestIdGenerator.class) {
            return ++id;
        }
    }
}
