// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: the error of a failed call.
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
