/*
 * Single entry point for sending a categorized failure report.
 */
package report.api;

/**
 * 统一的上报接口
 */
public interface Reporter {

    void report(String subType, String reason, int dispatcherIndex, int timeout);
}
