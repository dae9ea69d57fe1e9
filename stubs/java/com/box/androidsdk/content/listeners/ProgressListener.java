// Stand-in for the Box Android Content SDK progress callback (not served).
package com.box.androidsdk.content.listeners;

public interface ProgressListener {
    void onProgressChanged(long numBytes, long totalBytes);
}
