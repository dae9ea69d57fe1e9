// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: the request for the drive itself; its owner is the local account.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

public class DriveRequest {
    public final OneDriveClient client;

    public DriveRequest(OneDriveClient client) {
        this.client = client;
    }

    public Drive get() {
        Drive drive = new Drive();
        drive.id = "local";
        drive.owner = new IdentitySet();
        drive.owner.user = new Identity();
        drive.owner.user.displayName = "Local OneDrive account";
        return drive;
    }

    public void get(final ICallback<Drive> callback) {
        final Drive drive = get();
        client.executors.performOnForeground(new Runnable() {
            @Override
            public void run() {
                callback.success(drive);
            }
        });
    }
}
