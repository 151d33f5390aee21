/*
 * Stand-in for the analytics SDK's device-id callback.
 */
package vaid;

public interface VaidProvider {
    String getVaid();
}
