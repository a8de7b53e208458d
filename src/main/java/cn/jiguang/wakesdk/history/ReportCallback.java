package cn.jiguang.wakesdk.history;

/**
 * Callback receiving the result code of a report.
 */
public interface ReportCallback {
    /**
     * Gets postReport's code (0, -1 or -2), or -1 when identity is missing.
     */
    void onResult(int resultCode);
}
