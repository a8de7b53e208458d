/*
 * Holds either a post's numeric result code or a message; a message leaves the code at 0.
 */
package cn.jiguang.wakesdk.history;

public final class PostResult {
    final int code;
    private final String message;

    public PostResult(int code) {
        this.code = code;
        this.message = null;

    }

    public PostResult(String message) {
        this.code = 0;
        this.message = message;

    }
}
