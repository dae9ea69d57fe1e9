// Stand-in for the Box Android Content SDK error (not served). The local stand-in never gets an
// error body from a server, so getAsBoxError() answers null unless one was given.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxError;

public class BoxException extends Exception {
    public enum ErrorType {
        NETWORK_ERROR, IO_ERROR, OTHER
    }

    public final BoxError error;
    public final ErrorType type;

    public BoxException(String message, Throwable cause) {
        super(message, cause);
        this.error = null;
        this.type = cause instanceof java.io.IOException ? ErrorType.IO_ERROR : ErrorType.OTHER;
    }

    public BoxException(String message, BoxError error) {
        super(message);
        this.error = error;
        this.type = ErrorType.OTHER;
    }

    public BoxError getAsBoxError() {
        return error;
    }

    public ErrorType getErrorType() {
        return type;
    }

    /** A session whose sign-in can no longer be refreshed. */
    public static class RefreshFailure extends BoxException {
        public RefreshFailure(String message) {
            super(message, (Throwable) null);
        }
    }
}
